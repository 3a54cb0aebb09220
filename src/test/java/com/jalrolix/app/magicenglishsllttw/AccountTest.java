/*
 * Drives the account screens under Robolectric against the server seeded by AppTest. Each test
 * clicks through real activities and then runs the queued request by hand with Uploads.runNext, so
 * a server reply is handled only when the test asks for it. Results are read from the stored
 * userID, the latest toast and the next activity started. offline() stops the server to show how
 * each screen reports a lost connection. Sign-up and forgot-password log in with the password the
 * server records as mailed.
 */
package com.jalrolix.app.magicenglishsllttw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jalrolix.app.magicenglishsllttw.Activities.ForgotPasswordActivity;
import com.jalrolix.app.magicenglishsllttw.Activities.LoginActivity;
import com.jalrolix.app.magicenglishsllttw.Activities.ParentHomeWithNavDrawer;
import com.jalrolix.app.magicenglishsllttw.Activities.SignUpActivity;
import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;

import net.gotev.uploadservice.Uploads;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in, log in with Google, sign up, sign up with Google, forgot password, help. */
public class AccountTest extends AppTest {

    /**
     * Granted before each test, so the screens run with the phone-state permission already held.
     */
    @Before
    public void allowPhoneState() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Hands the Google sign-in screen's answer for this account back to the screen that asked. */
    private static void signInWithGoogle(Activity activity, String id, String email, String name) throws Exception {
        // Takes the sign-in intent the screen started for a result, so the answer goes back to
        // that same request.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The expiration time is an hour from now in seconds, so the account is still valid when
        // the screen reads it.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + id + "\",\"email\":\"" + email
                + "\",\"displayName\":\"" + name + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"" + id + "\",\"grantedScopes\":[]}");
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The answer makes the screen queue a request, which is run here so the caller can check
        // its result.
        Uploads.runNext();
    }

    @Test
    public void logInStoresTheUserAndOpensParentHome() throws Exception {
        logIn("asha@example.com", "magic123");
        assertEquals("7", userID());
        opened(ParentHomeWithNavDrawer.class);
    }

    @Test
    public void logInFailuresAreShown() throws Exception {
        // A wrong password gets the server's error text as the toast, and no user ID is stored.
        logIn("asha@example.com", "wrong");
        assertEquals("Invalid user name or password.", ShadowToast.getTextOfLatestToast());
        assertNull(userID());

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // With both fields empty, the click only turns both hints red and shows a toast; no
        // request is queued, so no upload service starts.
        login.findViewById(R.id.signIn).performClick();
        assertEquals("Enter the missing fields.", ShadowToast.getTextOfLatestToast());
        int red = login.getResources().getColor(android.R.color.holo_red_dark);
        assertEquals(red, ((EditText) login.findViewById(R.id.userName)).getCurrentHintTextColor());
        assertEquals(red, ((EditText) login.findViewById(R.id.password)).getCurrentHintTextColor());
        assertNull(shadowOf(app()).getNextStartedService());

        // Offline, the login request gets no reply, so the screen's own failure text is shown
        // instead of a server message.
        offline();
        logIn("asha@example.com", "magic123");
        assertEquals("Log in Failed..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInWithGoogle() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.googleSignIn).performClick();
        signInWithGoogle(login, "google-7", "asha@example.com", "Asha Rao");
        assertEquals("7", userID());
        opened(ParentHomeWithNavDrawer.class);

        // The same login screen is reused, and the second Google answer goes to a request made
        // after the server stopped.
        offline();
        login.findViewById(R.id.googleSignIn).performClick();
        signInWithGoogle(login, "google-7", "asha@example.com", "Asha Rao");
        assertEquals("Log in Failed..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpMailsAPasswordThatLogsIn() throws Exception {
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        type(signUp, R.id.parentName, "Ravi Kumar");
        type(signUp, R.id.emailID, "ravi@example.com");
        type(signUp, R.id.phoneNumber, "9123456780");
        signUp.findViewById(R.id.signUp).performClick();
        Uploads.runNext();
        assertEquals("Thanks for registering with learnapp.example. \nWe will send you the login credentials soon to your registered E-Mail ID.",
                ShadowToast.getTextOfLatestToast());
        opened(LoginActivity.class);

        // The new parent gets the next user ID, 8, after the seeded 7.
        logIn("ravi@example.com", server.mailedPassword("ravi@example.com"));
        assertEquals("8", userID());

        // Clicking again with the same fields tries to register the same e-mail ID a second time.
        signUp.findViewById(R.id.signUp).performClick();
        Uploads.runNext();
        assertEquals("This E-Mail ID is already registered.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpWithGoogle() throws Exception {
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        signUp.findViewById(R.id.google).performClick();
        signInWithGoogle(signUp, "google-99", "meena@example.com", "Meena Iyer");
        assertEquals("Signed up Successfully.. Password has been sent to your mail id.", ShadowToast.getTextOfLatestToast());
        opened(LoginActivity.class);
        assertNotNull(server.mailedPassword("meena@example.com"));
    }

    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.forgotPassword).performClick();
        // Builds the forgot-password screen from the intent that login started, as the app would
        // open it.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, opened(ForgotPasswordActivity.class)).setup().get();

        // An unregistered e-mail ID brings back the server's error text through errorMessage.
        type(forgot, R.id.emailID, "nobody@example.com");
        forgot.findViewById(R.id.submit).performClick();
        Uploads.runNext();
        assertEquals("This E-Mail ID is not registered.", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.emailID, "asha@example.com");
        forgot.findViewById(R.id.submit).performClick();
        Uploads.runNext();
        // Success returns to login, and logging in with the password mailed to asha gives user 7
        // again.
        opened(LoginActivity.class);
        logIn("asha@example.com", server.mailedPassword("asha@example.com"));
        assertEquals("7", userID());

        offline();
        // The finished screen is still held by the test, so its button can be clicked again; with
        // no reply, the fallback text is shown.
        forgot.findViewById(R.id.submit).performClick();
        runNextShows("Something went wrong..");
    }

    @Test
    public void helpOpensTheHelpPage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.faq).performClick();
        // Help opens HELP_URL with a view intent rather than a screen of the app.
        Intent help = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(APIStrings.HELP_URL, help.getDataString());
    }
}
