/*
 * Edits a learner's name, mobile number and gender. onCreate takes the child id from the intent
 * and the user id from shared preferences. fnMyProfile then fetches the profile for that user id
 * and fills the name, mobile and gender views from its data object. Submit runs EditKid, which
 * posts the edited values with both ids. Its callbacks show and dismiss one shared progress dialog
 * and return to the parent home on HTTP 200. The gender field changes between 1 and 2 only through
 * the radio group listener.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalrolix.app.magicenglishsllttw.R;
import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;

import java.util.ArrayList;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class EditKidDetails extends AppCompatActivity {

    private ImageButton back;
    private RadioGroup genderGrp;
    private EditText kidNameEditText, MobileNoEditText;
    private AutoCompleteTextView schoolName;
    private ProgressDialog progressDialog;
    private String userID, schoolNameText, kidName, childID;
    private RadioButton parentGenderMale, parentGenderFemale;
    private String MyProfileURL= APIStrings.MYPROFILE_URL, editKidURL = APIStrings.EDIT_KID;
    private int gender = 1;
    private Button submit;
    private String schoolID;
    private String parentID;
    private String[] schoolNamesList;
    private ArrayList<String> schoolsNames = new ArrayList<>();
    private String schoolsListURl = APIStrings.GET_ALL_SCHOOLS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_kid_details);
        // One dialog instance serves every EditKid callback and the catch block, so each of them
        // can dismiss what onProgress showed.
        progressDialog = new ProgressDialog(EditKidDetails.this);
        userID = getApplicationContext().getSharedPreferences("userIDPreference", Context.MODE_PRIVATE).getString("userID", null);
        // The learner's id, sent back as KidID when saving.
        childID = getIntent().getStringExtra("childID");
        submit = findViewById(R.id.submit);
        genderGrp = findViewById(R.id.gender);
        kidNameEditText = findViewById(R.id.child_name);
        MobileNoEditText = findViewById(R.id.editmobileno);
        parentGenderMale = findViewById(R.id.male);
        parentGenderFemale = findViewById(R.id.female);


            // Started before the listeners are wired. The response arrives later on a callback and
            // sets the views to the profile values at that point.
            fnMyProfile();

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The listener is attached only when the layout starts with a button checked; otherwise
        // gender stays at its default of 1 whatever is picked. When it is attached,
        // genderGrp.check() in the profile response also fires it, so a profile gender of "2" sets
        // gender to 2.
        if (genderGrp.getCheckedRadioButtonId() != -1) {
            genderGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // find which radio button is selected
                    if (checkedId == R.id.male) {
                        gender = 1;

                    } else {
                        gender = 2;
                    }
                }
            });

        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditKid();
            }
        });
    }



    /**
     * Back only closes this screen, returning to whatever opened it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }




    /**
     * Posts only the stored user id, not the child id, to the profile endpoint. It fills the form
     * from the data object of a 200 response. A non-200 reply shows a toast and leaves the views
     * as they were.
     */
    public void fnMyProfile(){
        try {
            new MultipartUploadRequest(this, MyProfileURL)
                    .addParameter("UserId", userID)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key","YOUR_API_KEY")
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                            // Shows the text after `error":"`.
                            Toast.makeText(context,APIStrings.errorMessage(serverResponse,"Something went wrong.."),Toast.LENGTH_SHORT).show();

                            // serverResponse may be null on this path, so the body is logged only
                            // when present.
                            if (serverResponse != null) Log.e("ser",serverResponse.getBodyAsString());
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                            if (serverResponse.getHttpCode()==200) {
                                try {

                                    // A missing data object or field throws JSONException, which
                                    // is caught below. Views set before the throw keep their new
                                    // values.
                                    JSONObject baseObject=new JSONObject(serverResponse.getBodyAsString());
                                    kidNameEditText.setText(baseObject.getJSONObject("data").get("ContactName").toString().trim());
                                    // Both buttons are unchecked first. Gender "1" then checks
                                    // male and "2" checks female; any other value leaves neither
                                    // shown as selected.
                                    parentGenderMale.setChecked(false);
                                    parentGenderFemale.setChecked(false);
                                    if(baseObject.getJSONObject("data").get("Gender").toString().trim()!= "-"){
                                        String parentGenderName = baseObject.getJSONObject("data").get("Gender").toString().trim();
                                        if(parentGenderName.equals("1"))
                                            genderGrp.check(R.id.male);
                                        else if(parentGenderName.equals("2"))
                                            genderGrp.check(R.id.female);
                                    }

                                    // MobileNo is read from the same data object and trimmed, like
                                    // the name.
                                    MobileNoEditText.setText(baseObject.getJSONObject("data").get("MobileNo").toString().trim());
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }


                            }else {
                                Toast.makeText(context,"Change Password Failed..",Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {

                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();
        }catch (Exception e){
            Toast.makeText(this,"Log in Failed..",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Posts the user id as ParentID, the edited name and mobile, the child id as KidID, and gender
     * as "1" or "2". Completion, error, cancellation and the catch block each dismiss the dialog,
     * so it closes however the request ends or fails to start.
     */
    public void EditKid(){
        try {
            new MultipartUploadRequest(this,editKidURL)
                    .addParameter("ParentID", userID)
                    .addParameter("KidName", kidNameEditText.getText().toString())
                    .addParameter("MobileNo", MobileNoEditText.getText().toString())
                    .addParameter("KidID", childID)
                    .addParameter("Gender", "" + gender)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key","YOUR_API_KEY")
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                                // Called on each progress event. Calling show() on a dialog that
                                // is already visible keeps that one dialog.
                                progressDialog.setMessage("Modifying Kid Details..");
                                progressDialog.show();

                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            progressDialog.dismiss();
                            Toast.makeText(context,APIStrings.errorMessage(serverResponse,"Modifying Kid Details Failed.."),Toast.LENGTH_SHORT).show();

                            // serverResponse may be null on this path, so the body is logged only
                            // when one arrived.
                            if (serverResponse != null) Log.e("ser",serverResponse.getBodyAsString());
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            // Dismissed before the status check, so both outcomes close it.
                            progressDialog.dismiss();
                            if (serverResponse.getHttpCode()==200){
                                Toast.makeText(context,"Kid Details Modified Successfully..",Toast.LENGTH_SHORT).show();
                                // Success opens a fresh parent home and finishes this screen, so
                                // back does not return to the edited form.
                                Intent parentHome = new Intent(EditKidDetails.this,ParentHomeWithNavDrawer.class);
                                startActivity(parentHome);
                                finish();
                            }else {
                                Toast.makeText(context,"Modifying Kid Details Failed..",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                            progressDialog.dismiss();
                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception e) {
            // The request failed to start here, and dismissing a dialog that was never shown has
            // no effect.
            progressDialog.dismiss();
            Toast.makeText(this,"Log in Failed..",Toast.LENGTH_SHORT).show();
        }
    }
}
