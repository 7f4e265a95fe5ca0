/*
 * Lists the locally stored All India Tests with the latest slot_1_time first, draws the first of
 * them into a header through AllIndiaTestTopHelper, and swaps the list for a
 * QuizResultTopicAnalysis fragment when a row is tapped. onCreate draws from the database at once
 * and starts a server refresh. It then queues an empty task whose onPostExecute redraws the list
 * from the database. The rows, the click handler and the adapter all use the one topic_data list.
 */
package com.dravaza.csat.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravaza.csat.AllIndiaTestTopHelper;
import com.dravaza.csat.QuizResultTopicAnalysis;
import com.dravaza.csat.R;
import com.dravaza.csat.adapters.IndiaTestAdapter;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the All India Tests stored in coaching_weekly_quiz, refreshed from the server on open. A
 * tap shows the test's topic analysis in place of the list; back returns to the list.
 */
public class AllIndiaTest extends AppCompatActivity {
    private ListView listView;
    View ll_test_list, ll_current_test, fl_topic_analysis;
    SQLiteDatabase database;
    HashMap<String, String> map = null;
    /**
     * Rows in display order. The list is cleared and refilled on each redraw, and each new adapter
     * is given this same object.
     */
    ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_india_test);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = DatabaseHelper.getInstance(getApplicationContext());

        listView = (ListView) findViewById(R.id.lv_all_india_test);
        ll_test_list = findViewById(R.id.ll_test_list);
        ll_current_test = findViewById(R.id.ll_current_test);
        fl_topic_analysis = findViewById(R.id.fl_topic_analysis);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes topic_data directly, which is valid because the adapter
                // was built from this list.
                ShowTopicAnalysis(topic_data.get(position).get("quiz_id"));
            }
        });

        ShowListFromDatabase();

        // DownloadWeeklyQuiz runs its tasks on the serial executor when useThreadPool is false,
        // so this task's onPostExecute comes after theirs.
        new DownloadWeeklyQuiz(this, "").DownloadAllWeeklyTestDetails(true, false);
        // doInBackground does nothing. The task exists only so that its onPostExecute runs in
        // order on the serial executor.
        class RedrawListTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ShowListFromDatabase();
            }
        }
        new RedrawListTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void ShowListFromDatabase() {
        topic_data.clear();
        // Sorting by slot_1_time descending puts the latest test at index 0, which is the one
        // shown as the current test.
        Cursor c = database.rawQuery("SELECT quiz_id,quiz_name,slot_1_time,slot_2_time FROM coaching_weekly_quiz order by slot_1_time desc", null);
        if (c.moveToFirst()) {
            do {
                map = new HashMap<String, String>();
                map.put("quiz_id", c.getString(0));
                map.put("quiz_name", c.getString(1));
                map.put("slot_1_time", String.valueOf(c.getLong(2)));
                map.put("slot_2_time", String.valueOf(c.getLong(3)));
                topic_data.add(map);
            } while (c.moveToNext());
        }
        c.close();
        listView.setAdapter(new IndiaTestAdapter(this, topic_data));
        // The current-test header is drawn only when at least one test is stored. With an empty
        // table it keeps whatever it showed before.
        if (topic_data.size() > 0) {
            new AllIndiaTestTopHelper(this).ShowCurrentQuiz(topic_data.get(0).get("quiz_id"), ll_current_test);
        }
    }

    private void ShowTopicAnalysis(String quiz_id) {
        ll_test_list.setVisibility(View.GONE);
        fl_topic_analysis.setVisibility(View.VISIBLE);
        // Adding the transaction to the back stack is what lets onBackPressed remove the fragment
        // with popBackStack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_topic_analysis, QuizResultTopicAnalysis.newInstance(quiz_id, "weekly_quiz"))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The container's visibility serves as the record of which view is showing, so back first
        // returns from the analysis to the list and only then leaves the activity.
        if (fl_topic_analysis.getVisibility() == View.VISIBLE) {
            fl_topic_analysis.setVisibility(View.GONE);
            ll_test_list.setVisibility(View.VISIBLE);
            getSupportFragmentManager().popBackStack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button goes through onBackPressed, so it also closes an open
        // analysis before it leaves the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
