/*
 * Lists current affairs quizzes for the chosen language and list type from the local
 * current_affairs_list table, newest first and at most 40, and refreshes that table from the
 * server. On creation and on every swipe, a background task posts the language, inserts each
 * returned quiz as a row, and then rebuilds the list if the screen is still shown. onResume also
 * rebuilds the list and restores the saved scroll position. Tapping a quiz whose questions are
 * already stored clears its old answers and opens the question screen; a quiz with nothing stored
 * is handed to DownloadNewCurrentAffairs instead.
 */
package com.dravaza.csat.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravaza.csat.CurrentAffairsQuestion;
import com.dravaza.csat.DownloadNewCurrentAffairs;
import com.dravaza.csat.R;
import com.dravaza.csat.adapters.QuizeListAdapter;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CAQuizelist extends AppCompatActivity {
    private ListView listView;
    private SQLiteDatabase database;
    private QuizeListAdapter list_adapter;
    RelativeLayout loadingPanel;
    private SharedPreferences sharepreference;
    /**
     * Filters the local query, selects the server endpoint and picks the format of the quiz name.
     */
    private String list_type = "daily";
    private HashMap<String, String> map = null;
    private ArrayList<HashMap<String, String>> topic_data = new ArrayList<>();
    private String language = "";

    SwipeRefreshLayout swiperefresh;
    /**
     * Set in onPause and cleared in onResume; the download task checks it before touching the
     * list.
     */
    Boolean is_sreen_closed = false;
    /**
     * Scroll position captured in onPause and restored after the list is rebuilt in onResume.
     */
    Parcelable state;
    float density;
    int j = 0;
    int fragment_position = 0;
    /**
     * At creation topic_data is still empty and fragment_position is 0, so the else branch starts
     * a download each time the screen is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caquizelist);
        listView = (ListView)findViewById(R.id.aptilist6);
        database = DatabaseHelper.getInstance(getApplicationContext());
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        language = sharepreference.getString("default_language","eng");

        loadingPanel = (RelativeLayout) findViewById(R.id.aptiloadingPanel2);
        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.aptiswiperefresh6);
        // A pull to refresh starts another download. onPostExecute stops the spinner whatever the
        // result.
        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                       new DownloadCurrentAffairsList().execute();

                    }
                }
        );
        if(fragment_position == 2){
            new DownloadCurrentAffairsList().execute();
        }else if(topic_data.size() == 0) {
            new DownloadCurrentAffairsList().execute();
        }

    }

    /**
     * Clears topic_data, rebuilds it from the table, and installs a new adapter and click listener
     * on each call, so callers need not reset the list first.
     */
    private void PopulateCurrentAffairsList() {
        topic_data.clear();
        String selectQuery = "SELECT quiz_id,quiz_name,total_questions,downloaded_questions,completed_questions, accuracy, my_rank, total_users,attampted,is_downloaded FROM current_affairs_list where (list_type = ? AND language = ?) ORDER BY long_date DESC LIMIT 40";
        if(list_type.equals("monthly")){
            selectQuery = "SELECT quiz_id,quiz_name,total_questions,downloaded_questions,completed_questions, accuracy, my_rank, total_users,attampted,is_downloaded FROM current_affairs_list where (list_type = ? AND language = ? ) ORDER BY long_date DESC LIMIT 40";

        }
        Cursor cursor = database.rawQuery(selectQuery, new String[]{list_type, String.valueOf(language)});

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // A quiz counts as completed only when attampted is exactly 1; any other value
                // shows as incomplete.
                int is_attempted = cursor.getInt(8);
                String attempt_string = "incomplete";
                if(is_attempted == 1){
                    attempt_string =  "completed";
                }
                // download_status becomes "1" when at least one question has been downloaded,
                // otherwise "0". The click handler relies on this value.
                int is_downoaded = (cursor.getInt(3) > 0)?1:0;
                // Joins rank and total users, so a rank of 3 among 120 users shows as "3/120".
                String score = cursor.getString(6) + "/" + cursor.getString(7);
                map = new HashMap<String, String>();
                map.put("quiz_id", cursor.getString(0));
                map.put("name", cursor.getString(1));
                map.put("total_questions", cursor.getString(2));
                map.put("quiz_status", attempt_string);
                map.put("last_score", score);
                map.put("accuracy", cursor.getString(5));
                map.put("download_status", String.valueOf(is_downoaded));
                map.put("adpos", "0");
                topic_data.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();

        list_adapter= new QuizeListAdapter(this, topic_data);
        listView.setAdapter(list_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("abc", topic_data.get(position).get("name") + "--");
                SharedPreferences.Editor spe = sharepreference.edit();
                spe.putString("test_name", topic_data.get(position).get("name"));
                // commit writes the name synchronously, so it is stored before the question screen
                // or the download starts.
                spe.commit();

                    // Integer.valueOf parses the "0" or "1" stored when the list was built.
                    if (Integer.valueOf(topic_data.get(position).get("download_status")) > 0) {
                        Log.e("abbc", topic_data.get(position).get("download_status"));
                        // Reset previous answers before starting the quiz again
                        String resetAnswers = "UPDATE current_affairs_question set user_ans = '', attampted = 0,time_spent =0, visited = 0, marked_review =0 where quiz_id = ?";
                        database.execSQL(resetAnswers, new Object[]{topic_data.get(position).get("quiz_id")});
                        // The question screen receives the quiz id, the fixed type
                        // "current_affair" and the current list type.
                        Intent intent = new Intent(CAQuizelist.this, CurrentAffairsQuestion.class);
                        intent.putExtra("quiz_id", topic_data.get(position).get("quiz_id"));
                        intent.putExtra("type", "current_affair");
                        intent.putExtra("list_type",list_type);

                        startActivity(intent);
                    } else {
                        try {
                            // A failure to start the download is only printed, and the list stays
                            // as it is.
                            new DownloadNewCurrentAffairs(topic_data.get(position).get("quiz_id"), language, CAQuizelist.this, 1).DownloadCurrentAffairsDetails();
                            Log.e("abcc", topic_data.get(position).get("quiz_id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

            }
        });

    }

    /**
     * Rebuilds the list from local data each time the screen returns, before any network result
     * arrives, then restores the scroll state saved in onPause.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        this.is_sreen_closed = false;
        topic_data.clear();
            PopulateCurrentAffairsList();
            if(state != null){
                listView.onRestoreInstanceState(state);
            }

    }

    public void onPause()
    {
        super.onPause();

        this.state = listView.onSaveInstanceState();
        this.is_sreen_closed = true;

    }
    /**
     * Fetches the quiz list from the summary or monthly endpoint and stores it. Once the task
     * completes, the activity reads the table again.
     */
    @SuppressLint("SimpleDateFormat")
    class DownloadCurrentAffairsList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // The host comes from the string resource R.string.path.
                String url = "https://" + getResources().getString(R.string.path) + "/current_affair/v2/get/summary";
                if (list_type.equals("monthly")) {
                    url = "https://" + getResources().getString(R.string.path) + "/current_affair/v2/get/monthly";
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("language", language);
                String json_output = ConnectionHelper.performPostCall(url, map);

                JSONObject json_obj = new JSONObject(json_output);
                // Any status other than "success" leaves the table unchanged. A network or JSON
                // error is caught below, and the list is still rebuilt from local data.
                if (json_obj.getString("status").equals("success")) {
                    JSONArray json_array = json_obj.getJSONArray("message");
                    for (int i = 0; i < json_array.length(); i++) {

                            // Each quiz gets its own statement and try block, so an insert that
                            // throws is printed and skipped while later quizzes are still
                            // inserted. try-with-resources closes the statement each time.
                            try (SQLiteStatement insertStatement = database.compileStatement("INSERT INTO  current_affairs_list ( quiz_id,language,quiz_name,date,total_questions,list_type,completed_questions,is_downloaded,batch_id,long_date) VALUES (?, ?, ?, ?, ?,?,?,?,?,?)")) {
                                JSONObject obj = json_array.getJSONObject(i);
                                DateFormat spf = new SimpleDateFormat("dd MMMM, yyyy");
                                if(list_type.equals("monthly")){
                                    spf = new SimpleDateFormat("MMMM yyyy");
                                }
                                // The server date is in epoch milliseconds. It is formatted as the
                                // quiz name ("dd MMMM, yyyy", or "MMMM yyyy" for monthly), stored
                                // as text in date, and stored as a number in long_date, which
                                // orders the list.
                                Date newDate = new Date(obj.getLong("date"));
                                insertStatement.bindString(1, obj.getString("_id"));
                                insertStatement.bindString(2, language);
                                insertStatement.bindString(3, spf.format(newDate));
                                insertStatement.bindString(4, obj.getString("date"));
                                insertStatement.bindDouble(5, obj.getDouble("total_questions"));
                                insertStatement.bindString(6, list_type);
                                // New rows start with no completed questions, not downloaded, and
                                // an empty batch id.
                                insertStatement.bindDouble(7, 0);
                                insertStatement.bindDouble(8, 0);
                                insertStatement.bindString(9, "");
                                insertStatement.bindDouble(10, obj.getLong("date"));
                                insertStatement.execute();
                                insertStatement.clearBindings();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            swiperefresh.setRefreshing(false);
            loadingPanel.setVisibility(View.GONE);


           // The list is rebuilt only while the screen is shown. If the screen is paused, onResume
           // rebuilds it later from the rows inserted here.
           if(!is_sreen_closed) {
               topic_data.clear();
               PopulateCurrentAffairsList();
           }

        }
    }
}
