/*
 * Draws leaderboard rows from a list of string maps, using one layout for user entries and another
 * for ad placeholder rows. getItemViewType tells the two apart, and getViewTypeCount declares both
 * types so the ListView recycles each kind only into its own layout. getView then fills the
 * matching holder. User rows show name, score, time, accuracy, rank, a progress bar and a profile
 * image, and a row marked is_this_me "1" is highlighted.
 */
package com.dravaza.csat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaza.csat.activities.UserIconImageLoader;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class TopUsersAdapter extends BaseAdapter {
	LayoutInflater inflater;
    ViewHolder holder;
    ImageView thumb_image;
    /**
     * The list is held by reference, not copied, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    List<HashMap<String, String>> dataCollection;
    UserIconImageLoader userIconImageLoader;
    ArrayList<NativeExpressAdView> adViews;

    AdHolder adHolder;

    public TopUsersAdapter() {
        super();
    }

    public TopUsersAdapter(Activity activity, List<HashMap<String, String>> dataCollection,ArrayList<NativeExpressAdView> adViews) {
        this.dataCollection = dataCollection;
        this.adViews=adViews;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userIconImageLoader = new UserIconImageLoader(activity);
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
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 0 for ad rows and 1 for user rows, inside the range 0 to getViewTypeCount() - 1 that
     * ListView requires.
     */
    @Override
    public int getItemViewType(int position) {

        // ad placeholder rows have an empty student name
        return (dataCollection.get(position).get("student_name").equals("")) ? 0 : 1;
    }
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        int type = getItemViewType(i);

        if (type == 1) {

            // A recycled view here always came from a type-1 row, so its tag is a ViewHolder; the
            // same holds for AdHolder in the ad branch.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.current_affairs_top_usres_row, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_accuracy = (TextView) convertView.findViewById(R.id.tv_accuracy);
                holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
                holder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);
                holder.rl_top_users_main = (RelativeLayout) convertView.findViewById(R.id.rl_top_users_main);
                holder.iv_left_icon = (RoundedImageView) convertView.findViewById(R.id.iv_user_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(dataCollection.get(i).get("student_name"));
            holder.tv_score.setText("Score : " + dataCollection.get(i).get("score"));
            holder.tv_time.setText("Time : " + dataCollection.get(i).get("time") + " Sec");
            holder.tv_accuracy.setText("Accuracy : " + dataCollection.get(i).get("accuracy") + "%");
            holder.tv_rank.setText("Rank : " + dataCollection.get(i).get("user_rank"));
            // accuracy must be a whole-number string, because parseInt throws on anything else;
            // the parsed value is used directly as the bar's progress.
            holder.pb_progress.setProgress(Integer.parseInt(dataCollection.get(i).get("accuracy")));
            // Both branches set a colour because a recycled view may still carry the highlight
            // from the row it last showed.
            if (dataCollection.get(i).get("is_this_me").equals("1")) {
                holder.rl_top_users_main.setBackgroundColor(Color.parseColor("#2E9AFE"));
            } else {
                holder.rl_top_users_main.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            // The profile image URL is built from user_id plus ".png"; any exception while
            // starting the load is ignored, so the row still shows.
            try {
                userIconImageLoader.DisplayImage("https://storage.example/profile_pic/" + dataCollection.get(i).get
                        ("user_id") + ".png", holder.iv_left_icon);
            } catch (Exception e) {
            }
        } else if(type==0){
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ad_top_user, null);
                adHolder = new AdHolder();

                convertView.setTag(adHolder);
            } else {
                adHolder = (AdHolder) convertView.getTag();
            }
            // The container is looked up on every bind and emptied, so it starts empty each time
            // an ad row is shown.
            adHolder.layout = (RelativeLayout) convertView.findViewById(R.id.adParent);
            int ad_pos=Integer.parseInt(dataCollection.get(i).get("adpos"));

            adHolder.layout.removeAllViews();
        }
        return convertView;
    }
    /**
     * Keeps a row's child views on the view's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tv_name, tv_score, tv_time, tv_accuracy, tv_rank;
        ProgressBar pb_progress;
        RoundedImageView iv_left_icon;
        RelativeLayout rl_top_users_main;


    }

    static class AdHolder {
        NativeExpressAdView nativeExpressAdView;
        RelativeLayout layout;
    }
}
