/*
 * Signs a parent in, either with user name and password or with a Google account, and on success
 * stores the returned user id in shared preferences and opens ParentHomeWithNavDrawer. onCreate
 * wires the buttons, asks for the phone-state permission early and builds a GoogleApiClient bound
 * to this activity. The sign-in button validates the two fields, reads the device id when the
 * permission is held, then calls Login. The Google button starts the Google sign-in screen, and
 * onActivityResult passes the account id to LoginGoogle. Both login methods post a multipart form
 * through the upload service and share one progress dialog and the same response parsing.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener
{

    private Button signUp;
    private TextView forgotPassword;
    private ImageButton showPassword;
    private EditText userName;
    private EditText password;
    private Button login;
    private TextView FAQ;
    private String deviceID;
    private String simNumber;
    private ProgressDialog pDialog;
    /**
     * Starts true and is recomputed on every sign-in tap from the two fields; Login runs only
     * while it is true.
     */
    private Boolean flag = true;
    private ImageButton googleSignIn;
    private GoogleApiClient googleApiClient;
    /**
     * Empty until a Google sign-in succeeds in onActivityResult; LoginGoogle sends it as it
     * stands.
     */
    private String googleID = "";
    private String LoginURL = APIStrings.LOGIN_URL;
    private String HelpURL = APIStrings.HELP_URL;

    /**
     * Request code shared by signInWithGoogle and onActivityResult, so the sign-in result can be
     * told apart from other activity results.
     */
    private static final int REQ_CODE = 9001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // One dialog serves both login paths; each delegate callback below shows or dismisses it.
        pDialog = new ProgressDialog(this);

        // Loaded from the app assets and applied only to the password field below.
        Typeface face=Typeface.createFromAsset(getAssets() ,"fonts/andika.ttf");

        // Asks for the permission as soon as the screen opens; the returned boolean is ignored
        // here, and the sign-in tap checks the permission again.
        isPhoneStateGranted();

        signUp = findViewById(R.id.signUpButton);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signUp = new Intent(LoginActivity.this,SignUpActivity.class);
                startActivity(signUp);
                // Finishing means this screen is not kept under the sign-up screen; the
                // forgot-password button does the same.
                finish();
            }
        });

        //google sign in
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports unresolved connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API,gso)
                .build();

        googleSignIn = findViewById(R.id.googleSignIn);
        googleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInWithGoogle();
            }
        });

        forgotPassword = findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgotPassword = new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                startActivity(forgotPassword);
                finish();
            }
        });

        // Declared final so the click listener below can read the device id from it.
        final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        userName = findViewById(R.id.userName);
        password = findViewById(R.id.password);
        password.setTypeface(face);

        login = findViewById(R.id.signIn);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // An empty field turns its hint red and clears flag; the check after these two
                // sets flag back to true only when both fields hold text, so filling the fields
                // and tapping again lets the login through.
                if (userName.getText().toString().equals(null) || userName.getText().toString().equals(""))
                {
                    flag = false;
                    userName.setHintTextColor(getResources().getColor(android.R.color.holo_red_dark));
                }
                if (password.getText().toString().equals(null) || password.getText().toString().equals(""))
                {
                    flag = false;
                    password.setHintTextColor(getResources().getColor(android.R.color.holo_red_dark));
                }
                if (!userName.getText().toString().equals(null) &&    !userName.getText().toString().equals("") &&
                        !password.getText().toString().equals(null) && !password.getText().toString().equals(""))
                {
                    flag = true;
                }

                // Login runs only when flag is set. On API 23 and above without READ_PHONE_STATE,
                // the permission is requested as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    {
                       // getDeviceId needs READ_PHONE_STATE, which is why it is read only in this
                       // branch; in the other branches deviceID keeps whatever value it already
                       // had.
                       deviceID = telephonyManager.getDeviceId();


                        if (flag)
                        {
                            Login();
                        }
                        else
                        {
                            Toast.makeText(LoginActivity.this, "Enter the missing fields.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // Here the login is sent without reading a device id, and the permission
                        // dialog is shown whether or not flag is set.
                        if (flag) Login();

                        ActivityCompat.requestPermissions(LoginActivity.this,new String[]{Manifest.permission.READ_PHONE_STATE},1);
                        Toast.makeText(LoginActivity.this, "Please click the Allow button for accessing the mobile app", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Below API 23 permissions are granted at install time, and this branch sends
                    // the login without reading the device id.
                    if (flag) Login();
                }
            }
        });

        FAQ = findViewById(R.id.faq);
        FAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // HelpURL opens in whichever app handles web links, and this screen stays open.
                Uri uriUrl = Uri.parse(HelpURL);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });
    }

    /**
     * With an empty body, a failed Play services connection gives the user no message.
     */
    @Override
    public void onConnectionFailed( @NonNull ConnectionResult connectionResult){

    }
    /**
     * Posts the credentials as a multipart form with up to two retries; every result arrives
     * through the delegate, and the catch only covers errors thrown while building or starting the
     * request.
     */
    public void Login()
    {
        try
        {
            // UserType is sent as the fixed value "4"; DeviceId and SIMNumber are sent from their
            // fields as they stand.
            new MultipartUploadRequest(this, LoginURL)
                .addParameter("UserName",userName.getText().toString())
                    .addParameter("UserType","4")
                    .addParameter("UserName",userName.getText().toString())
                    .addParameter("Password",password.getText().toString())
                    .addParameter("DeviceId",deviceID)
                    .addParameter("SIMNumber",simNumber)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key", "YOUR_API_KEY")

                .setDelegate(new UploadStatusDelegate()
                {
                    @Override
                    public void onProgress(Context context, UploadInfo uploadInfo)
                    {
                        // Called on each progress update, so the message is set and show()
                        // repeated; showing an already visible dialog leaves it as it is.
                        pDialog.setMessage("Please wait..Logging in..");
                        pDialog.show();
                    }

                    @Override
                    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                        pDialog.dismiss();
                        // With a body like {"error":"Bad password"}, the toast shows "Bad password".
                        Toast.makeText(context, APIStrings.errorMessage(serverResponse, "Log in Failed.."), Toast.LENGTH_SHORT).show();
                        if (serverResponse != null) Log.e("ser",serverResponse.getBodyAsString());
                    }

                    @Override
                    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                        // Only HTTP 200 counts as success; any other completed status shows the
                        // generic failure toast.
                        if (serverResponse.getHttpCode() == 200)
                        {
                            pDialog.dismiss();
                            // Worked example: with the body {"UserID":"42","Name":"Ann"},
                            // splitting at the first "," sequence gives {"UserID":"42, splitting
                            // that at ":" gives 42 at index 1, and removing quotes leaves 42. The
                            // id must therefore be the first string-valued field, and a first part
                            // without the ":" separator makes index 1 throw.
                            String userID = serverResponse.getBodyAsString().split("\",\"")[0].split("\":\"")[1].replace("\"","");



                            // The stored "userID" is what identifies the session after login.
                            SharedPreferences pref = getApplicationContext().getSharedPreferences("userIDPreference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("userID", userID);
                            // commit() writes synchronously before the next screen starts, so the
                            // home screen can read the id at once.
                            editor.commit();
                            Intent parentHome = new Intent(LoginActivity.this, ParentHomeWithNavDrawer.class);
                            startActivity(parentHome);
                            // Finishing removes the login screen, so back from the home screen
                            // does not return to it.
                            finish();
                        }
                        else
                        {
                            pDialog.dismiss();
                            Toast.makeText(context, "Log in Failed..", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(Context context, UploadInfo uploadInfo) {
                        // Cancelling only closes the dialog, and no message is shown.
                        pDialog.dismiss();
                    }
                })
            .setMaxRetries(2)
            .startUpload();
        }
        catch (Exception exc)
        {
            // Reached when building or starting the request throws, for example on an invalid
            // LoginURL; the dialog may not be showing yet, and dismissing it then does nothing.
            Toast.makeText(this, "Log in Failed..", Toast.LENGTH_SHORT).show();
            pDialog.dismiss();
        }

    }
    /**
     * Same request flow as Login, but it sends only the Google account id to the Google login
     * endpoint.
     */
    public void LoginGoogle()
    {
        try
        {
            new MultipartUploadRequest(this, APIStrings.LOGIN_GOOGLE_URL)
                    .addParameter("GoogleID",googleID)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key", "YOUR_API_KEY")
                    .setDelegate(new UploadStatusDelegate()
                    {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo)
                        {
                            pDialog.setMessage("Please wait..Logging in..");
                            pDialog.show();
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            pDialog.dismiss();
                            Toast.makeText(context, APIStrings.errorMessage(serverResponse, "Log in Failed.."), Toast.LENGTH_SHORT).show();
                            if (serverResponse != null) Log.e("ser",serverResponse.getBodyAsString());
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            if (serverResponse.getHttpCode() == 200)
                            {
                                pDialog.dismiss();
                                // Same parsing as in Login, so this endpoint's reply must also put
                                // the user id in the first string field.
                                String userID = serverResponse.getBodyAsString().split("\",\"")[0].split("\":\"")[1].replace("\"","");



                                SharedPreferences pref = getApplicationContext().getSharedPreferences("userIDPreference", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("userID", userID);
                                editor.commit();
                                Intent parentHome = new Intent(LoginActivity.this, ParentHomeWithNavDrawer.class);
                                startActivity(parentHome);
                                finish();
                            }
                            else
                            {
                                pDialog.dismiss();
                                Toast.makeText(context, "Log in Failed..", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                            pDialog.dismiss();
                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();
        }
        catch (Exception exc)
        {
            Toast.makeText(this, "Log in Failed..", Toast.LENGTH_SHORT).show();
            pDialog.dismiss();
        }

    }
    /**
     * Returns true when the permission is held or the release is below API 23; otherwise it asks
     * for the permission with request code 1, the same code the sign-in tap uses, and returns
     * false before the user answers.
     */
    public  boolean isPhoneStateGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (getApplicationContext().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED)
            {
                Log.v("Ph State Permission: ","Permission is granted");
                return true;
            }
            else
            {
                Log.v("Ph State Permission: ","Permission is revoked");
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.READ_PHONE_STATE},1);
                return false;
            }
        }
        return true;
    }

    public  void signInWithGoogle()
    {
        // The intent opens the Google account picker through the client built in onCreate; the
        // answer comes back in onActivityResult under REQ_CODE.
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(intent,REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A failed or cancelled sign-in leaves googleID unchanged and shows nothing.
            if (result.isSuccess())
            {
                GoogleSignInAccount account = result.getSignInAccount();
                googleID = account.getId();
                LoginGoogle();
            }
        }
    }
}
