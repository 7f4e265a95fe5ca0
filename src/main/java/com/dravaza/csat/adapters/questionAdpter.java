/*
 * List adapter that turns each map in dataCollection into one row showing a formatted date, a word
 * count and a view count. getView reuses recycled rows through a ViewHolder kept in each row's
 * tag.
 */
package com.dravaza.csat.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravaza.csat.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class questionAdpter extends BaseAdapter {
    List<HashMap<String, String>> dataCollection;
    LayoutInflater inflater;
    Activity activity;
    /**
     * Holder for the row currently being bound; it is reassigned on every getView call.
     */
    ViewHolder holder;

    public questionAdpter() {

    }

    public questionAdpter(Activity activity, List<HashMap<String, String>> dataCollection) {
        super();
        this.activity = activity;
        this.dataCollection = dataCollection;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    static class ViewHolder {
        TextView tv_date;
        TextView tv_month;
        TextView tv_total_words;
        TextView tv_total_views;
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
        // Inflate the list item
        if (convertView == null) {
            // A new row gets its text views looked up once and stored in the tag, so recycled rows
            // skip findViewById.
            convertView = inflater.inflate(R.layout.questionrecycler, null);
            holder = new ViewHolder();

            holder.tv_month = (TextView) convertView.findViewById(R.id.qdt);
            holder.tv_total_words = (TextView) convertView.findViewById(R.id.qqn1);
            holder.tv_total_views = (TextView) convertView.findViewById(R.id.inc1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // numeric_date must hold a whole number; it is treated as epoch milliseconds when
        // formatted below.
        Long date = Long.parseLong(dataCollection.get(position).get("numeric_date"));
        String words_id = dataCollection.get(position).get("words_id");

        int total_words = 0;

        // The word count is the number of semicolon-separated parts, so "4;9;12" gives 3. A null
        // words_id throws, which is caught and leaves 0.
        try {
            total_words = words_id.split(";").length;
        } catch (Exception ignored) {
        }

        // Day, abbreviated month name and four-digit year; month names follow the default locale.
        SimpleDateFormat date_format = new SimpleDateFormat("dd MMM yyyy");

        holder.tv_month.setText(date_format.format(date) + " Vocab Express");
        holder.tv_total_words.setText(total_words + " Words");
        // seen_by is shown as stored, so a missing key shows as "null Views".
        holder.tv_total_views.setText(dataCollection.get(position).get("seen_by") + " Views");

        return convertView;
    }

}
