/*
 * Loads one quiz row by id from the local coaching_weekly_quiz table and copies its name, exam id,
 * start and end times and student counts into instance fields. The constructor takes the shared
 * database handle and the default preferences from the given activity. ShowCurrentQuiz can then be
 * called, and each call overwrites the fields with the matching row. The cursor is closed in a
 * finally block, so it is released even when reading a column throws.
 */
package com.dravaza.csat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;

import com.dravaza.csat.apputils.DatabaseHelper;
import com.dravaza.csat.activities.UserIconImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AllIndiaTestTopHelper {

    Activity activity;
    SQLiteDatabase database;
    String quiz_id = "", quiz_name = "", exam_id = "", quiz_status = "";
    Long quiz_start_time = 0L, quiz_end_time = 0L;
    int attampt_status = 5, number_of_students_completed = 0, number_of_students_enrolled = 0;
    Boolean is_timer_running = false, rank_calculation_done = false;
    CountDownTimer timer = null;
    SharedPreferences sharedPreferences;
    View view;

    public AllIndiaTestTopHelper(Activity activity){
        this.activity = activity;
        database = DatabaseHelper.getInstance(this.activity);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
    }

    public void ShowCurrentQuiz(String quiz_id, View view){
        this.view = view;
        String sql = "SELECT quiz_id,quiz_name,exam_id,primary_language, secondary_language,quiz_duration,my_rank,total_users,accuracy,slot_1_time,slot_2_time,num_student_completed,number_of_students_enrolled FROM coaching_weekly_quiz where quiz_id = ?";
        // The id is bound as a query argument rather than joined into the SQL text.
        Cursor c = database.rawQuery(sql,new String[]{String.valueOf(quiz_id)});
        c.moveToFirst();
        String language="";
        try {
        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // every field keeps its earlier value.
        if (!c.isAfterLast()){
            // If several rows share the id, the fields end up holding the last row's values.
            do{

                this.quiz_id = c.getString(0);
                this.quiz_name = c.getString(1);
                new UserIconImageLoader(activity);
                this.exam_id = c.getString(2);
                language = c.getString(3);
                // Secondary language is joined only when present and longer than two characters.
                if (c.getString(4) != null && c.getString(4).length()>2){
                    language = language+" & "+c.getString(4);
                }

                // Columns 9 and 10 (slot_1_time, slot_2_time) are read as the start and end in
                // epoch milliseconds, the unit that new Date(long) expects below.
                this.quiz_start_time = c.getLong(9);
                this.quiz_end_time = c.getLong(10);

                // --------------------------------- Exam Date --------------------------------

                try{
                    SimpleDateFormat date_format_old = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                    SimpleDateFormat date_format_new;
                    SimpleDateFormat date_format_new_2;
                    // A range is built only when start and end fall on different calendar days, in
                    // the device's default time zone.
                    if (!date_format_old.format(new Date(quiz_start_time)).equals(date_format_old.format(new Date(quiz_end_time)))){

                        date_format_new = new SimpleDateFormat("dd", Locale.US);
                        date_format_new_2 = new SimpleDateFormat("MMM yyyy", Locale.US);

                        // In the same month and year, only the days differ, for example "03 - 05
                        // Mar" plus the year, with the shared month and year written once.
                        if (date_format_new_2.format(new Date(quiz_start_time)).equals(date_format_new_2.format(new Date(quiz_end_time)))){
                            String date_range = date_format_new.format(new Date(quiz_start_time))+" - "+date_format_new.format(new Date(quiz_end_time))+" "+date_format_new_2.format(new Date(quiz_end_time));
                        }else {

                            // Across months or years both ends show day and month, and only the
                            // end's year is appended after them.
                            date_format_new = new SimpleDateFormat("dd MMM", Locale.US);
                            date_format_new_2 = new SimpleDateFormat("yyyy", Locale.US);
                            String date_range = date_format_new.format(new Date(quiz_start_time))+" - "+date_format_new.format(new Date(quiz_end_time))+" "+date_format_new_2.format(new Date(quiz_end_time));
                        }

                    }
                }catch (Exception e){

                }

                // Columns 11 and 12 hold the completed and enrolled student counts.
                this.number_of_students_completed = c.getInt(11);
                this.number_of_students_enrolled = c.getInt(12);

            } while (c.moveToNext());
        }
        } finally {
            c.close();
        }
    }



}
