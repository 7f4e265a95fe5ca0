/*
 * Shows the topics for the subject passed in the intent and the language saved under
 * default_language (eng when unset), ordered by priority. A tap opens WebArticle with the tapped
 * topic's id and name. Each open and each swipe-down posts the subject and language to the server
 * and writes every returned topic into blog_articles_topics, inserting it or updating it when the
 * insert throws. The list is then redrawn from the database. Because the list is always read back
 * from the database, stored topics still show when the download fails.
 */
package com.dravaza.csat.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dravaza.csat.R;
import com.dravaza.csat.adapters.ApptitudeAdapter;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the study topics of one subject in the saved language from blog_articles_topics, refreshed
 * from the server; a tap opens the topic's articles.
 */
public class Apptitude extends AppCompatActivity {
    private ListView listView;
    ProgressBar progressBar;
    SwipeRefreshLayout swiperefresh;
    SQLiteDatabase database;
    SharedPreferences sharepreference;
    HashMap<String, String> map = null;
    /**
     * Rows in display order. The click handler indexes this list by position, and each redraw
     * refills it in place.
     */
    ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
    String subject = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // The subject extra serves as the screen title, the filter for the local query and a
        // parameter of every download.
        subject = getIntent().getExtras().getString("subject");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(subject);
        database = DatabaseHelper.getInstance(getApplicationContext());
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        listView = (ListView) findViewById(R.id.list1);
        progressBar = (ProgressBar) findViewById(R.id.apti_progressbar4);
        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe runs the same download. onPostExecute turns the refresh indicator off
                // whether the download succeeded or not.
                DownloadTopicsFromServer();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), WebArticle.class);
                intent.putExtra("topic_id", topic_data.get(position).get("topic_id"));
                intent.putExtra("topic_name", topic_data.get(position).get("topic_name"));
                startActivity(intent);
            }
        });

        // The stored topics show at once, and the download then refreshes the table and redraws
        // the list.
        ShowListFromDatabase();
        DownloadTopicsFromServer();
    }

    private void ShowListFromDatabase() {
        topic_data.clear();
        String select = "SELECT topic_id,topic_name,total_articles FROM blog_articles_topics where subject = ? and language = ? ORDER BY priority ASC";
        // The language is read from preferences on each redraw, with eng as the default when none
        // is saved.
        Cursor cur = database.rawQuery(select, new String[]{subject, sharepreference.getString("default_language", "eng")});
        if (cur.moveToFirst()) {
            do {
                map = new HashMap<String, String>();
                map.put("topic_id", cur.getString(0));
                map.put("topic_name", cur.getString(1));
                map.put("total_articles", cur.getString(2));
                topic_data.add(map);
            } while (cur.moveToNext());
        }
        cur.close();
        listView.setAdapter(new ApptitudeAdapter(this, topic_data));
    }

    private void DownloadTopicsFromServer() {
        // The language is captured once per download, so every row of that download is written
        // with it even if the preference changes while the request runs.
        final String language = sharepreference.getString("default_language", "eng");

        class DownloadTask extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> postDataParams = new HashMap<>();
                postDataParams.put("subject", subject);
                postDataParams.put("language", language);
                // performPostCall never returns null. A failed call comes back as an empty string.
                return ConnectionHelper.performPostCall("http://quizapp.example/partner/auto_apps/blog_data/get_article_topics.php", postDataParams);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressBar.setVisibility(View.GONE);
                swiperefresh.setRefreshing(false);
                try {
                    // An empty or non-JSON result makes this constructor throw. The outer catch
                    // then skips all writes, and the list is redrawn from what is already stored.
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("topics");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        SQLiteStatement statement;
                        // Each topic is tried on its own, so a failing insert for one row falls
                        // through to the update without stopping the rest of the loop.
                        try {
                            statement = database.compileStatement("INSERT INTO blog_articles_topics (language,subject,topic_id,topic_name,total_articles,topic_type,is_downloaded,downloaded_articles,priority) VALUES (?,?,?,?,?,?,?,?,?)");
                            statement.bindString(1, language);
                            statement.bindString(2, subject);
                            statement.bindString(3, obj.getString("topic_id"));
                            statement.bindString(4, obj.getString("topic_name"));
                            // total_articles and priority are read as numbers and bound as
                            // doubles. A non-numeric value throws and sends that row to the update
                            // path.
                            statement.bindDouble(5, obj.getDouble("total_articles"));
                            statement.bindString(6, obj.getString("topic_type"));
                            // New topics start with is_downloaded and downloaded_articles at 0.
                            // The update path never touches these two columns, so their stored
                            // values survive a refresh.
                            statement.bindDouble(7, 0);
                            statement.bindDouble(8, 0);
                            statement.bindDouble(9, obj.getDouble("priority"));
                            statement.execute();
                            statement.clearBindings();
                        } catch (Exception e) {
                            // Row already exists: refresh its name, count, type and priority
                            statement = database.compileStatement("update blog_articles_topics set topic_name = ?, total_articles = ?, topic_type = ?, priority = ? where topic_id = ?");
                            // The update matches on topic_id alone and leaves language and subject
                            // as they were stored.
                            statement.bindString(1, obj.getString("topic_name"));
                            statement.bindDouble(2, obj.getDouble("total_articles"));
                            statement.bindString(3, obj.getString("topic_type"));
                            statement.bindDouble(4, obj.getDouble("priority"));
                            statement.bindString(5, obj.getString("topic_id"));
                            statement.execute();
                            statement.clearBindings();
                        }
                    }
                } catch (Exception e) {
                }
                // The redraw runs after every download, whether it succeeded or failed.
                ShowListFromDatabase();
            }
        }

        // THREAD_POOL_EXECUTOR runs this task beside other AsyncTasks instead of queueing it
        // behind them on the serial executor.
        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
