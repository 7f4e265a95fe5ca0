/*
 * Supplies grid cards to a RecyclerView from a list of article maps, each giving a title, date,
 * image URL and article id. onCreateViewHolder inflates a grid_item view, and the ViewHolder looks
 * up its widgets once. onBindViewHolder then fills them for a position and sets a card click that
 * opens the article detail screen with type news_and_jobs. The list passed to the constructor
 * replaces the empty default and is read by reference.
 */
package com.dravaza.csat.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravaza.csat.R;
import com.dravaza.csat.activities.CAArticleDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.ViewHolder>  {
    List<HashMap<String, String>> dataCollection=new ArrayList<>();
    Activity activity;

    public JobAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {

        this.dataCollection = data;
        this.activity=activity;
    }

    /**
     * Caches the four widget lookups so binding makes no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public ImageView imgThumbnail;
        public TextView date;
        CardView cardView;
        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_species);
            date=(TextView)itemView.findViewById(R.id.date2);
            cardView=(CardView)itemView.findViewById(R.id.crdview);
        }
    }

    @Override
    public JobAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching takes layout params from the parent and
        // lets the RecyclerView add the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JobAdapter.ViewHolder holder, final int position) {

        holder.tvTitle.setText(dataCollection.get(position).get("title"));
        String date=dataCollection.get(position).get("date");


        try {
            // A parse failure or a null date leaves the raw string on screen.
            long time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(date).getTime();


            date = new SimpleDateFormat("dd MMM yyyy").format(time);
        }catch(Exception e){

        }
        holder.date.setText(date);
        String  img_url= dataCollection.get(position).get("image_url");
        // Load the thumbnail copy of the image when the URL points to the S3 bucket
        try {
            // The path after amazonaws.com/ is moved onto the thumbnail host. A URL without that
            // marker makes arr[1] throw, and a null URL makes split throw, so either one is loaded
            // as given.
            String[] arr = img_url.split("amazonaws.com/");
            img_url = "https://mguy-img-thumb.s3.amazonaws.com/" + arr[1];
        }catch(Exception e){
        }
        Glide.with(activity)
                .load(img_url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.defaultimage)
                .error(R.drawable.defaultimage)
                .fitCenter()
                .into(holder.imgThumbnail);
        final String articleid=dataCollection.get(position).get("article_id");
         Log.e("articleid",articleid);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is parsed only on click, inside this try, so a missing or non-numeric id
                // makes the tap do nothing instead of failing the bind.
                try{
                Intent intent=new Intent (activity,CAArticleDetails.class);
                intent.putExtra("article_id",Integer.parseInt(articleid));
                intent.putExtra("type","news_and_jobs");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                }catch(Exception e){

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataCollection.size();
    }
}
