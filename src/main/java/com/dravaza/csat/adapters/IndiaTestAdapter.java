/*
 * Lists test entries, showing for each the slot 1 date, the quiz name and a countdown chosen by
 * comparing the current time with two slot times. The slot times arrive as strings of epoch
 * milliseconds and are formatted directly as dates. The list passed to the constructor is read on
 * every getCount and getView call.
 */
package com.dravaza.csat.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravaza.csat.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class IndiaTestAdapter extends BaseAdapter {

    ViewHolder holder;
    LayoutInflater inflater;
    List<HashMap<String, String>> dataCollection;
    Activity activity;
    /**
     * Sets no fields; only the two-argument constructor prepares the inflater and list.
     */
    public IndiaTestAdapter(){

    }
    public IndiaTestAdapter(
            Activity activity,
            List<HashMap<String, String>> tests) {
        this.activity = activity;
        this.dataCollection = tests;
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
    public View getView(final int position,  View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = inflater.inflate(R.layout.indiatestrecycler, null);
            holder = new ViewHolder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.slote1);
            holder.tv_days_left = (TextView) convertView.findViewById(R.id.slote2);
            holder.tv_status = (TextView) convertView.findViewById(R.id.testStrt);
            holder.tv_quiz_name = (TextView) convertView.findViewById(R.id.wvptext1);


            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both values must be numeric strings; parseLong throws on null or other text.
        Long slot_1_time =  Long.parseLong(dataCollection.get(position).get("slot_1_time"));
        Long slot_2_time =  Long.parseLong(dataCollection.get(position).get("slot_2_time"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        holder.tv_date.setText(simpleDateFormat.format(slot_1_time));
        holder.tv_quiz_name.setText(dataCollection.get(position).get("quiz_name"));
        // Computed on each bind, so a row's countdown reflects the time it was last drawn.
        Long today=System.currentTimeMillis();
        // Before slot 1: count down to the start; before slot 2: count down to the end
        if(slot_1_time>today){

            // Dividing by 86,400,000 ms per day truncates: 2.5 days ahead becomes 2 Days, and
            // anything under 24 hours becomes 0, which selects the about-to-start message below.
            holder.tv_days_left.setText(""+((int)((slot_1_time-today)/(1000*60*60*24)))+" Days");
            int days=(int)((slot_1_time-today)/(1000*60*60*24));
            if(days==0){
                holder.tv_status.setText("Test is about to start ");

            }else{
                holder.tv_status.setText("Test will start in");
            }


        }
        else if(slot_2_time>today){
            // Reached once slot 1 has passed. The same truncation applies, so less than a day
            // before slot 2 reads 0 Days and shows the about-to-end message.
            int days=(int)((slot_2_time-today)/(1000*60*60*24));
            holder.tv_days_left.setText(days+" Days");

            if(days==0){
                holder.tv_status.setText("Test is about to end ");

            }else{
                holder.tv_status.setText("Test will end in");
            }
        }
        else{
            // No day count once both slots have passed; cleared as the view may be recycled.
            holder.tv_days_left.setText("");
            holder.tv_status.setText("Test has endedd");
        }

        return convertView;
    }





    static class ViewHolder {
       TextView tv_date, tv_quiz_name,tv_days_left,tv_status;

    }
}
