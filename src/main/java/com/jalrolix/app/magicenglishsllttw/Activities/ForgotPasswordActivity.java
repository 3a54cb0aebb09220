/*
 * Takes the e-mail ID the user typed and posts it as a form field to the forgot-password endpoint
 * through the upload service. The service runs the request in the background and reports back
 * through the delegate. A failed request shows the server's error text, or a generic message when
 * there is none, and leaves the user on this screen to try again. A completed one shows a
 * confirmation and returns to login through onBackPressed.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrolix.app.magicenglishsllttw.R;
import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

/**
 * Asks the server to mail a new password to the registered e-mail ID, then returns to login.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText emailId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        emailId = findViewById(R.id.emailID);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPassword();
            }
        });
    }

    /**
     * LoginActivity finished itself when it opened this screen, so Back opens it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void ForgotPassword() {
        try {
            // startUpload queues the request and returns at once, so nothing after it waits for
            // the reply; the typed text is sent as it is, even when empty, and the server decides
            // whether it is registered. setMaxRetries(2) lets a lost connection be retried before
            // onError fires.
            new MultipartUploadRequest(this, APIStrings.FORGOT_PASSWORD)
                    .addParameter("EmailId", emailId.getText().toString())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key", "YOUR_API_KEY")
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            // errorMessage pulls the text out of an {"error":"..."} reply. With no
                            // reply at all, as when offline, serverResponse is null and the
                            // fallback is shown, which is why the log line checks for null.
                            Toast.makeText(context, APIStrings.errorMessage(serverResponse, "Something went wrong.."), Toast.LENGTH_SHORT).show();
                            if (serverResponse != null) Log.e("ser", serverResponse.getBodyAsString());
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            Toast.makeText(context, "A new password has been sent to your mail id.", Toast.LENGTH_LONG).show();
                            // Success goes through the Back handling, so both paths start a fresh
                            // LoginActivity and finish this screen.
                            onBackPressed();
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception e) {
            // Only errors thrown while building or starting the request land here; failures of the
            // request itself arrive in onError.
            Toast.makeText(this, "Something went wrong..", Toast.LENGTH_SHORT).show();
        }
    }
}
