/*
 * Shows one stored article, reading it first from the local article_list_table by id and type and
 * downloading it in the background when the stored full text is missing or very short.
 * GetDataFromDataBase and the download task both write into the same set of activity fields, and
 * display_parameters copies those fields into the views, so the fields must be filled before
 * display_parameters runs. A successful download inserts the article locally, or updates the
 * existing row when the insert throws. The is_screen_closed flag is set in onPause and cleared in
 * onResume, and keeps a finishing task from touching the views while the screen is paused.
 */
package com.dravaza.csat.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravaza.csat.R;
import com.dravaza.csat.apputils.DatabaseHelper;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class CAArticleDetails extends AppCompatActivity{
    ProgressBar p_progressbar;
    WebView feed_detail_description;
    ImageView news_image,feed_fav,author_image;
    JustifiedTextView news_title,news_shortsummary;
    TextView news_date,feed_category,news_source,news_writter;
    private SQLiteDatabase database;
    UserIconImageLoader userIconImageLoader;
    int feed_id = 0,font_size = 14;
    int is_favourite = 0;
    SharedPreferences sharepreference;
    /**
     * The string fields start empty, so if no row matches and the download fails, the views
     * receive empty text rather than null.
     */
    String feed_type = "",share_content = "",feed_title = "",feed_category_name = "",feed_image = "",date_full = "",short_summary = "",news_content = "",tags = "",tags_name = "",writer = "",writer_id ="",source = "";
    /**
     * Written in onResume and onPause and read in onPostExecute, all on the UI thread.
     */
    Boolean is_screen_closed = false;
    /**
     * Requires an extras bundle with the int "article_id" and the string "type", because the
     * database query and the download URL both depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caarticle_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        feed_id = getIntent().getExtras().getInt("article_id");
        feed_type = getIntent().getExtras().getString("type");

        userIconImageLoader = new UserIconImageLoader(this);
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        database = DatabaseHelper.getInstance(getApplicationContext());

        // The stored size replaces the field default. With the fallback of 15, the title is drawn
        // at 18 and the summary at 16.
        font_size = sharepreference.getInt("text_size",15);

        p_progressbar = (ProgressBar)findViewById(R.id.p_progressbar);
        feed_detail_description = (WebView)findViewById(R.id.feed_detail_description);
        news_image = (ImageView)findViewById(R.id.news_feed_image);
        news_date = (TextView)findViewById(R.id.feed_date);
        feed_category = (TextView)findViewById(R.id.feed_category);
        news_title = (JustifiedTextView)findViewById(R.id.feed_title);
        news_title.setTextSize(font_size+3);
        news_shortsummary = (JustifiedTextView)findViewById(R.id.feed_short_summary);
        news_shortsummary.setTextSize(font_size+1);

        news_source = (TextView)findViewById(R.id.source);
        news_writter = (TextView)findViewById(R.id.author_name);
        author_image = (ImageView)findViewById(R.id.author_image);


        feed_detail_description.getSettings().setDefaultTextEncodingName("utf-8");
        feed_detail_description.getSettings();
        // Returning true for http and https links stops the WebView from loading them and opens
        // them in an external viewer instead. Any other scheme returns false and stays inside the
        // WebView.
        feed_detail_description.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links open in an external browser
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });


        // Runs after every view is found because it ends by calling display_parameters, which
        // writes into those views.
        GetDataFromDataBase();

        // The reload view is shown only after a failed download, so this is the manual retry path.
        findViewById(R.id.tv_reload_article).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DonloadDataFromServer();
            }
        });

    }
    /**
     * Called after the local read and again after a successful download. It turns the progress bar
     * on but never off; the download's onPostExecute hides it.
     */
    private void display_parameters() {
        p_progressbar.setVisibility(View.VISIBLE);
        try {
            // Expects a stored date in the form "yyyy-MM-dd hh:mm:ss" and rewrites it as "dd MMM
            // yyyy". On a second call the already rewritten value fails this parse, the exception
            // is swallowed, and the formatted text is kept.
            long long_date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(date_full).getTime();
            date_full = new SimpleDateFormat("dd MMM yyyy").format(long_date);

        } catch (Exception e) {
        }
        news_title.setText(feed_title);
        news_shortsummary.setText(short_summary);
        feed_category.setText(feed_category_name);
        news_date.setText(date_full);
        news_source.setText(source);
        news_writter.setText("Written By\n"+writer);

        // The author image is requested only for ids longer than five characters. Shorter or null
        // ids leave the image view as it is.
        if(writer_id != null && writer_id.length() > 5){
            userIconImageLoader.DisplayImage("https://static.example/profile_pic/"+writer_id+".png", author_image);
        }

        Glide
                .with(getApplicationContext())
                .load(feed_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.defaultimage)
                .error(R.drawable.defaultimage)
                .fitCenter()
                .into(news_image);


        // Content of five characters or fewer is not rendered. The body wrapper sets a 130% line
        // height around the stored HTML.
        if(news_content != null && news_content .length() > 5){
            feed_detail_description.loadDataWithBaseURL(null, "<body style=\"line-height:130%;\">" + news_content + "</body>", "text/html", "utf-8", null);
        }

    }
    /**
     * Loops over every matching row, so when more than one row matches, the last one's values win.
     * When none match, the fields keep their previous values.
     */
    public void GetDataFromDataBase(){

        String selectQuery = "Select title,topic_name,image_url,date,short_summary,full_details, source, writer, tags,is_favourite,tags_name,writer_id from article_list_table where article_type = ? and article_id = "+feed_id;

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(feed_type)});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                feed_title = cursor.getString(0);
                feed_category_name  = cursor.getString(1);
                feed_image  = cursor.getString(2);
                date_full  =  cursor.getString(3);
                short_summary  = cursor.getString(4);
                news_content  =  cursor.getString(5);
                source = cursor.getString(6);
                writer = cursor.getString(7);

                // The column indexes follow the select list, which places is_favourite at 9
                // between tags at 8 and tags_name at 10.
                tags  = cursor.getString(8);
                tags_name  = cursor.getString(10);
                writer_id  = cursor.getString(11);
                is_favourite  = cursor.getInt(9);


            } while (cursor.moveToNext());
        }
        Log.e("details",news_content+"--");
        cursor.close();
        // share_content is built only here, from the locally read title, and is not rebuilt after
        // a download.
        share_content = feed_title + "\n via http://link.example/app";
        display_parameters();

        // Fetch the full article when it is not stored locally yet
        if(news_content == null || news_content.length() < 5){
            // Null or fewer than five characters triggers the fetch. A row that already holds
            // downloaded content is therefore not fetched again on later visits.
            DonloadDataFromServer();
        }

    }
    /**
     * Each call defines and starts a fresh task. onPreExecute hides the reload view, so it cannot
     * be tapped again until a failure shows it.
     */
    public void DonloadDataFromServer(){
        class DownloadTask extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                p_progressbar.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_reload_article).setVisibility(View.GONE);
                // These blocks are shown here in advance and hidden again in onPostExecute if the
                // load fails.
                findViewById(R.id.rl_top_shareable_content).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_author_details).setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {

                try {

                    String url = "";
                    // Only the two known types map to a URL; any other type leaves url empty.
                    if(feed_type.equals("detailed_current_affairs")) {
                        url = "https://ca-articles.example/article_" + feed_id + ".json";
                    }else if(feed_type.equals("news_and_jobs"))
                        url = "https://news-articles.example/article_"+feed_id+".json";
                    Log.e("URL",url);
                    JSONObject json_obj_details = JSONParser.readJsonFromUrl(url);
                    // The response must hold an object at details.article. Any missing key throws
                    // JSONException, which the outer catch turns into a null result.
                    JSONObject json_obj = json_obj_details.getJSONObject("details").getJSONObject("article");


                    // These assignments overwrite the activity fields from the background thread;
                    // display_parameters reads them later in onPostExecute.
                    feed_title = json_obj.getString("title");
                    feed_category_name  = json_obj.getString("topic_name");
                    feed_image  = json_obj.getString("image_url");
                    date_full  =  json_obj.getString("date");
                    short_summary  = json_obj.getString("short_summary");
                    news_content  =  json_obj.getString("full_detail");

                    writer = json_obj.getString("written_by_name");
                    writer_id  = json_obj.getString("written_by_id");
                    source  = json_obj.getString("source");

                    // A tag is kept only when the article is of type news_and_jobs and carries
                    // exactly one tag. With zero or several tags, or for the other type, both tag
                    // fields are stored empty.
                    if(json_obj_details.getJSONObject("details").getJSONArray("tags").length() == 1 && feed_type.equals("news_and_jobs")){
                        tags  = json_obj_details.getJSONObject("details").getJSONArray("tags").getJSONObject(0).getString("tag_id");
                        tags_name  = json_obj_details.getJSONObject("details").getJSONArray("tags").getJSONObject(0).getString("tag_name");
                    }else{
                        tags  = "";
                        tags_name  = "";
                    }

                    // Reset in memory as well, so that the field matches the 0 bound to the new
                    // row.
                    is_favourite = 0;

                    try {
                        final SQLiteStatement insertStatement = database.compileStatement("INSERT INTO article_list_table( article_id,title,topic_name,image_url,date,short_summary ,article_type , article_id_type, is_favourite,is_downloaded,full_details, writer,source,tags,tags_name,writer_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        // article_id and the two flag columns are bound as doubles.
                        // article_id_type joins the server "id" with the type, for example
                        // "42_news_and_jobs".
                        insertStatement.bindDouble(1, feed_id);
                        insertStatement.bindString(2, json_obj.getString("title"));
                        insertStatement.bindString(3, json_obj.getString("topic_name"));
                        insertStatement.bindString(4, json_obj.getString("image_url"));
                        insertStatement.bindString(5,  json_obj.getString("date"));
                        insertStatement.bindString(6, json_obj.getString("short_summary"));
                        insertStatement.bindString(7, feed_type);
                        insertStatement.bindString(8, json_obj.getString("id") + "_" + feed_type);
                        insertStatement.bindDouble(9,0);
                        insertStatement.bindDouble(10,0);
                        insertStatement.bindString(11, news_content);
                        insertStatement.bindString(12, writer);
                        insertStatement.bindString(13, source);
                        insertStatement.bindString(14, tags);
                        insertStatement.bindString(15, tags_name);
                        insertStatement.bindString(16, writer_id);

                        insertStatement.execute();
                        insertStatement.clearBindings();
                        insertStatement.close();
                    } catch (Exception e) {
                        // Insert failed, so update the existing row instead
                        final SQLiteStatement updateStatement = database.compileStatement("UPDATE article_list_table  set full_details =?, writer = ?,source = ?,title =?,image_url =?,short_summary = ?,tags = ?,tags_name = ?,writer_id =? where article_id = "+feed_id+" and article_type = ?");
                        updateStatement.bindString(1, news_content);
                        updateStatement.bindString(2, writer);
                        updateStatement.bindString(3, source);
                        updateStatement.bindString(4, feed_title);
                        updateStatement.bindString(5, feed_image);
                        updateStatement.bindString(6, short_summary);
                        updateStatement.bindString(7, tags);
                        updateStatement.bindString(8, tags_name);
                        updateStatement.bindString(9, writer_id);
                        updateStatement.bindString(10, feed_type);
                        updateStatement.execute();
                        updateStatement.clearBindings();
                        updateStatement.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A null result tells onPostExecute to show the reload view. The empty string
                    // returned on success only needs to be non-null.
                    return null;
                }
                return "";
            }


            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if(!is_screen_closed) {

                    p_progressbar.setVisibility(View.GONE);

                    // A failed download, or a summary of 2 characters or fewer, counts as a failed
                    // load: the reload button is shown and the content blocks are hidden.
                    if (result != null && short_summary.length() > 2) {
                        // display_parameters reformats the freshly downloaded date and loads the
                        // new full text into the WebView.
                        display_parameters();
                    } else {
                        findViewById(R.id.tv_reload_article).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_top_shareable_content).setVisibility(View.GONE);
                        findViewById(R.id.rl_author_details).setVisibility(View.GONE);
                    }
                }
            }
        }
        new DownloadTask().execute();
    }
    /**
     * Flips is_favourite between 0 and 1. It writes the new value to the row for this id and type
     * before updating the field, so the database and the field stay in step.
     */
    private void mark_as_favourite() {
        if(is_favourite == 0){
            String updateFavouriteData = "UPDATE article_list_table set is_favourite = 1  where article_id = "+feed_id+" and article_type = ?";
            database.execSQL( updateFavouriteData, new Object[]{feed_type});
            feed_fav.setImageResource(R.drawable.defaultimage);
            is_favourite = 1;
        }else{
            String updateFavouriteData = "UPDATE article_list_table set is_favourite = 0  where article_id = "+feed_id+" and article_type = ?";
            database.execSQL(updateFavouriteData, new Object[]{feed_type});
            feed_fav.setImageResource(R.drawable.defaultimage);
            is_favourite = 0;
        }
    }
 /**
  * Cleared here so that a task finishing after the screen returns can update the views again.
  */
 @Override
public void onResume()
{
    super.onResume();
    this.is_screen_closed = false;
}
/**
 * Set before any pending task finishes, so that task's onPostExecute skips all view changes while
 * the screen is paused.
 */
public void onPause()
    {
        super.onPause();
        this.is_screen_closed = true;

    }
    /**
     * The up button behaves like back and returns false. Every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            onBackPressed();
        }else {
            return super.onOptionsItemSelected(item);
        }

        return false;
    }
}
