/*
 * Feeds article rows to a list: each map supplies an image URL, title, date, topic, summary, type
 * and numeric article id, and tapping a row's card opens the article detail screen with that id
 * and type. Data arrives through updateData, apendData and clearData after construction. Only
 * clearData refreshes the list itself, so callers of the other two must call notifyDataSetChanged.
 * The constructor also obtains a database from DatabaseHelper, which only the private read-status
 * query uses.
 */
package com.dravaza.csat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravaza.csat.R;
import com.dravaza.csat.activities.CAArticleDetails;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CAAdapter extends BaseAdapter {

    ViewHolder holder;
    LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 before any data is supplied.
     */
    List<HashMap<String, String>> dataCollection=new ArrayList<>();
    Activity activity;
    SQLiteDatabase database;

    public CAAdapter(){

    }
    public CAAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        database= DatabaseHelper.getInstance(activity);

    }

    /**
     * Keeps the caller's list by reference, so later apendData calls add into that same list.
     */
    public void updateData(List<HashMap<String, String>> data) {
        this.dataCollection = data;

    }

    public void clearData() {
        dataCollection = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Adds to whatever list is current: either this adapter's own list or the one last passed to
     * updateData.
     */
    public void apendData(List<HashMap<String, String>> newArticles) {
        dataCollection.addAll(newArticles);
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
            convertView = inflater.inflate(R.layout.articlesrecycler, null);
            holder = new ViewHolder();
            holder.cardview=(CardView)convertView.findViewById(R.id.cardview);

            holder.ca_image = (ImageView) convertView.findViewById(R.id.ca_image);
            holder.ca_title = (TextView) convertView.findViewById(R.id.ca_title);
            holder.ca_date_and_category=(TextView)convertView.findViewById(R.id.ca_date_and_category);
            holder.ca_short_sumary=(TextView)convertView.findViewById(R.id.ca_short_sumary);


            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        String img_url = dataCollection.get(position).get("image_url");
        // Load the thumbnail copy of the image when the URL points to the S3 bucket
        try {
            // For example, a URL ending in amazonaws.com/a/b.jpg splits so that arr[1] is a/b.jpg,
            // which is appended to the thumbnail host. A URL without that marker yields one
            // element, so arr[1] throws and the catch keeps the original URL; a null URL is
            // handled the same way.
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
                .into(holder.ca_image);
        holder.ca_title.setText(dataCollection.get(position).get("title"));

        String date=dataCollection.get(position).get("date");


        try {
            // Reformats the stored timestamp into day, short month and year; if parsing fails or
            // the date is null, the raw string is shown unchanged.
            long time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(date).getTime();


            date = new SimpleDateFormat("dd MMM yyyy").format(time);
        }catch(Exception e){

        }
        holder.ca_date_and_category.setText(date+" "+dataCollection.get(position).get("topic_name"));




        holder.ca_short_sumary.setText(dataCollection.get(position).get("short_summary"));
         String type=dataCollection.get(position).get("type");

        // Parsed while binding, so every row needs a numeric article_id; parseInt throws
        // otherwise.
        final int  article_id= Integer.parseInt(dataCollection.get(position).get("article_id"));

        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity, CAArticleDetails.class);
                intent.putExtra("article_id",article_id);
                intent.putExtra("type",type);
                activity.startActivity(intent);

            }
        });



        return convertView;
    }

    /**
     * Looks up is_read for this id and type. The loop keeps the value from the last matching row,
     * and no match returns false. The type is bound as a query argument, while the id, an int, is
     * concatenated into the SQL.
     */
    private Boolean check_id_read(int article_id,String article_type) {
        Boolean is_read=false;

        String sql;

        sql = "Select " +"is_read"+
                " from " + "article_list_table"+" where article_type" + " = ?"+" and "+"article_id"+ " = " + article_id;

        Cursor cursor = database.rawQuery(sql,new String[]{article_type});

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                if(cursor.getInt(0)==0){
                    is_read=false;
                }else{
                    is_read=true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();


        return is_read;
    }


    static class ViewHolder {
        TextView ca_title;
        ImageView ca_image,iv_favourite;

        TextView ca_date_and_category;
        CardView cardview;
        TextView ca_short_sumary;





    }
}
