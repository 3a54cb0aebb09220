/*
 * Reads the logged-in parent's ID from shared preferences, asks the server for that parent's
 * learners and fills the list with them. The childItems list backs both the adapter and the row
 * click handler, so a tapped position maps straight to its learner. Tapping a learner opens its
 * learning kits with the learner's details as extras, and Add Learner hands the whole current list
 * to AddKidDetails. The drawer offers Change Password and Log Out. Each of these four actions
 * starts the next screen and finishes this one, so the parent home does not stay under it.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrolix.app.magicenglishsllttw.Adapters.ChildListAdapter;
import com.jalrolix.app.magicenglishsllttw.Items.ChildItems;
import com.jalrolix.app.magicenglishsllttw.R;
import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;

import java.util.ArrayList;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent home: lists the logged-in parent's learners, opens a learner's kits, adds a learner, and
 * holds a drawer with Change Password and Log Out.
 */
public class ParentHomeWithNavDrawer extends AppCompatActivity
{
    /**
     * Read once in onCreate and null when no ID was ever stored; it is sent as ParentID and passed
     * on as the parentID extra.
     */
    private String userID;
    private DrawerLayout drawerLayout;
    private ListView childList;
    /**
     * Refilled in place by GetKids. Row clicks index into it, so it must keep the same order as
     * the adapter showing it.
     */
    private ArrayList<ChildItems> childItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_home_with_nav_drawer);

        userID = getApplicationContext().getSharedPreferences("userIDPreference", Context.MODE_PRIVATE).getString("userID", null);

        drawerLayout = findViewById(R.id.drawerLayout);
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        childList = findViewById(R.id.childListView);
        childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position is the row index of an adapter built on this same list, so it picks the
                // learner shown in that row.
                ChildItems child = childItems.get(position);
                Intent learningKits = new Intent(ParentHomeWithNavDrawer.this, LearningKitsActivity.class);
                learningKits.putExtra("parentID", userID);
                learningKits.putExtra("childID", child.getChildID());
                learningKits.putExtra("gender", child.getChildSex());
                learningKits.putExtra("kidName", child.getChildName());
                learningKits.putExtra("schoolName", child.getChildSchool());
                startActivity(learningKits);
                // The screens opened from here come back through a new parent home.
                finish();
            }
        });

        findViewById(R.id.addLearner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addKid = new Intent(ParentHomeWithNavDrawer.this, AddKidDetails.class);
                // ChildItems is Serializable, so the ArrayList travels as a serializable extra;
                // before the learners load, the list is empty. QRCodeDecoderActivity hands type
                // back and falls back to 1 when it is absent.
                addKid.putExtra("childList", childItems);
                addKid.putExtra("type", 1);
                startActivity(addKid);
                finish();
            }
        });

        findViewById(R.id.changePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ParentHomeWithNavDrawer.this, ChangePassword.class));
                finish();
            }
        });

        findViewById(R.id.logOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty userID is what SplashScreen reads as logged out.
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("userIDPreference", Context.MODE_PRIVATE).edit();
                editor.putString("userID", "");
                // commit writes synchronously, so the cleared ID is stored before LoginActivity
                // starts and reads it.
                editor.commit();
                startActivity(new Intent(ParentHomeWithNavDrawer.this, LoginActivity.class));
                finish();
            }
        });

        // Called last, once childList is set, because the completion callback puts the adapter on
        // it.
        GetKids();
    }

    public void GetKids()
    {
        try {
            // Posts the parent's ID as a form field; the learners come back later in onCompleted.
            new MultipartUploadRequest(this, APIStrings.GET_KIDS)
                    .addParameter("ParentID", userID)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key", "YOUR_API_KEY")
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            // Shows the server's error text, or the fallback when there is no
                            // reply; the list keeps whatever it showed before.
                            Toast.makeText(context, APIStrings.errorMessage(serverResponse, "Something went wrong.."), Toast.LENGTH_SHORT).show();
                            if (serverResponse != null) Log.e("ser", serverResponse.getBodyAsString());
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            try {
                                // Learners are keyed "1".."n" under "data".
                                JSONObject data = new JSONObject(serverResponse.getBodyAsString()).getJSONObject("data");
                                // Clearing first keeps a repeated call from listing the same
                                // learners twice.
                                childItems.clear();
                                // Keys run from "1" to data.length(). For example, keys "1" and
                                // "2" give two learners in that order, while keys "1" and "3" make
                                // getJSONObject("2") throw and send the load into the catch below.
                                for (int i = 1; i <= data.length(); i++) {
                                    JSONObject kid = data.getJSONObject("" + i);
                                    childItems.add(new ChildItems(kid.getString("KidID"), kid.getString("KidName"),
                                            kid.getString("Gender"), kid.getString("SchoolName"), kid.getString("KidIMG")));
                                }
                                // A new adapter is set on each load instead of notifying an old
                                // one.
                                childList.setAdapter(new ChildListAdapter(childItems, ParentHomeWithNavDrawer.this));
                            } catch (JSONException e) {
                                // A malformed reply is only logged; the user sees no message.
                                Log.e("ParentHomeActivity : ", "Problem parsing the JSON results", e);
                            }
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong..", Toast.LENGTH_SHORT).show();
        }
    }
}
