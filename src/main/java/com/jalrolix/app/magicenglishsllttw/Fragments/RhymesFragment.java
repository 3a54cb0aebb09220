/*
 * Lists the videos in one section of a learning kit and, when a row is tapped, reports a status to
 * the server before opening the video player. The child, parent and kit IDs come from the hosting
 * activity's intent in onCreate and are sent with all three requests. onResume empties the shared
 * item list, shows a progress dialog and calls GetStories, whose completion callback parses the
 * "2" entry of the response's data object into StoriesItem rows and attaches a new adapter. A tap
 * calls updateStatus and stores the row index in position; on HTTP 200 that request's callback
 * calls UploadStats and starts DashVideoPlayer for item.get(position).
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

public class RhymesFragment extends Fragment {
    /**
     * Read once in onCreate with getStringExtra, so each is null when the launching intent lacks
     * that extra; all three go into every request below.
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
     * Index of the tapped row, read later by updateStatus's completion callback to pick the video;
     * it starts at 0.
     */
    private int position = 0;
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * The adapter built in GetStories wraps this same list object, so clearing or adding here
     * changes what the list shows once the adapter is notified.
     */
    private ArrayList<StoriesItem> item = new ArrayList<>();

    public RhymesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The IDs come from the hosting activity's intent, not from fragment arguments, so this
        // fragment depends on how that activity was launched.
        Intent getData = getActivity().getIntent();
        childID = getData.getStringExtra("childID");
        parentID = getData.getStringExtra("parentID");
        kitID = getData.getStringExtra("kitID");

        // onResume assigns a fresh dialog on every resume, replacing this instance.
        progressDialog = new ProgressDialog(getContext());

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_stories, container, false);
        listView = convertView.findViewById(R.id.storiesListView);
        // Row positions match indexes into item because the adapter is built from item in order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The request runs asynchronously; position is set just after it starts, and the
                // callback reads it only when the server answers.
                updateStatus(item.get(i).getVideoID());
                position = i;
            }
        });

        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume. Clearing it first stops rows from the previous load
        // being appended twice, and the list's adapter, which shows this same list, is told of it.
        item.clear();
        // The cast holds because GetStories is the only code here that sets this list's adapter,
        // and it sets a StoriesListAdapter.
        if (listView.getAdapter() != null) ((StoriesListAdapter) listView.getAdapter()).notifyDataSetChanged();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Getting Awesome Content..");
        progressDialog.show();
        // GetStories appends to item in its callback, which is why the list was cleared above.
        GetStories();
    }

    /**
     * Sends Status "2" for the given video under this parent, child and kit. On HTTP 200 it
     * records a view and opens DashVideoPlayer for the row at position.
     */
    public void updateStatus(final String videoID){

        try {
            // The child ID is sent under the name KidID here, while the other two requests name it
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
                            // Reuses the dialog created in onResume and only changes its text
                            // while the upload reports progress.
                            progressDialog.setMessage("Please wait....");
                            progressDialog.show();
                        }
                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                            progressDialog.dismiss();
                            // An error body of the form {"error":"text"} shows only the text; for
                            // example {"error":"Kit expired"} shows "Kit expired".
                            Toast.makeText(context, APIStrings.errorMessage(serverResponse, "Something went wrong.."), Toast.LENGTH_SHORT).show();
                            if (serverResponse != null) Log.e("ser", serverResponse.getBodyAsString());
                        }
                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                            progressDialog.dismiss();
                            // Any code other than 200 ends with the generic toast, and the player
                            // does not open.
                            if (serverResponse.getHttpCode() == 200){
                                // The row comes from position rather than the videoID parameter;
                                // both name the same video when position still holds the tapped
                                // row.
                                UploadStats(item.get(position).getVideoID());
                                Intent playVideo = new Intent(getContext(), DashVideoPlayer.class);
                                playVideo.putExtra("videoID", item.get(position).getVideoID());
                                playVideo.putExtra("childID", childID);
                                playVideo.putExtra("parentID", parentID);
                                playVideo.putExtra("kitID", kitID);
                                // The player receives the same three IDs so it can send its own
                                // requests for this child and kit.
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
            // Catches failures while the request is being built or started; failures after the
            // upload starts arrive in onError instead.
            Toast.makeText(getContext(), "Something went wrong..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records a view for the video with CategoryType "1"; success and cancellation are silent, so
     * only a failure is visible to the user.
     */
    public void UploadStats(String VideoID){

        try {
            new MultipartUploadRequest(getContext(), learningKitStats)
                    .addParameter("ChildID",childID)
                    .addParameter("ParentID",parentID)
                    .addParameter("CategoryType","1")
                    .addParameter("KitID",kitID)
                    .addParameter("VideoID",VideoID)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("x-api-key","12345")
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }
                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                            // Closes the shared dialog even though this request never shows it, so
                            // a failure here also hides a dialog opened by another request.
                            progressDialog.dismiss();
                            Toast.makeText(context, APIStrings.errorMessage(serverResponse, "Something went wrong.."), Toast.LENGTH_SHORT).show();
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
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                            progressDialog.setMessage("Getting Awesome Content..");
                            progressDialog.show();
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
                                    // KitDetails is expected to hold objects keyed "1" to "n", so
                                    // its key count is the number of rows; for keys "1", "2" and
                                    // "3", length is 3 and the loop reads 1, 2 and 3.
                                    int length = data.getJSONObject("data").getJSONObject("2").getJSONObject("KitDetails").length();

                                    // Starts at 1 to match the numeric string keys; a missing key
                                    // throws JSONException, which leaves the rows added so far in
                                    // item without setting an adapter.
                                    for (int i = 1; i <=length; i++){
                                        String prodImg = data.getJSONObject("data").getJSONObject("2").getJSONObject("KitDetails").getJSONObject(i+"").getString("ProductImg");
                                        String videoID = data.getJSONObject("data").getJSONObject("2").getJSONObject("KitDetails").getJSONObject(i+"").getString("VideoID");
                                        String topicName = data.getJSONObject("data").getJSONObject("2").getJSONObject("KitDetails").getJSONObject(i+"").getString("TopicName");
                                        String views = data.getJSONObject("data").getJSONObject("2").getJSONObject("KitDetails").getJSONObject(i+"").getString("NoOfView");
                                        String lastSeen = data.getJSONObject("data").getJSONObject("2").getJSONObject("KitDetails").getJSONObject(i+"").getString("LastSeen");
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
