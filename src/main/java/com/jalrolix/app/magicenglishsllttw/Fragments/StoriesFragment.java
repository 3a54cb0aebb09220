/*
 * Lists the videos in one section of a learning kit and opens the video player when a row is
 * tapped. The child, parent and kit IDs come from the hosting activity's intent in onCreate and
 * are sent with each request. onResume empties the shared item list, shows a progress dialog and
 * calls GetStories, whose completion callback parses the "1" entry of the response's data object
 * into StoriesItem rows and attaches a new adapter. A tap sends a view record through UploadStats
 * and starts DashVideoPlayer at once, without waiting for that request. updateStatus sends a
 * status first and, on HTTP 200, records the view and opens the row at position from its callback.
 */
package com.jalrolix.app.magicenglishsllttw.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrolix.app.magicenglishsllttw.Activities.DashVideoPlayer;
import com.jalrolix.app.magicenglishsllttw.Adapters.StoriesListAdapter;
import com.jalrolix.app.magicenglishsllttw.Items.StoriesItem;
import com.jalrolix.app.magicenglishsllttw.R;
import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;

import java.util.ArrayList;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class StoriesFragment extends Fragment {
    /**
     * Read once in onCreate with getStringExtra, so each is null when the launching intent lacks
     * that extra; every request below sends all three.
     */
    private String childID, parentID, kitID;
    /**
     * Holds the last body parsed by GetStories; the loop re-reads its nested objects from here on
     * each pass.
     */
    private JSONObject data;
    private String kitInfoURL = APIStrings.GET_LEARNING_KIT_INFO;
    private String learningKitStats = APIStrings.LEARNING_KIT_STATS;
    /**
     * Row index used by updateStatus's completion callback; it starts at 0 until a row is tapped.
     */
    private int position = 0;
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * The adapter built in GetStories wraps this same list object, so clearing or adding here
     * changes what the list shows once the adapter is notified.
     */
    private ArrayList<StoriesItem> item = new ArrayList<>();

    public StoriesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The IDs come from the hosting activity's intent, so this fragment depends on how that
        // activity was launched.
        Intent getData = getActivity().getIntent();
        childID = getData.getStringExtra("childID");
        parentID = getData.getStringExtra("parentID");
        kitID = getData.getStringExtra("kitID");


    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before reloading so that returning to this screen does not duplicate rows. The
        // list's adapter shows this same list, so it is told of the change.
        item.clear();
        // The cast holds because GetStories is the only code here that sets this list's adapter.
        if (listView.getAdapter() != null) ((StoriesListAdapter) listView.getAdapter()).notifyDataSetChanged();
        // Replaces the dialog made in onCreateView with a new one on each resume.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Getting Awesome Content..");
        progressDialog.show();
        // GetStories appends to item from its callback, after the clear above.
        GetStories();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_stories, container, false);
        listView = convertView.findViewById(R.id.storiesListView);
        // onResume assigns a new dialog before any request starts, replacing this one.
        progressDialog = new ProgressDialog(getContext());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The view record is sent without waiting for its result, and the player opens in
                // the same tap; the row index equals the item index because the adapter shows item
                // in order.
                UploadStats(item.get(i).getVideoID());
                Intent playVideo = new Intent(getContext(), DashVideoPlayer.class);
                playVideo.putExtra("videoID", item.get(i).getVideoID());
                playVideo.putExtra("childID", childID);
                playVideo.putExtra("parentID", parentID);
                playVideo.putExtra("kitID", kitID);
                startActivity(playVideo);
                // Stored for the completion callback of updateStatus, which reads the row from
                // this field.
                position = i;
            }
        });

        return convertView;
    }

    /**
     * Sends Status "2" for the video. On HTTP 200 it records a view and opens DashVideoPlayer for
     * the row at position.
     */
    public void updateStatus(final String videoID){

        try {
            // The child ID goes under the name KidID here, while the other two requests name it
            // ChildID.
            new MultipartUploadRequest(getContext(), APIStrings.UPDATE_STATUS)
                    .addParameter("Status","2")
                    .addParameter("VideoID",videoID)
                    .addParameter("ParentID",parentID)
                    .addParameter("KidID", childID)
                    .addParameter("KitID", kitID)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key","12345")
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                            // Reuses the dialog from onResume and only changes its text while the
                            // upload reports progress.
                            progressDialog.setMessage("Please wait....");
                            progressDialog.show();
                        }
                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                            progressDialog.dismiss();
                            // Takes the text between error":" and the closing "}; for a body
                            // {"error":"Bad kit"}, the split gives the second part Bad kit"}, and
                            // the replace leaves Bad kit.
                            Toast.makeText(context, serverResponse.getBodyAsString().split("error\":\"")[1].replace("\"}",""), Toast.LENGTH_SHORT).show();
                            Log.e("ser", serverResponse.getBodyAsString());
                        }
                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                            // On 200 the video is chosen through position, not the videoID
                            // parameter; any other code shows the generic toast.
                            if (serverResponse.getHttpCode() == 200){
                                UploadStats(item.get(position).getVideoID());
                                Intent playVideo = new Intent(getContext(), DashVideoPlayer.class);
                                playVideo.putExtra("videoID", item.get(position).getVideoID());
                                playVideo.putExtra("childID", childID);
                                playVideo.putExtra("parentID", parentID);
                                playVideo.putExtra("kitID", kitID);
                                startActivity(playVideo);
                            }
                            else{
                                Toast.makeText(context, "Something went wrong..", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                            progressDialog.dismiss();
                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception exc) {
            // Catches failures while the request is being built or started; later failures arrive
            // in onError.
            Toast.makeText(getContext(), "Something went wrong..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records a view for the video with CategoryType "1"; success and cancellation do nothing, so
     * only a failure is visible.
     */
    public void UploadStats(String VideoID){

        try {
            new MultipartUploadRequest(getContext(), learningKitStats)
                    .addParameter("ChildID",childID)
                    .addParameter("ParentID",parentID)
                    .addParameter("CategoryType","1")
                    .addParameter("VideoID",VideoID)
                    .addParameter("KitID",kitID)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key","12345")
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }
                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                            // Closes the shared dialog even though this request never shows it.
                            progressDialog.dismiss();
                            // Uses its own message rather than the server's error text, so a
                            // failed view record reads differently from a failed load.
                            Toast.makeText(context, "Stats not sent to server..", Toast.LENGTH_SHORT).show();
                            if (serverResponse != null) Log.e("ser", serverResponse.getBodyAsString());
                        }
                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                        }
                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {

                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception exc) {
            Toast.makeText(getContext(), "Something went wrong..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the kit's content for this child and rebuilds the list from the response.
     */
    public void GetStories(){

        try {
            new MultipartUploadRequest(getContext(), kitInfoURL)
                    .addParameter("ChildID",childID)
                    .addParameter("ParentID",parentID)
                    .addParameter("KitID",kitID)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key","12345")
                    .setDelegate(new UploadStatusDelegate() {
                        // Does nothing on progress; the dialog shown in onResume stays up until
                        // onError or onCompleted.
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {

                        }
                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                            progressDialog.dismiss();
                            Toast.makeText(context, APIStrings.errorMessage(serverResponse, "Something went wrong.."), Toast.LENGTH_SHORT).show();
                            if (serverResponse != null) Log.e("ser", serverResponse.getBodyAsString());
                        }
                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                            // The loading dialog closes on every outcome.
                            progressDialog.dismiss();
                            if (serverResponse.getHttpCode() == 200){
                                try {
                                    data = new JSONObject(serverResponse.getBodyAsString());
                                    // KitDetails under "1" is expected to hold objects keyed "1"
                                    // to "n"; with keys "1" and "2", length is 2 and the loop
                                    // reads both.
                                    int length = data.getJSONObject("data").getJSONObject("1").getJSONObject("KitDetails").length();

                                    // Starts at 1 to match the numeric string keys; a missing key
                                    // throws JSONException, which leaves the rows added so far in
                                    // item without setting an adapter.
                                    for (int i = 1; i <=length; i++){
                                        String prodImg = data.getJSONObject("data").getJSONObject("1").getJSONObject("KitDetails").getJSONObject(i+"").getString("ProductImg");
                                        String videoID = data.getJSONObject("data").getJSONObject("1").getJSONObject("KitDetails").getJSONObject(i+"").getString("VideoID");
                                        String topicName = data.getJSONObject("data").getJSONObject("1").getJSONObject("KitDetails").getJSONObject(i+"").getString("TopicName");
                                        String views = data.getJSONObject("data").getJSONObject("1").getJSONObject("KitDetails").getJSONObject(i+"").getString("NoOfView");
                                        String lastSeen = data.getJSONObject("data").getJSONObject("1").getJSONObject("KitDetails").getJSONObject(i+"").getString("LastSeen");
                                        // StoriesItem takes topic name before video ID, unlike the
                                        // order the fields are read above.
                                        item.add(new StoriesItem(prodImg, topicName, videoID, views, lastSeen));
                                    }
                                    // A new adapter is created on each load, wrapping the same
                                    // item list.
                                    StoriesListAdapter adapter = new StoriesListAdapter(item, getActivity());
                                    listView.setAdapter(adapter);
                                } catch (JSONException e) {
                                    // A parse failure is only logged, with no toast, so the screen
                                    // keeps whatever list it already showed.
                                    e.printStackTrace();
                                }
                            }
                            else{
                                Toast.makeText(context, "Something went wrong..", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {

                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception exc) {
            Toast.makeText(getContext(), "Something went wrong..", Toast.LENGTH_SHORT).show();
        }
    }

}
