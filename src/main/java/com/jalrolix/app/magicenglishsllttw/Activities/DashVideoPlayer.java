/*
 * Plays one video full screen inside a WebView by loading a web player page for the videoID extra,
 * and reports it as watched when the user leaves. onCreate stores the video, child, parent and kit
 * ids from the intent. onBackPressed calls updateStatus, which posts status 1 with those ids
 * through the upload service. It then opens MainActivity with the child, parent and kit ids and
 * finishes. The status callback shows a toast on failure and finishes on HTTP 200.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.jalrolix.app.magicenglishsllttw.R;
import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

public class DashVideoPlayer extends YouTubeBaseActivity {

    private YouTubePlayerView youTubeView;
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private WebView wView;
    private String videoID, childID, parentID, kitID;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes come before setContentView, because requestWindowFeature throws once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_dashplayer);
        wView = findViewById(R.id.webView);
        // Lets scripts on the loaded page run; WebView keeps JavaScript off by default.
        wView.getSettings().setJavaScriptEnabled(true);

        Intent data= getIntent();

        videoID = data.getStringExtra("videoID");
        childID = data.getStringExtra("childID");
        parentID = data.getStringExtra("parentID");
        kitID = data.getStringExtra("kitID");

        // The video id is appended as the last path segment, so a videoID of "42" loads
        // .../playvideo/42.
        wView.loadUrl("https://app.videoportal.example/mobiledashvideo/playvideo/"+videoID);
        // A plain WebViewClient keeps pages the view navigates to inside this WebView instead of
        // handing them to a browser app.
        wView.setWebViewClient(new WebViewClient());

    }

    @Override
    public void onBackPressed() {

        Intent data= getIntent();
        // Reports the video that was played as watched.
        updateStatus(data.getStringExtra("videoID"));

        // MainActivity gets the same child, parent and kit ids this screen was opened with, and
        // then this screen closes.
        Intent kitHome = new Intent(DashVideoPlayer.this,MainActivity.class);
        kitHome.putExtra("childID",data.getStringExtra("childID"));
        kitHome.putExtra("parentID",data.getStringExtra("parentID"));
        kitHome.putExtra("kitID",data.getStringExtra("kitID"));
        startActivity(kitHome);
        finish();
    }

    /**
     * Posts Status "1" with the given video id and the parent, kid and kit ids stored by onCreate,
     * so onCreate must have run first. The application context is used because this activity
     * finishes right after the call, while the upload service carries the request on.
     */
    public void updateStatus(final String videoID){
        try {
            new MultipartUploadRequest(getApplicationContext(), APIStrings.UPDATE_STATUS)
                    .addParameter("Status", "1")
                    .addParameter("VideoID", videoID)
                    .addParameter("ParentID", parentID)
                    .addParameter("KidID", childID)
                    .addParameter("KitID", kitID)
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

                            // serverResponse may be null here, so the body is logged only when
                            // present.
                            if (serverResponse != null) Log.e("ser",serverResponse.getBodyAsString());
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            if (serverResponse.getHttpCode()==200) {
                                // On success nothing is shown; the activity is only finished.
                                finish();
                            }else {
                                Toast.makeText(context,"Something went wrong..",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();

        } catch (Exception e) {
            // Reached when building or starting the request throws. onBackPressed still goes on to
            // open MainActivity afterwards.
            Toast.makeText(getApplicationContext(),"Something went wrong..",Toast.LENGTH_SHORT).show();
        }

    }
}
