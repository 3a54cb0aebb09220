/*
 * Shows one child's learning kits in a grid and lets the user open a kit or edit the child.
 * onCreate reads the parent, child and gender extras from the launching intent and fills the
 * header views. It then appends the ids to the kits endpoint and starts the GetLearningKits task.
 * That task opens a progress dialog, downloads and parses the kit list off the main thread into
 * kitItems, then on the main thread dismisses the dialog and binds kitItems to the grid through
 * KitListAdapter. A tap on a grid cell passes the child's details and the chosen kit's id to
 * MainActivity, while back and the home button lead to ParentHomeWithNavDrawer.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.app.magicenglishsllttw.Adapters.KitListAdapter;
import com.jalrolix.app.magicenglishsllttw.Items.LearningKitItem;
import com.jalrolix.app.magicenglishsllttw.R;
import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LearningKitsActivity extends AppCompatActivity
{
    private String childID;
    private  ImageView edit;
    private String childSex;
    private String parentID;
    private CircleImageView childImage;
    private TextView kidName;
    private TextView schoolName;
    private TextView toolbarTitle;
    /**
     * Filled by GetLearningKits.doInBackground and handed to the adapter in onPostExecute; grid
     * positions index into this same list, so a tap at position 2 opens the kit stored third here.
     */
    private ArrayList<LearningKitItem> kitItems = new ArrayList<>();
    private GridView kitList;
    private KitListAdapter kitListAdapter;
    private ImageButton back;
    /**
     * Starts as the endpoint prefix; onCreate appends the parent id, child id and product id, so
     * later reads see the full request URL.
     */
    private String getLearningKitsURL = APIStrings.GET_LEARNING_KITS;
    private String getProductId = APIStrings.APP_PRODUCTID;
    /**
     * Kept so onDestroy can reach its dialog and cancel it; it is assigned at the end of onCreate.
     */
    private GetLearningKits getLearningKits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_kits);

        // Declared final so the edit-button listener can read kidName and schoolName from the same
        // intent when it is clicked.
        final Intent data = getIntent();
        parentID = data.getStringExtra("parentID");
        childID = data.getStringExtra("childID");
        childSex = data.getStringExtra("gender");

        edit = findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen gets the same five values this screen was opened with, taking
                // name and school straight from the intent rather than from the text views.
                Intent editKid = new Intent(LearningKitsActivity.this,EditKidDetails.class);
                editKid.putExtra("parentID", parentID);
                editKid.putExtra("kidName",data.getStringExtra("kidName"));
                editKid.putExtra("childID",childID);
                editKid.putExtra("gender",childSex);
                editKid.putExtra("schoolName",data.getStringExtra("schoolName"));
                startActivity(editKid);
            }
        });

        kidName = findViewById(R.id.kidName);
        schoolName = findViewById(R.id.schoolName);
        toolbarTitle = findViewById(R.id.toolbar_title);
        childImage = findViewById(R.id.kidImage);
        back = findViewById(R.id.back);

        // Only the exact string "1" selects the boy picture; any other value, such as "0" or "2",
        // shows the girl picture.
        if (childSex.equals("1"))
        {
            childImage.setImageResource(R.drawable.boy);
        }
        else
        {
            childImage.setImageResource(R.drawable.girl);
        }
        kidName.setText(data.getStringExtra("kidName"));
        schoolName.setText(data.getStringExtra("schoolName"));

        toolbarTitle.setText(data.getStringExtra("kidName"));

        // For example, with parent id 7, child id 3 and product id 2, the prefix gets
        // "7/cid/3/at/2" appended.
        getLearningKitsURL = getLearningKitsURL + parentID + "/cid/" + childID + "/at/" + getProductId;

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        kitList = findViewById(R.id.learningKitGridView);
        // When the adapter holds no items, including after a failed download or parse, the grid
        // hides and the view with id android.R.id.empty shows instead.
        kitList.setEmptyView(findViewById(android.R.id.empty));

        kitList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
             Intent kitHome = new Intent(LearningKitsActivity.this,MainActivity.class);

             // The kit screen receives the ids and gender as received here, the name and school as
             // shown in the header, and the tapped kit's id from kitItems at the same position.
             kitHome.putExtra("childID",childID.toString());
             kitHome.putExtra("parentID",parentID.toString());
             kitHome.putExtra("gender",childSex.toString());
             kitHome.putExtra("kidName",kidName.getText().toString());
             kitHome.putExtra("schoolName",schoolName.getText().toString());
             kitHome.putExtra("kitID",kitItems.get(position).getKitID());
             startActivity(kitHome);
             // This screen is finished, so back from the kit screen relies on MainActivity's own
             // handling, which starts the parent home screen.
             finish();

            }
        });

        getLearningKits = new GetLearningKits();
        // execute() passes no URLs; doInBackground reads getLearningKitsURL instead, which is
        // already complete because the URL was built earlier in onCreate.
        getLearningKits.execute();
    }

    /**
     * When the screen is destroyed while its kits still load (on a rotation, for example), the
     * dialog is closed and the load cancelled, so that nothing touches the gone window afterwards.
     */
    @Override
    protected void onDestroy()
    {
        // pDialog is set because execute() runs onPreExecute on the main thread before it returns;
        // dismissing a dialog that onPostExecute already closed has no effect.
        getLearningKits.pDialog.dismiss();
        getLearningKits.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home (up) button is handled like the back key; every other item goes to the
        // superclass, whose result is returned.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                flag = true;

                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onBackPressed()
    {

        // Back always starts the parent home screen with no extras and finishes this one, instead
        // of returning to whatever screen opened it.
        Intent ParentHome = new Intent(LearningKitsActivity.this,ParentHomeWithNavDrawer.class);
        startActivity(ParentHome);
        finish();
    }

    /**
     * doInBackground ignores its URL arguments and returns null; its output goes into the outer
     * kitItems list, which onPostExecute then binds to the grid.
     */
    public class GetLearningKits extends AsyncTask<URL,Void, ArrayList<String>>
    {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(LearningKitsActivity.this);
            pDialog.setMessage("Getting Learning Kits....");
            pDialog.setIndeterminate(false);
            // Cancelable lets the user close the dialog with back; that only closes the dialog and
            // leaves the download running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(URL... urls)
        {
            String jsonURL = getLearningKitsURL ;
            // Create URL object
            URL url = createUrl(jsonURL);

            // Perform HTTP request to the URL and receive a JSON response back
            String jsonResponse = "";
            try {
                // If the request fails, jsonResponse stays empty, so the JSONObject constructor
                // below throws and the catch logs it, leaving kitItems unchanged.
                jsonResponse = makeHttpRequest(url);
            } catch (IOException e) {
            }

            try {
                JSONObject baseJsonResponse = new JSONObject(jsonResponse);

                // The kits sit under data, then "1", then KitList, keyed "1", "2" and so on rather
                // than in an array, so the loop counts the keys and fetches each by number: with
                // three keys it reads "1", "2" and "3". If a key in that range is absent,
                // getJSONObject throws, the catch runs, and kits already added stay in the list.
                for (int i = 1; i <= baseJsonResponse.getJSONObject("data").getJSONObject("1").getJSONObject("KitList").length(); i++)
                {
                    String kitID = baseJsonResponse.getJSONObject("data").getJSONObject("1").getJSONObject("KitList").getJSONObject(""+i).get("KitID").toString();
                    String kitName = baseJsonResponse.getJSONObject("data").getJSONObject("1").getJSONObject("KitList").getJSONObject(""+i).get("KitName").toString();
                    String kitImg = baseJsonResponse.getJSONObject("data").getJSONObject("1").getJSONObject("KitList").getJSONObject(""+i).get("KitIMG").toString();
                    // The constructor takes name, id and image in that order, which differs from
                    // the order the fields are read above.
                    kitItems.add(new LearningKitItem(kitName,kitID,kitImg));
                }

                Log.d("ParentHomeActivity : ",baseJsonResponse.toString());
            } catch (JSONException e) {
                Log.e("ParentHomeActivity ; ", "Problem parsing the JSON results", e);
            }
            // Always null; onPostExecute ignores its argument.
            return null;
        }
        @Override
        protected void onPostExecute (ArrayList<String> result)
        {
            // Runs on the main thread, so the adapter can be set on the grid here; updateUI sees
            // whatever kitItems holds, whether full, partial or empty. After cancel(true) from
            // onDestroy, AsyncTask calls onCancelled instead of this method, so no views are
            // touched.
            pDialog.dismiss();
            updateUI();
        }

        // Helper methods for doInBackground

        /**
         * Returns new URL object from the given string URL
         */
        private URL createUrl(String stringUrl) {
            // On a malformed string the error is logged and null is returned.
            URL url = null;
            try {
                url = new URL(stringUrl);
            } catch (MalformedURLException exception) {
                Log.e("ParentHomeActivity : ", "Error with creating URL", exception);
                return null;
            }
            return url;
        }



        private void updateUI() {


            // A new adapter built around kitItems with the application context replaces any
            // earlier one on the grid.
            kitListAdapter = new KitListAdapter(kitItems,getApplicationContext());
            kitList.setAdapter(kitListAdapter);


        }

        /**
         * Make an HTTP request to the given URL and return a String as the response
         */
        private String makeHttpRequest(URL url) throws IOException {
            String jsonResponse = "";
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Both headers are fixed strings sent with every kits request.
                urlConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.addRequestProperty("x-api-key", "YOUR_API_KEY");
                // If reading stalls for 10 seconds or connecting takes more than 15, an
                // IOException is thrown and caught below, so the method returns the empty string.
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.connect();
                // getInputStream throws for HTTP error statuses of 400 and above, which likewise
                // ends in an empty string.
                inputStream = urlConnection.getInputStream();
                jsonResponse = readFromStream(inputStream);
            } catch (IOException e) {
            } finally {
                // The connection is released and the stream closed whether or not reading
                // succeeded; a failure in close() is the only IOException that leaves this method.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            return jsonResponse;
        }

        /**
         * Convert the {@link InputStream} into a String which contains the
         * whole JSON response from the server.
         */
        private String readFromStream(InputStream inputStream) throws IOException {
            StringBuilder output = new StringBuilder();
            if (inputStream != null) {
                // Bytes are decoded as UTF-8 regardless of the charset the server declares.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = reader.readLine();
                while (line != null) {
                    // readLine drops line breaks, so a body of the two lines "{" and "}" comes
                    // back as "{}"; JSON parsing does not need them.
                    output.append(line);
                    line = reader.readLine();
                }
            }
            return output.toString();
        }
    }
}
