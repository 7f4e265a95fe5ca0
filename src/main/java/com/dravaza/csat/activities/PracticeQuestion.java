/*
 * Shows the practice topics of one section in a list, filling it from a local SQLite table and
 * keeping that table in step with a server. On start the list is drawn from the table at once,
 * then a background POST fetches the topic list, inserts new rows or updates existing ones, and
 * redraws. Tapping a topic starts webQuestion when its downloaded count has reached its total;
 * otherwise another background POST stores that topic's questions, records how many arrived, and
 * then starts webQuestion. The is_sreen_closed flag, set in onPause and cleared in onResume, stops
 * those background results from redrawing the list or starting a screen while the activity is not
 * shown.
 */
package com.dravaza.csat.activities;

import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;

import com.dravaza.csat.R;
import com.dravaza.csat.adapters.PracticeQuestionAdapter;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeQuestion extends AppCompatActivity
{
    private ListView listView;
    /**
     * Scratch reference used by ShowListFromDatabase; a new map is created for every row, so the
     * rows in topic_data never share one instance.
     */
    HashMap<String, String> map = null;
    /**
     * Rows behind the list, one map per topic with keys topic_id, topic_name, total_questions,
     * read_questions, downloaded_questions, correct_answer and row_id. ShowListFromDatabase
     * rebuilds it in place, and the click handler reads it by list position, so its order must
     * match the adapter's.
     */
    ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
    RelativeLayout loadingPanel;
    /**
     * Filled from the intent extras in onCreate; section_id filters both the server request and
     * the database query.
     */
    String section_id = "", section_name = "";
    SQLiteDatabase database;
    SharedPreferences sharepreference;
    SwipeRefreshLayout swiperefresh;
    /**
     * True between onPause and onResume; both download tasks check it in onPostExecute before
     * redrawing or starting webQuestion.
     */
    Boolean is_sreen_closed = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_question);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() must not be null, so the launching intent has to carry section_id and
        // section_name.
        section_id = getIntent().getExtras().getString("section_id");
        section_name = getIntent().getExtras().getString("section_name");
        getSupportActionBar().setTitle(section_name + " Questions");
        database = DatabaseHelper.getInstance(getApplicationContext());
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        listView = (ListView) findViewById(R.id.pqlist);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh1);

        // Pull to refresh reruns only the topic-list download; that task's onPostExecute stops the
        // spinner.
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                DownloadListFromServer();
            }
        });


        // Cached rows are drawn first so the list appears without waiting on the network; the
        // download then redraws it with the merged data.
        ShowListFromDatabase();
        DownloadListFromServer();

        // Positions index topic_data directly, which holds because the adapter is built from that
        // same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Both counts are kept as text in the map and must parse as integers here.
                int total_questions = Integer.parseInt(topic_data.get(position).get("total_questions"));
                int downloaded_questions = Integer.parseInt(topic_data.get(position).get("downloaded_questions"));

                // Example: total 20 and downloaded 20 start webQuestion at once; downloaded 0
                // fetches the questions first.
                if (downloaded_questions >= total_questions)
                {
                    Intent intent = new Intent(getApplicationContext(), webQuestion.class);
                    intent.putExtra("topic_id", topic_data.get(position).get("topic_id"));
                    intent.putExtra("topic_name", topic_data.get(position).get("topic_name"));
                    startActivity(intent);
                }
                else
                {
                    DownloadQuestionsFromServer(topic_data.get(position).get("topic_id"), topic_data.get(position).get("topic_name"));
                }
            }
        });
    }


    /**
     * Fetches the section's topic list for the preferred language and merges it into
     * blog_practice_questions_topic. A new task instance is created on each call because an
     * AsyncTask can run only once, and the local class reads the activity's fields directly.
     */
    private void DownloadListFromServer()
    {
        class DownloadTask extends AsyncTask<Void, Void, String>
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                loadingPanel.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params)
            {
                // Stays empty if the request throws; new JSONObject("") then throws in
                // onPostExecute, so nothing is written and only the redraw runs.
                String response = "";
                try
                {
                    HashMap<String, String> postDataParams = new HashMap<>();
                    // The same preference key and "eng" fallback are used when reading rows back,
                    // so the list shows the language that was requested.
                    postDataParams.put("language", sharepreference.getString("default_language", "eng"));
                    postDataParams.put("section_id", section_id);

                    // The response body is parsed in onPostExecute, so all JSON parsing and
                    // database writes run on the UI thread.
                    response = ConnectionHelper.performPostCall("http://quizserver.example/partner/auto_apps/blog_data/get_question_bank_topic.php", postDataParams);

                } catch (Exception e)
                {

                }
                return response;
            }


            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);

                // Both indicators are hidden before parsing, so they clear even when the response
                // cannot be parsed.
                loadingPanel.setVisibility(View.GONE);
                swiperefresh.setRefreshing(false);

                try
                {
                    JSONObject jObj = new JSONObject(result);
                    // A missing "topics" key throws here and skips the whole merge, leaving the
                    // cached rows as they were.
                    JSONArray jsonArray = jObj.getJSONArray("topics");

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject json_data = jsonArray.getJSONObject(i);

                        try
                        {
                            // The counters read_questions, downloaded_questions, offset and
                            // correct_answer start at zero for a new topic; any exception from
                            // this insert falls through to the update in the catch block, which
                            // leaves those counters untouched.
                            String sql = "INSERT INTO  blog_practice_questions_topic ( id,language,section_id,topic_id,topic_name,topic_id_language,total_questions,priority,read_questions,downloaded_questions,offset,correct_answer) VALUES (?, ?, ?, ?, ?,?,?,?,?,?, ?,?)";

                            SQLiteStatement statement = database.compileStatement(sql);

                            statement.bindDouble(1, json_data.getDouble("id"));
                            statement.bindString(2, json_data.getString("language"));
                            statement.bindString(3, json_data.getString("section_id"));
                            statement.bindString(4, json_data.getString("topic_id"));
                            statement.bindString(5, json_data.getString("topic_name"));
                            statement.bindString(6, json_data.getString("topic_id_language"));
                            statement.bindDouble(7, json_data.getDouble("total_questions"));
                            // priority is read with getInt first, so a fractional value from the
                            // server is truncated before binding.
                            statement.bindDouble(8, json_data.getInt("priority"));

                            statement.bindDouble(9, 0);
                            statement.bindDouble(10, 0);
                            statement.bindDouble(11, 0);
                            statement.bindDouble(12, 0);

                            statement.execute();
                            statement.clearBindings();
                            statement.close();

                        } catch (Exception e)
                        {
                            // Row already exists: refresh its name, count and priority
                            String Query = "update blog_practice_questions_topic set topic_name = ?, total_questions = ?, priority = ? where topic_id_language = ?";
                            // Rows are matched by topic_id_language; if this update also throws,
                            // the exception reaches the outer catch and the remaining topics are
                            // not processed.
                            SQLiteStatement statement = database.compileStatement(Query);
                            statement.bindString(1, json_data.getString("topic_name"));
                            statement.bindString(2, json_data.getString("total_questions"));
                            statement.bindDouble(3, json_data.getInt("priority"));
                            statement.bindString(4, json_data.getString("topic_id_language"));
                            statement.execute();
                            statement.clearBindings();
                            statement.close();
                        }

                    }

                } catch (Exception e)
                {
                }

                // The list is redrawn only while the screen is shown; onResume redraws it
                // otherwise.
                if (!is_sreen_closed)
                    ShowListFromDatabase();
            }
        }

        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Rebuilds topic_data from the table for the current language and section, ordered by
     * priority, and sets a new adapter. It is called at start, after each topic-list download
     * while the screen is shown, and from onResume.
     */
    private void ShowListFromDatabase()
    {
        topic_data.clear();
        // Values are passed as bound arguments. Filtering on the current default_language means a
        // language change shows a different set of rows without deleting the others.
        String select = "SELECT topic_id,topic_name,total_questions,read_questions, downloaded_questions,correct_answer FROM blog_practice_questions_topic where (language = ? and section_id = ?) ORDER BY priority ASC";
        Cursor cur = database.rawQuery(select, new String[]{sharepreference.getString("default_language", "eng"), String.valueOf(section_id)});
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty adapter is set.
        cur.moveToFirst();

        if (!cur.isAfterLast())
        {
            int row_id = 0;

            do
            {
                // row_id is a 1-based display index: the third topic by priority gets "3".
                row_id++;
                map = new HashMap<String, String>();
                map.put("topic_id", cur.getString(0));
                map.put("topic_name", cur.getString(1));
                map.put("total_questions", cur.getString(2));
                map.put("read_questions", cur.getString(3));
                map.put("downloaded_questions", cur.getString(4));
                map.put("correct_answer", cur.getString(5));
                map.put("row_id", "" + row_id);
                topic_data.add(map);

            } while (cur.moveToNext());
        }
        cur.close();

        // A fresh adapter replaces the old one and resets the scroll; onResume restores the
        // position with setSelection after this call.
        PracticeQuestionAdapter adapter = new PracticeQuestionAdapter(PracticeQuestion.this, topic_data);
        listView.setAdapter(adapter);
    }


    /**
     * Fetches all questions of one topic, inserts them into blog_practice_questions, stores how
     * many arrived as the topic's downloaded count, then starts webQuestion if any arrived.
     */
    public void DownloadQuestionsFromServer(final String topic_id, final String topic_name)
    {
        class DownloadTask extends AsyncTask<Void, Void, String>
        {
            /**
             * Created together with the task and made non-cancelable, so the screen is blocked
             * until onPostExecute cancels it.
             */
            ProgressDialog Asycdialog = new ProgressDialog(PracticeQuestion.this);

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                Asycdialog.setMessage("Downloading Questions...");
                Asycdialog.setCancelable(false);
                Asycdialog.show();
            }

            @Override
            protected String doInBackground(Void... params)
            {
                String response = "";
                try
                {
                    HashMap<String, String> postDataParams = new HashMap<>();
                    postDataParams.put("topic_id", topic_id);
                    postDataParams.put("language", sharepreference.getString("default_language", "eng"));

                    response = ConnectionHelper.performPostCall("http://quizserver.example/partner/auto_apps/blog_data/get_question_bank_questions.php", postDataParams);

                } catch (Exception e)
                {

                }
                return response;
            }


            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);

                Asycdialog.cancel();
                int count = 0;

                try
                {
                    JSONObject jObj = new JSONObject(result);
                    // A missing "questions" key or an unparseable response leaves count at 0.
                    JSONArray jsonArray = jObj.getJSONArray("questions");

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject json_data = jsonArray.getJSONObject(i);
                        // Incremented before the insert, so questions whose insert fails are still
                        // counted.
                        count++;

                        try
                        {
                            // Progress columns time_spent, attempted and is_favourite start at 0
                            // and my_answer is empty; a failed insert is printed and the loop
                            // moves on to the next question.
                            String sql = "INSERT INTO  blog_practice_questions ( id,question_id,section_id,topic_id,topic_name,language,direction,question,option_a,option_b,option_c,option_d,option_e,answer,description,difficulty,time_spent,attempted,is_favourite,my_answer) VALUES (?,?,?,?, ?,?,?,?, ?,?,?,?, ?,?,?,?,?,?,?,?)";
                            SQLiteStatement statement = database.compileStatement(sql);
                            // id arrives as a string; a non-numeric value throws
                            // NumberFormatException, which the per-question catch handles.
                            statement.bindDouble(1, Integer.parseInt(json_data.getString("id")));
                            statement.bindString(2, json_data.getString("question_id"));
                            statement.bindString(3, json_data.getString("section_id"));
                            statement.bindString(4, json_data.getString("topic_id"));
                            statement.bindString(5, json_data.getString("topic_name"));
                            statement.bindString(6, json_data.getString("language"));
                            statement.bindString(7, json_data.getString("direction"));
                            statement.bindString(8, json_data.getString("question"));
                            statement.bindString(9, json_data.getString("option_a"));
                            statement.bindString(10, json_data.getString("option_b"));
                            statement.bindString(11, json_data.getString("option_c"));
                            statement.bindString(12, json_data.getString("option_d"));
                            statement.bindString(13, json_data.getString("option_e"));
                            statement.bindString(14, json_data.getString("answer"));
                            statement.bindString(15, json_data.getString("description"));
                            statement.bindString(16, json_data.getString("difficulty"));
                            statement.bindDouble(17, 0);
                            statement.bindDouble(18, 0);
                            statement.bindDouble(19, 0);
                            statement.bindString(20, "");
                            statement.execute();
                            statement.clearBindings();
                            statement.close();

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }

                    // Sets the count to the size of this response rather than adding to it.
                    // Example: 20 questions for a topic with total 20 make later taps open
                    // webQuestion directly, while 15 of 20 make the next tap download again.
                    if (jsonArray.length() > 0)
                        database.execSQL("update blog_practice_questions_topic set downloaded_questions = ? where topic_id = ? and language = ?",
                                new Object[]{String.valueOf(jsonArray.length()), String.valueOf(topic_id), sharepreference.getString("default_language", "eng")});

                } catch (Exception e)
                {
                }

                // Nothing is started when no questions arrived, so the user stays on the list.
                if (!is_sreen_closed && count > 0)
                {
                    Intent intent = new Intent(getApplicationContext(), webQuestion.class);
                    intent.putExtra("topic_id", topic_id);
                    intent.putExtra("topic_name", topic_name);
                    startActivity(intent);
                }


            }
        }
        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The Up button goes back through onBackPressed, which also finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static, so the saved scroll position is shared by every instance of this activity while the
     * process lives.
     */
    public static int firstVisiblePosition = 0;

    @Override
    protected void onPause()
    {
        super.onPause();
        is_sreen_closed = true;
        // Saved here and restored in onResume after the list has been redrawn.
        firstVisiblePosition = listView.getFirstVisiblePosition();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        is_sreen_closed = false;
        // Reloads counts that the table may have gained while the screen was hidden, including
        // download results whose redraw was skipped by the is_sreen_closed check.
        ShowListFromDatabase();
        listView.setSelection(firstVisiblePosition);
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

}
