/*
 * Drives the parent-side screens under Robolectric. Each test sets up an activity, clicks through
 * it, and lets Uploads.runNext run the request the app queued with UploadService and wait for its
 * callback. It then checks the toast, the learner list or the intent of the next started screen.
 * Four of the five tests end by going offline() and checking the failure message through
 * runNextShows, and every test starts logged in as "7".
 */
package com.jalrolix.app.magicenglishsllttw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jalrolix.app.magicenglishsllttw.Activities.AddKidDetails;
import com.jalrolix.app.magicenglishsllttw.Activities.ChangePassword;
import com.jalrolix.app.magicenglishsllttw.Activities.EditKidDetails;
import com.jalrolix.app.magicenglishsllttw.Activities.LearningKitsActivity;
import com.jalrolix.app.magicenglishsllttw.Activities.LoginActivity;
import com.jalrolix.app.magicenglishsllttw.Activities.ParentHomeWithNavDrawer;
import com.jalrolix.app.magicenglishsllttw.Activities.QRCodeDecoderActivity;
import com.jalrolix.app.magicenglishsllttw.Items.ChildItems;

import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.Uploads;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Parent home, add a learner by code or QR code, change password, edit a learner. */
public class LearnerTest extends AppTest {

    @Before
    public void logInAsTheSeededParent() {
        logInAs("7");
    }

    /**
     * Runs the upload the home screen starts on creation, so the learner list is filled before the
     * screen is returned. runNext fails with "the app started no upload" if none was queued.
     */
    private static ParentHomeWithNavDrawer parentHome() throws Exception {
        ParentHomeWithNavDrawer home = Robolectric.setupActivity(ParentHomeWithNavDrawer.class);
        Uploads.runNext();
        return home;
    }

    /**
     * Reads each adapter item as ChildItems and joins its name and sex with "/", so the seeded
     * learner reads "Riya/2".
     */
    private static List<String> learnerNames(ParentHomeWithNavDrawer home) {
        ListView list = home.findViewById(R.id.childListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChildItems child = (ChildItems) list.getAdapter().getItem(i);
            names.add(child.getChildName() + "/" + child.getChildSex());
        }
        return names;
    }

    private static AddKidDetails addKid(Intent intent) {
        // Intent.putExtra changes and returns the given intent, so the caller's intent also gains
        // the empty childList.
        return Robolectric.buildActivity(AddKidDetails.class, intent.putExtra("childList", new ArrayList<ChildItems>())).setup().get();
    }

    @Test
    public void parentHomeListsLearnersAndLeadsOn() throws Exception {
        ParentHomeWithNavDrawer home = parentHome();
        assertEquals(List.of("Riya/2"), learnerNames(home));

        ListView list = home.findViewById(R.id.childListView);
        // Clicks position 0 with no view. The extras of the started kits screen, joined with
        // spaces, must read "7 12 2 Riya Sunrise School".
        list.performItemClick(null, 0, 0);
        Intent kits = opened(LearningKitsActivity.class);
        assertEquals("7 12 2 Riya Sunrise School", String.join(" ", kits.getStringExtra("parentID"), kits.getStringExtra("childID"),
                kits.getStringExtra("gender"), kits.getStringExtra("kidName"), kits.getStringExtra("schoolName")));

        home.findViewById(R.id.addLearner).performClick();
        Intent add = opened(AddKidDetails.class);
        // The add screen receives the current list, holding one learner, and type 1.
        assertEquals(1, ((ArrayList<?>) add.getSerializableExtra("childList")).size());
        assertEquals(1, add.getIntExtra("type", 0));

        home.findViewById(R.id.changePassword).performClick();
        opened(ChangePassword.class);
        home.findViewById(R.id.logOut).performClick();
        opened(LoginActivity.class);
        // After logging out, the stored user ID reads as empty.
        assertEquals("", userID());

        offline();
        // A new home screen offline cannot load its list, and its queued upload shows the generic
        // error.
        Robolectric.setupActivity(ParentHomeWithNavDrawer.class);
        runNextShows("Something went wrong..");
    }

    @Test
    public void addLearnerByActivationCode() throws Exception {
        AddKidDetails add = addKid(new Intent());
        // The first code is refused by the server and the screen stays. The second code adds
        // Arjun, after whom the reloaded list holds two learners in that order.
        type(add, R.id.activationCodeType1, "MAGIC-0000");
        add.findViewById(R.id.submit).performClick();
        Uploads.runNext();
        assertEquals("Invalid activation code.", ShadowToast.getTextOfLatestToast());

        type(add, R.id.activationCodeType1, "MAGIC-2002");
        add.findViewById(R.id.submit).performClick();
        Uploads.runNext();
        assertEquals("Learner Added Successfully..", ShadowToast.getTextOfLatestToast());
        opened(ParentHomeWithNavDrawer.class);
        assertEquals(List.of("Riya/2", "Arjun/1"), learnerNames(parentHome()));

        offline();
        // A new add screen submitted while offline reports the failure toast.
        addKid(new Intent()).findViewById(R.id.submit).performClick();
        runNextShows("Adding Learner Failed..");
    }

    @Test
    public void qrCodeFillsTheActivationCode() {
        // Declares a camera and grants its permission before the click, so the QR button can open
        // QRCodeDecoderActivity.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        addKid(new Intent()).findViewById(R.id.qrCodeType1).performClick();
        QRCodeDecoderActivity decoder = Robolectric.buildActivity(QRCodeDecoderActivity.class, opened(QRCodeDecoderActivity.class)).setup().get();

        // Hands a decoded string straight to the decoder with no corner points, bypassing the
        // camera. The decoder then starts AddKidDetails with type 1, and a screen built from that
        // intent shows the code.
        decoder.onQRCodeRead("MAGIC-3003", new PointF[0]);
        Intent back = opened(AddKidDetails.class);
        assertEquals(1, back.getIntExtra("type", 0));
        assertEquals("MAGIC-3003", text(addKid(back), R.id.activationCodeType1));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        ChangePassword change = Robolectric.setupActivity(ChangePassword.class);
        // A wrong old password is rejected with the server's own message as the toast.
        type(change, R.id.oldPassword, "wrong");
        type(change, R.id.newPassword, "garden42");
        type(change, R.id.confirmNewPassword, "garden42");
        change.findViewById(R.id.submit).performClick();
        Uploads.runNext();
        assertEquals("The old password is wrong.", ShadowToast.getTextOfLatestToast());

        // Only the old password is retyped; the new and confirm fields keep "garden42".
        type(change, R.id.oldPassword, "magic123");
        change.findViewById(R.id.submit).performClick();
        Uploads.runNext();
        assertEquals("Password changed successfully..", ShadowToast.getTextOfLatestToast());
        opened(LoginActivity.class);

        // Logging in with the new password proves the change was stored.
        logIn("asha@example.com", "garden42");
        opened(ParentHomeWithNavDrawer.class);

        offline();
        // The same ChangePassword screen, submitted again while offline, reports the failure
        // toast.
        change.findViewById(R.id.submit).performClick();
        runNextShows("Change Password Failed..");
    }

    @Test
    public void editLearnerFromItsKits() throws Exception {
        LearningKitsActivity kits = Robolectric.buildActivity(LearningKitsActivity.class, riya(null)).setup().get();
        kits.findViewById(R.id.edit).performClick();
        EditKidDetails edit = Robolectric.buildActivity(EditKidDetails.class, opened(EditKidDetails.class)).setup().get();
        // Runs the load that EditKidDetails starts, after which its fields hold the loaded name
        // and mobile number.
        Uploads.runNext();
        assertEquals("Asha Rao", text(edit, R.id.child_name));
        assertEquals("9876543210", text(edit, R.id.editmobileno));

        type(edit, R.id.child_name, "Riya Rao");
        ((RadioGroup) edit.findViewById(R.id.gender)).check(R.id.male);
        edit.findViewById(R.id.submit).performClick();
        Uploads.runNext();
        assertEquals("Kid Details Modified Successfully..", ShadowToast.getTextOfLatestToast());
        opened(ParentHomeWithNavDrawer.class);
        assertEquals(List.of("Riya Rao/1"), learnerNames(parentHome()));

        offline();
        // While offline, both a save and the load of a newly built edit screen fail, each with its
        // own toast.
        edit.findViewById(R.id.submit).performClick();
        runNextShows("Modifying Kid Details Failed..");
        Robolectric.buildActivity(EditKidDetails.class, riya(null)).setup();
        runNextShows("Something went wrong..");
    }
}
