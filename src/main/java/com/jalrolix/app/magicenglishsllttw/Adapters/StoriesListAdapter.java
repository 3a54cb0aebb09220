/*
 * Renders each StoriesItem as a list row with the story name, a "Last seen" line, a "Views" count
 * and an image loaded with Picasso. getView inflates stories_item only when no recycled row is
 * passed in. It caches the four child views in a ViewHolder stored as the row's tag, then sets the
 * text and image on every call, so reused rows never keep an earlier story's values.
 */
package com.jalrolix.app.magicenglishsllttw.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.app.magicenglishsllttw.Items.ChildItems;
import com.jalrolix.app.magicenglishsllttw.Items.StoriesItem;
import com.jalrolix.app.magicenglishsllttw.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoriesListAdapter extends ArrayAdapter<StoriesItem> implements View.OnClickListener
{

    private ArrayList<StoriesItem> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView storyName;
        TextView lastSeen;
        TextView views;
        ImageView storyImage;

    }

    public StoriesListAdapter(ArrayList<StoriesItem> data, Context context)
    {
        super(context, R.layout.stories_item, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public void onClick(View v)
    {

        int position=(Integer) v.getTag();
        Object object= getItem(position);
        ChildItems childItems =(ChildItems)object;



    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        StoriesItem dataModel = getItem(position);

        // Only the three text views of newly inflated rows get this typeface; recycled rows keep
        // the typeface they were given at inflation.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/andika.ttf");

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.stories_item, parent, false);
            viewHolder.storyName = convertView.findViewById(R.id.storyName);
            viewHolder.lastSeen = convertView.findViewById(R.id.lastSeen);
            viewHolder.views = convertView.findViewById(R.id.views);
            viewHolder.storyImage = convertView.findViewById(R.id.storyImage);

            viewHolder.storyName.setTypeface(tf);
            viewHolder.lastSeen.setTypeface(tf);
            viewHolder.views.setTypeface(tf);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // getStoryName must not return null. Each "null" substring becomes "-", so a name stored
        // as "null" shows as "-".
        viewHolder.storyName.setText(dataModel.getStoryName().replace("null","-"));

        // getLastSeen must not be null, since equals is called on it. A non-empty value is shown
        // as it is after the "Last seen : " prefix.
        if(dataModel.getLastSeen().equals(""))
        {
            viewHolder.lastSeen.setText("Last seen : " + dataModel.getLastSeen().replace("","-"));
        }
        else
        {
            viewHolder.lastSeen.setText("Last seen : " + dataModel.getLastSeen());
        }

        // Any "null" text in the count becomes "0", so a count stored as "null" reads "Views : 0".
        viewHolder.views.setText("Views : " + dataModel.getViews().replace("null","0"));


        // Picasso cancels any earlier load into this ImageView, so a recycled row shows only the
        // current story's image.
        Picasso.with(getContext()).load(dataModel.getStoryImgURL()).into(((ImageView) convertView.findViewById(R.id.storyImage)));

        // Return the completed view to render on screen
        return convertView;
    }
}
