package com.dravaza.csat;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Result screen of a finished quiz: a pager with the summary, answers and top users pages of
 * DailyQuizFragAdapter, all for the quiz given in the extras.
 */
public class QuizResultMainActivity extends AppCompatActivity {
    ViewPager viewPager;
    String quiz_id = "", list_type = "", type = "";
    long elapsed_time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_question);

        Bundle extras = getIntent().getExtras();
        quiz_id = extras.getString("quiz_id");
        // The key is spelled "elepsed_time" to match the sender; a missing key reads as 0.
        elapsed_time = extras.getLong("elepsed_time");
        list_type = extras.getString("list_type");
        type = extras.getString("type");

        viewPager = (ViewPager) findViewById(R.id.viewpager1);
        // All four extras are handed to the adapter unchanged.
        viewPager.setAdapter(new DailyQuizFragAdapter(getSupportFragmentManager(), getApplicationContext(), quiz_id, elapsed_time, list_type, type));
    }
}
