/*
 * Shows daily quiz rows with a name, a question count and a block that depends on the status:
 * incomplete, completed or new_list. getView reuses rows through a ViewHolder tag. Because views
 * are recycled, each status branch sets the visibility of the score, accuracy and progress widgets
 * explicitly.
 */
package com.dravaza.csat.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravaza.csat.R;

import java.util.HashMap;
import java.util.List;

public class QuizeListAdapter extends BaseAdapter {

    ViewHolder holder;
    LayoutInflater inflater;
    ImageView thumb_image;
    List<HashMap<String, String>> dataCollection;

    public QuizeListAdapter(){

    }



    /**
     * Uses the activity only to fetch the inflater; no reference to it is kept.
     */
    public QuizeListAdapter(Activity activity, List<HashMap<String, String>> quizzes) {
        this.dataCollection = quizzes;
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
            convertView = inflater.inflate(R.layout.daily_quiz_list_row, null);
            holder = new ViewHolder();
            holder.tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.tv_total_questions = (TextView) convertView.findViewById(R.id.tv_total_questions);
            holder.tv_attampted_status = (TextView) convertView.findViewById(R.id.tv_attampted_status);
            holder.tv_last_score = (TextView) convertView.findViewById(R.id.tv_last_score);
            holder.tv_accuracy = (TextView) convertView.findViewById(R.id.tv_accuracy);
            holder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);
            holder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);


            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_topic.setText(dataCollection.get(position).get("name"));
        holder.tv_total_questions.setText("Question : "+dataCollection.get(position).get("total_questions"));
        // The three checks below are independent ifs. A value that matches none leaves the row's
        // previous status widgets in place, and a null status makes equals throw.
        String status=dataCollection.get(position).get("quiz_status");
        if(status.equals("incomplete")){
            holder.tv_attampted_status.setTextColor(Color.RED);
            holder.tv_attampted_status.setText("Incomplete");
            holder.tv_last_score.setText("Incomplete Quiz");
            // The text set just above is hidden together with the accuracy and progress widgets,
            // leaving only the red Incomplete label.
            holder.tv_last_score.setVisibility(View.GONE);
            holder.tv_accuracy.setVisibility(View.GONE);
            holder.pb_progress.setVisibility(View.GONE);
            holder.iv_left_icon.setBackgroundResource(R.drawable.test);

        }


       if(status.equals("completed")){
            holder.tv_attampted_status.setTextColor(Color.parseColor("#05700a"));
            holder.tv_last_score.setVisibility(View.VISIBLE);
            holder.tv_last_score.setText("Rank "+dataCollection.get(position).get("last_score"));
            holder.tv_accuracy.setVisibility(View.VISIBLE);
            holder.tv_accuracy.setText("Accuracy "+dataCollection.get(position).get("accuracy")+"%");
            holder.pb_progress.setVisibility(View.VISIBLE);
            // Must be an integer string; a decimal such as 85.5 makes valueOf throw.
            int accuracy=Integer.valueOf(dataCollection.get(position).get("accuracy"));
            // The accuracy percentage drives the bar directly; for example, 72 fills it to 72 of
            // its maximum.
            holder.pb_progress.setProgress(accuracy);

            // Strictly above 80: 81 shows Great Performance and 80 shows Completed; both branches
            // use the same icon.
            if(accuracy>80){
                holder.iv_left_icon.setBackgroundResource(R.drawable.test);
                holder.tv_attampted_status.setText("Great Performance");

            }else
            {
                holder.tv_attampted_status.setText("Completed");
                holder.iv_left_icon.setBackgroundResource(R.drawable.test);
            }

       }
        // Hides the score widgets and replaces the status with a blue Download label; the icon is
        // not set in this branch.
        if(status.equals("new_list")){

            holder.tv_last_score.setVisibility(View.GONE);
            holder.tv_accuracy.setVisibility(View.GONE);
            holder.pb_progress.setVisibility(View.GONE);
            holder.tv_attampted_status.setTextColor(Color.BLUE);
            holder.tv_attampted_status.setText("Download");
        }






        return convertView;
    }
    /**
     * Holds each row's widget lookups, stored as the view's tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView tv_topic;
        TextView tv_total_questions;

        TextView tv_attampted_status;
        TextView tv_last_score;


        TextView tv_accuracy;
        ProgressBar pb_progress;
        ImageView iv_left_icon;

    }
}
