/*
 * Renders each ChildItems entry as a yellow list row showing the child's name, school and an icon
 * loaded with Picasso. getView inflates child_list_item only when no recycled row is passed in,
 * and caches the child views in a ViewHolder stored as the row's tag. It then fills the row on
 * every call. The list passed to the constructor is the adapter's backing data.
 */
package com.jalrolix.app.magicenglishsllttw.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.app.magicenglishsllttw.Items.ChildItems;
import com.jalrolix.app.magicenglishsllttw.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChildListAdapter extends ArrayAdapter<ChildItems> implements View.OnClickListener
{

    private ArrayList<ChildItems> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView childName;
        TextView childSchoolName;
        ImageView childIcon;

    }

    public ChildListAdapter(ArrayList<ChildItems> data, Context context)
    {
        super(context, R.layout.child_list_item, data);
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
        ChildItems dataModel = getItem(position);

        // Only newly inflated rows apply this typeface; a recycled row already carries it from
        // when it was inflated.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/andika.ttf");

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.child_list_item, parent, false);
            viewHolder.childName = convertView.findViewById(R.id.childName);
            viewHolder.childSchoolName = convertView.findViewById(R.id.schoolName);
            viewHolder.childIcon = convertView.findViewById(R.id.childIcon);

            viewHolder.childName.setTypeface(tf);
            viewHolder.childSchoolName.setTypeface(tf);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // getChildName must not return null. Each "null" substring is replaced by "-", so a name
        // stored as "null" shows as "-".
        viewHolder.childName.setText(dataModel.getChildName().replace("null","-"));

        // The background is set on every bind, so recycled rows turn yellow as well.
        convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.yellow));
        // The image view is looked up again here, although the holder already keeps it as
        // childIcon.
        Picasso.with(getContext()).load(dataModel.getProductImgURL()).into(((ImageView) convertView.findViewById(R.id.childIcon)));

        // School text follows the same "null" to "-" rule as the name.
        viewHolder.childSchoolName.setText(dataModel.getChildSchool().replace("null","-"));


        // Return the completed view to render on screen
        return convertView;
    }
}
