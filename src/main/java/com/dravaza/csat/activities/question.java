/*
 * Lists the newest daily vocabulary entries stored in SQLite and refreshes them from the server.
 * onCreate starts a download task, and swipe-to-refresh starts another. Each task posts an empty
 * request, then inserts every entry from the "vocab_express" array with a numeric timestamp, or
 * updates it by date when the insert throws. onPostExecute hides the progress indicators and
 * reloads the list only while the screen is not paused. onResume also reloads from the database
 * and restores the scroll position saved in onPause. Tapping a row opens its url in an external
 * viewer and marks that date as seen.
 */
package com.dravaza.csat.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dravaza.csat.R;
import com.dravaza.csat.adapters.questionAdpter;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class question extends AppCompatActivity{

    SQLiteDatabase database;
    questionAdpter list_adapter;
    RelativeLayout loadingPanel;
    ProgressBar progressBar;
    HashMap<String, String> map = null;
    ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
    private ListView listView;
    SharedPreferences sharepreference;
    /**
     * Set true in onPause and false in onResume, so a task that finishes while the activity is
     * paused does not rebuild the list.
     */
    Boolean is_sreen_closed = false;
    int j = 0;
    Parcelable state;
    SwipeRefreshLayout swiperefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = DatabaseHelper.getInstance(getApplicationContext());
        sharepreference = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        listView = (ListView) findViewById(R.id.list1);
        progressBar = (ProgressBar) findViewById(R.id.apti_progressbar4);

        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);


        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh starts a new task; plain execute() queues tasks on the default
                // serial executor, so they run one after another.
                new DownloadCurrentAffairsList().execute();
            }
        });

        new DownloadCurrentAffairsList().execute();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes topic_data directly, because the adapter is built from this
                // same list.
                String url = topic_data.get(position).get("url");
                try {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Runs after startActivity, so if no activity can open the url, the exception
                    // skips this update and the row stays unseen.
                    database.execSQL("update daily_vocab_express set is_seen = 1 where date = ?", new Object[]{topic_data.get(position).get("date")});

                } catch (Exception ignored) {

                }


                Bundle bundle = new Bundle();
                bundle.putString("url", url);

            }
        });


    }
    private void ShowVocabExpress() {
        topic_data.clear();
        // Sorting by numeric_date, the epoch-millisecond value written during download, puts the
        // newest entries first; only the latest 60 are shown.
        Cursor cursor = database
                .rawQuery(
                        "Select date,numeric_date,words_id,seen_by,is_seen,url FROM daily_vocab_express order by numeric_date desc limit 60",
                        null);

        cursor.moveToFirst();
        if (cursor.isAfterLast() == false) {
            do {
                map = new HashMap<String, String>();

                map.put("date", cursor.getString(0));
                map.put("numeric_date", cursor.getString(1));
                map.put("words_id", cursor.getString(2));
                map.put("seen_by", cursor.getString(3));
                map.put("is_seen", cursor.getString(4));
                map.put("url", cursor.getString(5));
                Log.e("url", cursor.getString(5));

                topic_data.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // A new adapter is built on every reload, over the same shared list.
        list_adapter = new questionAdpter(this, topic_data);
        listView.setAdapter(list_adapter);
        list_adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        is_sreen_closed = false;
        topic_data.clear();
        ShowVocabExpress();
        // state is null until the first onPause, so the first resume shows the list from the top.
        if (state != null) {
            listView.onRestoreInstanceState(state);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll state is saved here and restored after the next reload in onResume.
        state = listView.onSaveInstanceState();
        is_sreen_closed = true;

    }

    @SuppressLint("SimpleDateFormat")
    class DownloadCurrentAffairsList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HashMap<String, String> data = new HashMap<>();

                String url_to_call = "http://quizapp.example/partner/auto_apps/blog_data/vocab_express.php";

                String result = ConnectionHelper.performPostCall(url_to_call, data);
                Log.e("Quiz Get ", result);
                JSONObject json = new JSONObject(result);
                JSONArray jsonArray = json.getJSONArray("vocab_express");

                for (int j = 0; j < jsonArray.length(); j++) {

                    try {
                        SQLiteStatement insert = database.compileStatement("INSERT INTO  daily_vocab_express ( date,numeric_date,words_id,seen_by,is_seen, url) VALUES (?, ?, ?, ?, ?, ?)");
                        JSONObject obj = jsonArray.getJSONObject(j);

                        // The yyyy-MM-dd text is parsed as midnight in the device's default time
                        // zone; a malformed date throws and falls into the update branch below.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(obj.getString("date"));

                        insert.bindString(1, obj.getString("date"));
                        insert.bindDouble(2, date.getTime());
                        insert.bindString(3, obj.getString("words_id"));
                        insert.bindString(4, obj.getString("seen_by"));
                        // New rows start unseen; the update below never changes is_seen, so rows
                        // the user already opened stay marked.
                        insert.bindDouble(5, 0);
                        insert.bindString(6, obj.getString("url"));
                        insert.execute();
                        insert.clearBindings();
                        insert.close();
                    } catch (Exception ignored) {
                        // row already exists, update it instead

                        SQLiteStatement updateStatement;

                        String updateQuery = "update daily_vocab_express set seen_by = ?, url = ? where date = ? ";

                        // The object is fetched again here because the one from the try block is
                        // out of scope; an exception in this branch leaves the loop, so later
                        // entries in this response are not stored.
                        JSONObject obj = jsonArray.getJSONObject(j);
                        updateStatement = database.compileStatement(updateQuery);

                        updateStatement.bindString(1, obj.getString("seen_by"));
                        updateStatement.bindString(2, obj.getString("url"));
                        updateStatement.bindString(3, obj.getString("date"));


                        updateStatement.execute();
                        updateStatement.clearBindings();
                        updateStatement.close();
                    }


                }
            } catch (Exception e) {
                // Network or JSON failures end up here; onPostExecute still runs and shows the
                // rows already stored.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clears the swipe indicator whether the task was started by a swipe or from onCreate.
            swiperefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            topic_data.clear();
            if (!is_sreen_closed) {
                ShowVocabExpress();
            }

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked
                onBackPressed();
                // Returns false even though the up button has been handled by going back.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
