/*
 * Registers a new parent account from either a typed form or a Google account. Both paths post the
 * fields as a multipart upload and return to LoginActivity when the server answers with HTTP 200.
 * onCreate reads the device ID and wires the login link, the gender group, the sign-up button and
 * the Google button. The form path runs through SignUPForm; the Google path runs through the
 * sign-in intent, onActivityResult and SignUPGoogle. Both upload methods share pDialog, which is
 * shown before the request is built and dismissed in the error callback, in both completion
 * branches and in the catch block.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalrolix.app.magicenglishsllttw.R;
import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

public class SignUpActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Endpoint URLs are read once from APIStrings for each activity instance: SignUpURL receives
     * the form fields and SignUpWithGoogle receives the Google account fields.
     */
    private String SignUpURL = APIStrings.SIGNUP_URL;
    private String SignUpWithGoogle = APIStrings.GOOGLE_SIGNUP;

    private Button signUp;
    private TextView login;
    private ImageView google;
    private GoogleApiClient googleApiClient;
    /**
     * Request code passed with the Google sign-in intent; onActivityResult acts only on results
     * that carry this same code.
     */
    private static final int REQ_CODE = 9001;

    private ProgressDialog pDialog;
    private RadioGroup type, genderGrp;
    private EditText parentName, emailId, phoneNumber;
    private String simNumber, deviceID;
    /**
     * Gender code sent with the form: 1 when the male button is chosen, 2 for any other button in
     * the group. It starts at 1, so a form sent without a change reports 1.
     */
    private int gender = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // One dialog is reused by both sign-up paths, and it must exist before either click
        // handler can call show().
        pDialog = new ProgressDialog(this);

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Read once here and sent as DeviceID by both upload methods.
        deviceID = telephonyManager.getDeviceId();

        signUp = findViewById(R.id.signUp);

        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent login = new Intent(SignUpActivity.this,LoginActivity.class);
                startActivity(login);
                // Finishing removes this screen from the back stack, so sign-up and login do not
                // pile up as the user moves between them.
                finish();
            }
        });

        parentName = findViewById(R.id.parentName);
        emailId = findViewById(R.id.emailID);
        phoneNumber = findViewById(R.id.phoneNumber);
        genderGrp = findViewById(R.id.gender);

        // The change listener is attached only when a button is already checked as the layout
        // loads. If none is checked, later taps leave gender at its starting value of 1.
        if(genderGrp.getCheckedRadioButtonId() != -1)
        {
            genderGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // Example: checking the button with id male sets 1, and checking any other
                    // button in the group sets 2.
                    if(checkedId == R.id.male)
                    {
                        gender = 1;
                    }
                    else
                    {
                        gender = 2;
                    }
                }
            });
        }

        signUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SignUPForm();
            }
        });

        // Requests the account email as well as the basic profile, because the email is sent as
        // EmailId.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API,gso)
                .build();

        google = findViewById(R.id.google);
        google.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The result comes back through onActivityResult tagged with REQ_CODE.
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), REQ_CODE);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back leads to LoginActivity and finishes this screen, rather than returning to whatever
        // was below it.
        Intent logIn = new Intent(this,LoginActivity.class);
        startActivity(logIn);
        finish();
    }

    /**
     * Sends the typed name, email and phone number together with the gender code and device ID,
     * exactly as typed, with no checks in this method. The outcome arrives later in the delegate,
     * which alone decides whether to move on to LoginActivity.
     */
    public void SignUPForm()
    {
        pDialog.setMessage("Signing up.. Please wait..");
        pDialog.show();

        // Building or starting the upload can throw before any callback runs. The catch then closes
        // pDialog and shows a toast.
        try {
            // The fixed RegisterWith, RefType and UserType values go out unchanged on every form
            // sign-up. ""+gender turns the code into text, so 2 becomes "2".
            MultipartUploadRequest multipartUploadRequest =
                    new MultipartUploadRequest(this, SignUpURL)
                            .addParameter("RegisterWith", "1")
                            .addParameter("RefType", "5")
                            .addParameter("Gender", ""+gender)
                            .addParameter("EmailId", emailId.getText().toString())
                            .addParameter("ParentName", parentName.getText().toString())
                            .addParameter("MobileNumber", phoneNumber.getText().toString())
                            .addParameter("DeviceID", deviceID)
                            .addParameter("UserType", "4")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("x-api-key", "12345")

                            .setDelegate(new UploadStatusDelegate() {
                                @Override
                                public void onProgress(Context context, UploadInfo uploadInfo) {
                                }

                                @Override
                                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                    pDialog.dismiss();
                                    // No response on network failure; body may lack an error field
                                    Toast.makeText(context, APIStrings.errorMessage(serverResponse, "Sign up Failed.."), Toast.LENGTH_SHORT).show();
                                    if (serverResponse != null) Log.e("ser", serverResponse.getBodyAsString());
                                }

                                @Override
                                public void onCompleted(final Context context, UploadInfo uploadInfo, ServerResponse serverResponse)
                                {
                                    // Only HTTP 200 counts as success. Any other code reaching
                                    // this callback ends in the generic failure toast, and the
                                    // user stays on this screen.
                                    if(serverResponse.getHttpCode() == 200)
                                    {
                                        pDialog.dismiss();
                                        Toast.makeText(context, "Thanks for registering with learnapp.example. \nWe will send you the login credentials soon to your registered E-Mail ID." ,Toast.LENGTH_LONG).show();
                                        // On success this screen is replaced by LoginActivity, the
                                        // same as with the login link.
                                        Intent login = new Intent(SignUpActivity.this,LoginActivity.class);
                                        startActivity(login);
                                        finish();
                                    }
                                    else
                                    {
                                        pDialog.dismiss();
                                        Toast.makeText(context, "Sign up Failed..", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancelled(Context context, UploadInfo uploadInfo) {
                                }
                            })

                            .setMaxRetries(2);
            // setMaxRetries(2) lets the upload service retry a failed request up to two times.
            // startUpload returns at once, and the delegate reports the final outcome later.
            multipartUploadRequest.startUpload();


        } catch (Exception exc) {
            pDialog.dismiss();
            Toast.makeText(this, "Sign up Failed..", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {

    }

    /**
     * Hands a successful Google sign-in to SignUPGoogle. A failed or cancelled sign-in, or any
     * other request code, does nothing and leaves the dialog hidden.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQ_CODE)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result.isSuccess())
            {
                GoogleSignInAccount account = result.getSignInAccount();

                String name = account.getDisplayName();
                String email = account.getEmail();
                String id = account.getId();

                // Arguments are passed in the order id, email, name to match SignUPGoogle's
                // parameters.
                SignUPGoogle(id, email, name);
            }
        }
    }

    /**
     * Posts the Google account's ID, email and display name to the Google sign-up endpoint. It
     * uses the same fixed RefType and UserType, the same device ID and the same delegate handling
     * as SignUPForm. No gender is sent on this path.
     */
    public void SignUPGoogle(String id, String email, String name)
    {
        pDialog.setMessage("Signing up.. Please wait..");
        pDialog.show();

        try {
            MultipartUploadRequest multipartUploadRequest =
                    new MultipartUploadRequest(this, SignUpWithGoogle)
                            .addParameter("GoogleID", id)
                            .addParameter("RefType", "5")
                            .addParameter("EmailId", email)
                            .addParameter("ParentName", name)
                            .addParameter("MobileNumber", simNumber)
                            .addParameter("DeviceID", deviceID)
                            .addParameter("UserType", "4")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("x-api-key", "12345")

                            .setDelegate(new UploadStatusDelegate() {
                                @Override
                                public void onProgress(Context context, UploadInfo uploadInfo) {
                                }

                                @Override
                                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                    pDialog.dismiss();
                                    // No response on network failure; body may lack an error field
                                    Toast.makeText(context, APIStrings.errorMessage(serverResponse, "Sign up Failed.."), Toast.LENGTH_SHORT).show();
                                    if (serverResponse != null) Log.e("ser", serverResponse.getBodyAsString());
                                }

                                @Override
                                public void onCompleted(final Context context, UploadInfo uploadInfo, ServerResponse serverResponse)
                                {

                                    // Same rule as the form path: only HTTP 200 moves on to
                                    // LoginActivity, but with a different success message.
                                    if(serverResponse.getHttpCode() == 200)
                                    {
                                        pDialog.dismiss();
                                        Toast.makeText(context, "Signed up Successfully.. Password has been sent to your mail id." ,Toast.LENGTH_LONG).show();
                                        Intent login = new Intent(SignUpActivity.this,LoginActivity.class);
                                        startActivity(login);
                                        finish();
                                    }
                                    else
                                    {
                                        pDialog.dismiss();
                                        Toast.makeText(context, "Sign up Failed..", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onCancelled(Context context, UploadInfo uploadInfo) {
                                }
                            })

                            .setMaxRetries(2);
            multipartUploadRequest.startUpload();
        } catch (Exception exc) {
            pDialog.dismiss();
            Toast.makeText(this, "Sign up Failed..", Toast.LENGTH_SHORT).show();
        }
    }
}
