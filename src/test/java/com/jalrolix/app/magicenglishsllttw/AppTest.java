package com.jalrolix.app.magicenglishsllttw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalrolix.app.magicenglishsllttw.Activities.LoginActivity;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.Uploads;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** What the job tests share: the stand-in server, set back to its seed before each test, and a few steps of a user. */
@RunWith(RobolectricTestRunner.class)
// Only UploadService's classes are instrumented for its shadow: instrumented, the upload tasks
// would read Robolectric's clock and skip their first progress report.
@Config(shadows = Uploads.ShadowUploadService.class, instrumentedPackages = "net.gotev.uploadservice.UploadService")
public abstract class AppTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // JUnit runs this before the subclasses' own @Before methods, so the server is up when
        // they run.
        server = ApiServer.start();
    }

    /** The connection is lost: requests get no reply, and the upload service's retries come quickly. */
    protected static void offline() {
        // With the server stopped, requests get no reply, so messages come from errorMessage's
        // fallback.
        ApiServer.stop();
        // A zero wait keeps the two retries from slowing the test.
        UploadService.INITIAL_RETRY_WAIT_TIME = 0;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String userID() {
        // Same preference file and key as the app. Null when never written.
        return app().getSharedPreferences("userIDPreference", Context.MODE_PRIVATE).getString("userID", null);
    }

    protected static void logInAs(String userID) {
        // commit stores the ID before the screen under test reads it.
        app().getSharedPreferences("userIDPreference", Context.MODE_PRIVATE).edit().putString("userID", userID).commit();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void logIn(String userName, String password) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.userName, userName);
        type(login, R.id.password, password);
        login.findViewById(R.id.signIn).performClick();
        // The click only queues the upload. runNext runs it and its delegate.
        Uploads.runNext();
    }

    /** Runs the next upload, which must end in this message. */
    protected static void runNextShows(String message) throws Exception {
        // Cleared first so an earlier toast cannot satisfy the check.
        ShadowToast.reset();
        Uploads.runNext();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** What the parent home hands on for the seeded learner, and the kit. */
    protected static Intent riya(String kitID) {
        // Seeded parent 7 and learner 12. A null kitID leaves the kitID extra null.
        return new Intent().putExtra("parentID", "7").putExtra("childID", "12").putExtra("gender", "2")
                .putExtra("kidName", "Riya").putExtra("schoolName", "Sunrise School").putExtra("kitID", kitID);
    }

    /** The next screen that the app opened, which must be of the given class. */
    protected static Intent opened(Class<? extends Activity> screen) {
        // Each call takes the next started screen off the queue, so calls must follow the order in
        // which the app started them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
