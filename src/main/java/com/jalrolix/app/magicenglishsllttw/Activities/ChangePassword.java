/*
 * Lets the signed-in parent change their password. onCreate reads the parent id from shared
 * preferences and an optional activity extra, applies the bundled Andika font to the three
 * password fields, and wires back and submit. ChangePwd posts the old, new and confirmed password
 * with the profile id. On HTTP 200 it opens LoginActivity and closes this screen; any other
 * outcome shows a toast and stays.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalrolix.app.magicenglishsllttw.R;
import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

public class ChangePassword extends AppCompatActivity {

    private String changePasswordURL = APIStrings.CHANGE_PASSWORD;
    private EditText oldPwd,newPwd,confirmPwd;
    private Button submit;
    private ImageButton back;
    private Intent data;
    private String activityID,parentID;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        //Font for the password fields
        Typeface face=Typeface.createFromAsset(getAssets(),"fonts/andika.ttf");


        // Starts as an empty string and is replaced only when the intent carries an activity
        // extra, so it is never null.
        activityID="";

        // Null when no userID was stored in the preference file.
        parentID = getApplicationContext().getSharedPreferences("userIDPreference", Context.MODE_PRIVATE).getString("userID", null);

        data=getIntent();
        if (data.getStringExtra("activity")!=null) {
            activityID=data.getStringExtra("activity");

        }

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        oldPwd = findViewById(R.id.oldPassword);
        oldPwd.setTypeface(face);

        newPwd = findViewById(R.id.newPassword);
        newPwd.setTypeface(face);

        confirmPwd = findViewById(R.id.confirmNewPassword);
        confirmPwd.setTypeface(face);


        submit= findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ChangePwd();
            }
        });
    }




    /**
     * Back leads to a fresh parent home and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent parentHome=new Intent(ChangePassword.this,ParentHomeWithNavDrawer.class);
        startActivity(parentHome);
        finish();

    }

    /**
     * The three fields are sent exactly as typed; no comparison of the new and confirmed password
     * happens here. The request goes to the upload service with up to two retries, and its outcome
     * arrives in the delegate callbacks.
     */
    public void ChangePwd(){
        try {
            new MultipartUploadRequest(this,changePasswordURL)
                    .addParameter("OldPassword", oldPwd.getText().toString())
                    .addParameter("NewPassword", newPwd.getText().toString())
                    .addParameter("ConfirmPassword", confirmPwd.getText().toString())
                    .addParameter("ProfileID", parentID)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key","YOUR_API_KEY")
                    .setDelegate(new UploadStatusDelegate() {
                        // This screen uses no progress dialog, so progress events are ignored.
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {


                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                            // Shows the text between `error":"` and the closing `"}`.
                            Toast.makeText(context,APIStrings.errorMessage(serverResponse,"Change Password Failed.."),Toast.LENGTH_SHORT).show();

                            // serverResponse may be null on this path, so the body is logged only
                            // when one exists.
                            if (serverResponse != null) Log.e("ser",serverResponse.getBodyAsString());



                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            // Only status 200 counts as success; a 401, for example, falls to the
                            // else branch and keeps the form open.
                            if (serverResponse.getHttpCode()==200){

                                Toast.makeText(context,"Password changed successfully..",Toast.LENGTH_SHORT).show();
                                // Success sends the user to LoginActivity rather than the parent
                                // home. Finishing keeps back from reopening this form.
                                Intent login = new Intent(ChangePassword.this,LoginActivity.class);
                                startActivity(login);
                                finish();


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
            // Reached when building or starting the request throws.
            Toast.makeText(this,"Log in Failed..",Toast.LENGTH_SHORT).show();

        }
    }
}
