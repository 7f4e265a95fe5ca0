/*
 * Pages through a topic's practice questions in the chosen language and resumes at the last page
 * viewed. onCreate reads the topic from the intent and the language from preferences, with "eng"
 * as the default. CountTotal then loads the question count and the saved page offset. SetAdapters
 * hands the count to the pager adapter and jumps to the saved page, so CountTotal must run first.
 * Each page change writes the 0-based position back to the topic row, which is what the next visit
 * resumes from.
 */
package com.dravaza.csat.activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dravaza.csat.R;
import com.dravaza.csat.adapters.webpageAdapter;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class webQuestion extends AppCompatActivity {
    SharedPreferences sharepreference;
    ViewPager viewPager;
    String topic_id,topic_name;
    int current_position = 0, total_questions = 0;
    ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map = null;
    webpageAdapter webadapter;
    String language;
    private SQLiteDatabase database;
    int total_scrolls = 0;
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_question);

        sharepreference= PreferenceManager.getDefaultSharedPreferences(this);

        database = DatabaseHelper.getInstance(getApplicationContext());

        topic_id = getIntent().getExtras().getString("topic_id");
        topic_name = getIntent().getExtras().getString("topic_name");

        language = sharepreference.getString("default_language","eng");

        try {
            // Only asks the VM to collect garbage; the VM may ignore the request.
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception ignored) {

        }
        CountTotal();

        viewPager = (ViewPager) findViewById(R.id.viewpager1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The 0-based position is saved immediately, so leaving the screen at any point
                // keeps the user's place.
                current_position = position ;
                database.execSQL("update blog_practice_questions_topic set offset = ? where topic_id = ? and language = ?",
                        new Object[]{String.valueOf(current_position), String.valueOf(topic_id), String.valueOf(language)});
                total_scrolls++;
                // collect garbage every 20 page changes
                if (total_scrolls % 20 == 0) {
                    try {
                        Runtime.getRuntime().gc();
                        System.gc();
                    } catch (Exception ignored) {

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        SetAdapters();


    }

    private void setnumbersbackground() {
        topic_data.clear();
        String Query = "Select id, attempted,my_answer,answer FROM blog_practice_questions WHERE topic_id = ? and language = ? ORDER BY id ASC";
        Log.e("Select query ",Query);
        Cursor cursor = database
                .rawQuery(Query,
                        new String[]{String.valueOf(topic_id), String.valueOf(language)});
        int question_number = 0;
        cursor.moveToFirst();
        if (cursor.isAfterLast() == false) {
            do {
                // Numbers are 1-based and follow id order, so the first row is "1".
                question_number = question_number + 1;
                map = new HashMap<String, String>();
                map.put("Number", String.valueOf(question_number));

                map.put("que_id", String.valueOf(cursor.getInt(0)));


                // 5 = answered correctly, 6 = answered wrong, 7 = not attempted
                int que_status = 7;
                // Any attempted value other than 1 leaves the status at 7.
                if (cursor.getInt(1) == 1) {
                    // Answers are compared as strings: an attempted row with my_answer "b" and
                    // answer "b" gets 5, and with my_answer "c" it gets 6.
                    if (cursor.getString(2).equals(cursor.getString(3))) {
                        que_status = 5;
                    } else {
                        que_status = 6;
                    }
                }
                map.put("que_status", que_status+"");

                topic_data.add(map);
            } while (cursor.moveToNext());
        }
    }
    private void CountTotal(){
        String count_query = "Select count(*) as num FROM blog_practice_questions WHERE topic_id = ? and language = ? ";
        Cursor cursor = database
                .rawQuery(count_query,
                        new String[]{String.valueOf(topic_id), String.valueOf(language)});
        cursor.moveToFirst();
        if (cursor.isAfterLast() == false) {
            do {

                // count(*) always returns exactly one row, so the loop runs once.
                total_questions = cursor.getInt(0);



            } while (cursor.moveToNext());


        }
        cursor.close();
       String offset_query = "Select offset FROM blog_practice_questions_topic WHERE topic_id = ? and language = ? ";
        Cursor offset_cursor = database
                .rawQuery(offset_query,
                        new String[]{String.valueOf(topic_id), String.valueOf(language)});
        offset_cursor.moveToFirst();
        // With no topic row the saved offset stays 0 and the pager opens on the first question; if
        // several rows match, the last one read wins.
        if (offset_cursor.isAfterLast() == false) {
            do {

                current_position = offset_cursor.getInt(0);



            } while (offset_cursor.moveToNext());


        }
        offset_cursor.close();


    }
    private void SetAdapters(){



        // The adapter receives only the topic id and the count; the pager has total_questions
        // pages.
        webadapter =  new webpageAdapter(getSupportFragmentManager(), getApplicationContext(), topic_id,total_questions);


        viewPager.setAdapter(webadapter);

        // Keeps up to five pages on each side of the current page alive, so nearby questions do
        // not reload while swiping.
        viewPager.setOffscreenPageLimit(5);
        // Jumps to the offset loaded by CountTotal, which also triggers onPageSelected when the
        // offset is not 0.
        viewPager.setCurrentItem(current_position);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();




    }



}
