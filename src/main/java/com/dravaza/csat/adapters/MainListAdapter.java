/*
 * Binds section maps to rows of the questionrecycler layout, showing a section name, a question
 * count, a topic count and a fixed list icon. The list from the constructor is kept by reference
 * and read on each getCount and getView call, so it must be set before the adapter is attached.
 */
package com.dravaza.csat.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaza.csat.R;

import java.util.HashMap;
import java.util.List;

public class MainListAdapter extends BaseAdapter {

    ViewHolder holder;
    LayoutInflater inflater;
    List<HashMap<String, String>> dataCollection;
    Activity activity;

    public MainListAdapter(){

    }
    public MainListAdapter(
            Activity activity,
            List<HashMap<String, String>> d) {
        this.activity = activity;
        this.dataCollection = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return dataCollection.size();

    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Rows are recycled through the tag: a new view is inflated only when convertView is null, and
     * its looked-up widgets are stored as a ViewHolder for later reuse.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.questionrecycler, null);
            holder = new ViewHolder();

            holder.secName = (TextView) convertView.findViewById(R.id.qdt);
            holder.question = (TextView) convertView.findViewById(R.id.qqn1);
            holder.topic = (TextView) convertView.findViewById(R.id.inc1);

            holder.imageView = (ImageView) convertView.findViewById(R.id.qimage);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.secName.setText(dataCollection.get(position).get("section_name"));
        // Unlike the other adapters here that use this layout, this one leaves the question line
        // visible and sets its text on every bind, so recycled rows are fully overwritten.
        holder.question.setText( dataCollection.get(position).get("total_questions") + " Questions");
        holder.topic.setText("Topics "+dataCollection.get(position).get("total_topics"));
        holder.imageView.setImageResource(R.drawable.list);




        return convertView;
    }





    static class ViewHolder {
        TextView secName;
        ImageView imageView;
        TextView question;
        TextView topic;


    }
}
