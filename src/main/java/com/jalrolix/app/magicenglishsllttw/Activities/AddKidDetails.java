/*
 * Registers a new learner for the signed-in parent by sending an activation code to the add-kid
 * endpoint. onCreate reads the scanned code, the activation type and the parent's child list from
 * the launching intent, fills the code field and wires the buttons. Tapping the QR image checks
 * camera permission, then hands the child list and type to QRCodeDecoderActivity and closes this
 * screen. Submit runs AddKidType1, whose upload callbacks show and dismiss the shared progress
 * dialog and return to the parent home on HTTP 200.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalrolix.app.magicenglishsllttw.Items.ChildItems;
import com.jalrolix.app.magicenglishsllttw.R;
import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;
import com.satsuware.usefulviews.LabelledSpinner;

import java.util.ArrayList;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

public class AddKidDetails extends AppCompatActivity {

    private ImageButton back;
    private EditText activationCodeType1, activationCodeType2, childNameType1;
    private AutoCompleteTextView school1, school2;
    private String schoolID,userID;
    private int activationType = 1, gender = 1, childPositionSelected;
    private String schoolsListURl = APIStrings.GET_ALL_SCHOOLS, addKid = APIStrings.ADD_KID;
    private String[] schoolNamesList;
    private RadioGroup type, genderGrp;
    private LabelledSpinner kidName;
    private Button submit, submit2;
    private ImageView qrCodeType1, qrCodeType2;
    private ArrayList<String> schoolsNames = new ArrayList<>();
    private ArrayList<ChildItems> childItems = new ArrayList<>();
    private ArrayList<String> kidNames = new ArrayList<>();
    private ArrayList<String> kidIds = new ArrayList<>();
    private ArrayList<String> kidGenders = new ArrayList<>();
    private FrameLayout type1, type2;
    private String getProductId=APIStrings.APP_PRODUCTID, kidNameSelected;
    private ProgressDialog pDialog;
    private boolean permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_kid_details);
        // A single dialog is reused by every callback of the request.
        pDialog = new ProgressDialog(this);
        Intent data= getIntent();
        String qrCode1 = data.getStringExtra("qrCode1");
        // Falls back to 1 when the intent carries no type extra.
        activationType = data.getIntExtra("type", 1);
        // The launching intent must carry a childList extra, because the loop below calls size()
        // on the result.
        childItems = (ArrayList<ChildItems>) data.getSerializableExtra("childList");
        // Splits each child into three parallel lists, so index i in kidIds, kidNames and
        // kidGenders refers to the same child.
        for(int i = 0; i <childItems.size(); i++){
            kidIds.add(childItems.get(i).getChildID());
            kidNames.add(childItems.get(i).getChildName());
            kidGenders.add(childItems.get(i).getChildSex());
        }

        // Holds null when no userID was stored in this preference file.
        userID = getApplicationContext().getSharedPreferences("userIDPreference", Context.MODE_PRIVATE).getString("userID", null);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        activationCodeType1 = findViewById(R.id.activationCodeType1);
        // Prefills the code from the qrCode1 extra, if the intent has one.
        activationCodeType1.setText(qrCode1);

        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddKidType1();
            }
        });

        qrCodeType1 = findViewById(R.id.qrCodeType1);
        qrCodeType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, the helper only requests it and returns false, so
                // this tap opens no scanner.
                if(isCameraPermissionGranted()){
                    Intent qrCodeDecoder = new Intent(AddKidDetails.this, QRCodeDecoderActivity.class);
                    // Forwards the same child list and type that this screen received.
                    qrCodeDecoder.putExtra("childList", childItems);
                    qrCodeDecoder.putExtra("type", activationType);
                    startActivity(qrCodeDecoder);
                    // Finishing drops this screen from the back stack, so leaving the scanner does
                    // not return to this instance.
                    finish();
                }
            }
        });
    }




    @Override
    public void onBackPressed() {
        // Back always opens a fresh parent home and closes this screen instead of returning to
        // whatever was below it.
        Intent ParentHome = new Intent(AddKidDetails.this,ParentHomeWithNavDrawer.class);
        startActivity(ParentHome);
        finish();
    }


    /**
     * Posts RegType "2", the parent id, the product id and the typed activation code as form
     * fields. RegType is "2" whatever activationType holds. The request runs in the upload
     * service, and its delegate reports back through the four callbacks. setMaxRetries(2) lets a
     * failed upload be tried up to two more times. If building or starting the request throws, the
     * catch below shows a generic toast.
     */
    public void AddKidType1(){
        try {
            new MultipartUploadRequest(this,addKid)
                    .addParameter("RegType", "2")
                    .addParameter("ParentID", userID)
                    .addParameter("AppProduct", ""+getProductId)
                    .addParameter("ActivationCode", activationCodeType1.getText().toString())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key","YOUR_API_KEY")
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                            // Runs on every progress callback; showing the dialog again does not
                            // stack a second one.
                            pDialog.setMessage("Please wait...");
                            pDialog.setIndeterminate(false);
                            pDialog.setCancelable(true);
                            pDialog.show();
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            // Dismissed first so the dialog opened by onProgress does not stay
                            // over the error toast.
                            pDialog.dismiss();
                            // A body like {"error":"Invalid code"} shows as "Invalid code".
                            Toast.makeText(context,APIStrings.errorMessage(serverResponse,"Adding Learner Failed.."),Toast.LENGTH_SHORT).show();

                            // serverResponse may be null on this path, so the body is logged only
                            // when one arrived.
                            if (serverResponse != null) Log.e("ser",serverResponse.getBodyAsString());

                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            // Only HTTP 200 counts as success.
                            if (serverResponse.getHttpCode()==200){
                                // Both branches dismiss the dialog. Any other status, such as 400,
                                // keeps the user on this form with a failure toast.
                                pDialog.dismiss();

                                Toast.makeText(context,"Learner Added Successfully..",Toast.LENGTH_SHORT).show();
                                // Finishing after the jump stops back from reopening this form
                                // once the learner is added.
                                Intent parentHome = new Intent(AddKidDetails.this,ParentHomeWithNavDrawer.class);
                                startActivity(parentHome);
                                finish();
                            }else {
                                pDialog.dismiss();
                                Toast.makeText(context,"Adding Learner Failed..",Toast.LENGTH_SHORT).show();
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
            Toast.makeText(this,"Something went wrong..",Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Returns true when the camera may be used now. On API 23 and above it checks the permission
     * and records the result in the permission field. If the permission is denied, it asks the
     * user with request code 1 and returns false. Below API 23 it returns true and leaves the
     * field untouched.
     */
    public boolean isCameraPermissionGranted() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                permission = true;
                Log.v("Camera permission: ","Permission is granted");
            } else {
                permission = false;
                Log.v("Camera permission: ","Permission is revoked");
                // The permission request is asynchronous, and its answer is not waited for here.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                granted = false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Camera permission: " , "Permission is granted");
        }
        return granted;
    }
}
