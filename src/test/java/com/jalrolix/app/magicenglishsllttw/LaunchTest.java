/*
 * Checks under Robolectric that SplashScreen waits three seconds before starting the next screen.
 * Without a stored ID it goes to LoginActivity, and with one it goes to ParentHomeWithNavDrawer.
 * With no active network it starts nothing and shows a message instead.
 */
package com.jalrolix.app.magicenglishsllttw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.jalrolix.app.magicenglishsllttw.Activities.LoginActivity;
import com.jalrolix.app.magicenglishsllttw.Activities.ParentHomeWithNavDrawer;
import com.jalrolix.app.magicenglishsllttw.Activities.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher screen routes after three seconds by the stored user ID. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Idles the main looper for 2.5 s to prove nothing has started yet, then 0.5 s more, which
     * places the route between 2.5 s and 3 s after setup. Each call builds a new SplashScreen, so
     * it sees the preferences as they are at that moment.
     */
    private String routeAfterThreeSeconds() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // If no activity was started, getNextStartedActivity returns null and this line throws a
        // NullPointerException instead of failing an assertion.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesToLoginWithoutAUserAndToParentHomeWithOne() {
        assertEquals(LoginActivity.class.getName(), routeAfterThreeSeconds());
        // commit() writes synchronously, so the second splash built below already sees userID "7".
        RuntimeEnvironment.getApplication().getSharedPreferences("userIDPreference", Context.MODE_PRIVATE)
                .edit().putString("userID", "7").commit();
        assertEquals(ParentHomeWithNavDrawer.class.getName(), routeAfterThreeSeconds());
    }

    @Test
    public void staysWithAMessageWhenOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network, so getActiveNetworkInfo returns null for the splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Idles well past the three-second route time, to show the offline splash does not route
        // even later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("No Internet Access.. \nSwitch On Internet to Continue..",
                ((TextView) splash.findViewById(R.id.internetOn)).getText().toString());
    }
}
