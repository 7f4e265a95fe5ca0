/*
 * Binds a list of string maps to rows of the questionrecycler layout, one row per map, each
 * showing a topic name and an article count with a fixed list icon. The two-argument constructor
 * keeps the caller's list by reference and fetches the layout inflater. getCount and getView read
 * that same list on every call, so it must be set before the adapter is attached.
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

public class ApptitudeAdapter extends BaseAdapter {

    ViewHolder holder;
    LayoutInflater inflater;
    List<HashMap<String, String>> dataCollection;
    Activity activity;

    /**
     * Sets no fields; only the two-argument constructor prepares the inflater and data that
     * getCount and getView read.
     */
    public ApptitudeAdapter(){

    }
    public ApptitudeAdapter(
            Activity activity,
            List<HashMap<String, String>> data) {
        this.activity = activity;
        this.dataCollection = data;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.questionrecycler, null);
            holder = new ViewHolder();

            holder.secName = (TextView) convertView.findViewById(R.id.qdt);
            holder.question = (TextView) convertView.findViewById(R.id.qqn1);
            holder.topic = (TextView) convertView.findViewById(R.id.inc1);
            // The question line is hidden once, at inflation; every view this adapter creates
            // starts hidden, so recycled views stay hidden without resetting it on each bind.
            holder.question.setVisibility(View.GONE);
            holder.imageView = (ImageView) convertView.findViewById(R.id.qimage);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.secName.setText(dataCollection.get(position).get("topic_name"));
        holder.topic.setText("Topics "+dataCollection.get(position).get("total_articles"));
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
