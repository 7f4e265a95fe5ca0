/*
 * Binds topic maps to rows of the questionrecycler layout, each showing a topic name and a
 * question count with a fixed list icon. The constructor keeps the caller's list by reference, and
 * getCount and getView read it on each call.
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

public class PracticeQuestionAdapter extends BaseAdapter {

    ViewHolder holder;
    LayoutInflater inflater;
    List<HashMap<String, String>> dataCollection;
    Activity activity;


    /**
     * Sets no fields; rows need the inflater and list that the two-argument constructor provides.
     */
    public PracticeQuestionAdapter(){

    }

    public PracticeQuestionAdapter(
            Activity activity,
            List<HashMap<String, String>> dataCollection) {
        this.activity = activity;
        this.dataCollection = dataCollection;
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

        // Uses the position as the id, so ids shift when rows are inserted or removed before an
        // item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.questionrecycler, null);
            holder = new ViewHolder();

            holder.secName = (TextView) convertView.findViewById(R.id.qdt);
            holder.question = (TextView) convertView.findViewById(R.id.qqn1);
            holder.topic = (TextView) convertView.findViewById(R.id.inc1);
            // Hidden once, at inflation; recycled views come from this adapter's own rows, so they
            // stay hidden.
            holder.question.setVisibility(View.GONE);
            holder.imageView = (ImageView) convertView.findViewById(R.id.qimage);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.secName.setText(dataCollection.get(position).get("topic_name"));
        // The count string is appended as given: total_questions 12 shows 12 Question, and a
        // missing key shows null Question.
        holder.topic.setText(dataCollection.get(position).get("total_questions")+" Question");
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
