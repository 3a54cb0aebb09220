/*
 * Binds LearningKitItem objects to grid cells, one per kit. Each cell shows the kit name in the
 * Andika font from the app's assets and the image Picasso fetches from the kit's URL. A ViewHolder
 * kept in each view's tag lets recycled cells skip the view lookups.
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

import com.jalrolix.app.magicenglishsllttw.Items.LearningKitItem;
import com.jalrolix.app.magicenglishsllttw.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid adapter for learning kits. Each cell shows the kit's name and an image loaded with Picasso.
 */
public class KitListAdapter extends ArrayAdapter<LearningKitItem>
{

    // View lookup cache
    private static class ViewHolder {
        TextView kitName;
        ImageView kitImage;
    }

    public KitListAdapter(ArrayList<LearningKitItem> data, Context context)
    {
        super(context, R.layout.kit_list_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LearningKitItem dataModel = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag

        // Only a newly inflated cell has its views looked up and its font set; a recycled cell
        // already carries both through its tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.kit_list_item, parent, false);
            viewHolder.kitName = convertView.findViewById(R.id.kitName);
            viewHolder.kitImage = convertView.findViewById(R.id.kitImage);

            // The typeface is loaded from assets once per inflated cell, not on every bind.
            viewHolder.kitName.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/andika.ttf"));
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.kitName.setText(dataModel.getKitName());
        // Runs on every bind, recycled cells included, so Picasso swaps the earlier kit's image
        // request for this kit's.
        Picasso.with(getContext()).load(dataModel.getKitImg()).into(viewHolder.kitImage);

        // Return the completed view to render on screen
        return convertView;
    }
}
