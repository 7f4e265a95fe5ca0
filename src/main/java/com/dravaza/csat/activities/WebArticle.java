/*
 * Shows one topic's articles as swipeable pages after refreshing them from the server into the
 * local SQLite database. onCreate reads topic_id and topic_name from the launching intent and
 * starts a background task. The task shows a blocking progress dialog and posts the topic id off
 * the main thread. Back on the main thread it parses the "articles" array, marks the topic as
 * downloaded, and inserts each article, or updates it when the insert throws. It then calls
 * populate_list, which reads the stored rows for the topic by priority and installs the pager
 * adapter.
 */
package com.dravaza.csat.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.dravaza.csat.R;
import com.dravaza.csat.adapters.ArticleAdapter;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebArticle extends AppCompatActivity  {
    SQLiteDatabase database;
    SharedPreferences  sharepreference;
    ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map = null;
    ArticleAdapter adapter;
    String topic_id = "",topic_name = "";
    private ViewPager viewPager;
    ArticleAdapter articleAdapter;
    TextView textView;
    int current_position = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_article);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        database = DatabaseHelper.getInstance(getApplicationContext());
        textView = (TextView) findViewById(R.id.swipe1);

        Bundle extras = getIntent().getExtras();
        topic_id =  extras.getString("topic_id");
        topic_name = extras.getString("topic_name");

        Log.e("ad test",topic_id + " name " + topic_name);
        DownloadArticlesFromServer(topic_id,topic_name);



        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Holds a 1-based page number: swiping to the first page (position 0) gives 1, the
                // third page gives 3.
                current_position = position + 1;
                Log.e("Current Page Position ", current_position + "--");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private ArrayList<HashMap<String, String>> populate_list() throws Exception {
        // Cleared first so that repeated calls rebuild the list instead of appending duplicates to
        // it.
        topic_data.clear();
        String Query = "SELECT topic_id,subject,topic_name,is_read,is_favourite,id,heading,details from blog_articles_details where topic_id = ? order by priority asc";

        Cursor c = database.rawQuery(Query, new String[]{String.valueOf(topic_id)});
        // An empty result leaves the cursor after the last row, so the loop is skipped and
        // topic_data stays empty.
        c.moveToFirst();

        if (c.isAfterLast() == false) {
            int i = 0,row_id = 1;
            do{

                Log.e(" ad tomar value",c.getString(5));
                map = new HashMap<String, String>();
                map.put("article_name", c.getString(2));
                map.put("parent_name", c.getString(1));
                // offset is 0-based and row_id is 1-based, so the third row gets offset "2" and
                // row_id "3".
                map.put("offset", String.valueOf(i));
                // The integer flags are stored as strings such as "0" or "1" because every map
                // value is a String.
                map.put("is_read", String.valueOf(c.getInt(3)));
                map.put("is_favourite", String.valueOf(c.getInt(4)));
                map.put("id", c.getString(5));
                map.put("heading", c.getString(6));
                map.put("details", c.getString(7));
                map.put("topic_id", c.getString(0));
                map.put("row_id", String.valueOf(row_id));
                topic_data.add(map);


                i++;
                row_id++;
            } while (c.moveToNext());
        }
        c.close();
        // With no rows the pager keeps whatever adapter it already had, or none at all.
        if(topic_data.size() > 0) {
            adapter = new ArticleAdapter(getSupportFragmentManager(), topic_data);
            viewPager.setAdapter(adapter);
        }

        return topic_data;
    }

    private void DownloadArticlesFromServer(final String topic_id, String topic_name){
         // A local class, so it captures the final topic_id parameter and the activity's database
         // and pager.
         class DownloadArticleTopicsList extends AsyncTask<Void, Void, String> {
             final ProgressDialog Asycdialog = new ProgressDialog(WebArticle.this);


            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                //start the progress dialog

                 Asycdialog.setMessage("Downloading Articles...");
                 // Not cancelable, so the user cannot dismiss it while the request runs; it is
                 // closed only in onPostExecute.
                 Asycdialog.setCancelable(false);
                 Asycdialog.show();
            }

            @Override
            protected String doInBackground(Void...strings) {

                // This stays "" on any network failure, so onPostExecute's JSON parse throws and
                // skips straight to populate_list.
                String result = "";
                try {
                    HashMap<String, String> data = new HashMap<>();

                    data.put("topic_id", topic_id);

                    result = ConnectionHelper.performPostCall("http://quizapp.example/partner/auto_apps/blog_data/get_articles.php", data);
                    Log.e("result",result.toString());
                } catch (Exception ignored) {

                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                //stop the progress

                Asycdialog.cancel();
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray jsonArray = json.getJSONArray("articles");
                    if (jsonArray.length() > 0) {
                        // Runs only for a non-empty array, so an empty response leaves the topic's
                        // download flag and count unchanged.
                        database.execSQL("update blog_articles_topics set is_downloaded = 1,downloaded_articles = '"+jsonArray.length()+"' where topic_id = ?", new Object[]{topic_id});
                    }
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject obj = jsonArray.getJSONObject(j);
                        SQLiteStatement insert;
                        try {
                            Log.e("get heading" , obj.getString("heading"));
                            // A fresh statement is compiled for each article and closed in
                            // whichever branch runs.
                            insert = database.compileStatement("INSERT INTO  blog_articles_details ( language,subject,topic_id,topic_name,id,heading,details,is_read,is_favourite,priority) VALUES (?, ?, ?, ?, ?,?,?,?,?,?)");
                            insert.bindString(1, obj.getString("language"));
                            insert.bindString(2, obj.getString("subject"));
                            insert.bindString(3, obj.getString("topic_id"));
                            insert.bindString(4, obj.getString("topic_name"));
                            insert.bindString(5, obj.getString("id"));
                            insert.bindString(6, obj.getString("heading"));
                            insert.bindString(7,  obj.getString("details"));
                            // Read and favourite flags start at 0 on insert; the update branch
                            // never touches them, so a re-download keeps the user's marks.
                            insert.bindDouble(8, 0);
                            insert.bindDouble(9, 0);
                            // The integer priority is bound as a double; populate_list orders the
                            // pages by it, ascending.
                            insert.bindDouble(10, obj.getInt("priority"));
                            insert.execute();
                            insert.clearBindings();
                            insert.close();
                        } catch (Exception e) {
                            // row already exists, update it instead
                            String updateQuery = "update blog_articles_details set heading = ?, details = ?, priority = ? where id = ?";

                            // The update matches on the article id and rewrites only heading,
                            // details and priority; language, subject and topic columns keep their
                            // stored values.
                            insert = database.compileStatement(updateQuery);

                            insert.bindString(1, obj.getString("heading"));
                            insert.bindString(2, obj.getString("details"));
                            insert.bindDouble(3, obj.getInt("priority"));
                            insert.bindString(4, obj.getString("id"));
                            insert.execute();
                            insert.clearBindings();
                            insert.close();


                            Log.e("update heading" , obj.getString("heading"));
                        }


                    }
                } catch (Exception ignored) {


                }
                // A separate try block, so the articles already stored are shown even when the
                // download or parse failed.
                try {
                    populate_list();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        new DownloadArticleTopicsList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
