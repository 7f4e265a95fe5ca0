/*
 * Supplies one CurrentAffairsQuestionFragment per question of a quiz to a ViewPager. The page
 * count is read once, in the constructor, from a COUNT of current_affairs_question rows for that
 * quiz_id, so rows added later do not change it.
 */
package com.dravaza.csat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravaza.csat.apputils.DatabaseHelper;

public class CurrentAffairsQuestionFragAdapter extends FragmentPagerAdapter {
    private Context context = null;
    private String quiz_id = null;
    private SQLiteDatabase database;
    int total_questions = 0;

    public CurrentAffairsQuestionFragAdapter(FragmentManager fm, Context context, String quiz_id) {
        super(fm);

        this.context = context;
        this.quiz_id = quiz_id;
        database = DatabaseHelper.getInstance(context);
        CountTotal();
    }

    /**
     * Stores the single COUNT(*) row in total_questions; with no matching rows it stays 0 and the
     * pager shows no pages.
     */
    private void CountTotal() {
        String query = "Select COUNT(*) as num FROM current_affairs_question WHERE  quiz_id = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(quiz_id)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            total_questions = cursor.getInt(0);

           cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    public Fragment getItem(int position) {
        // The zero-based page position is passed straight through; the fragment receives it
        // together with quiz_id.
        return CurrentAffairsQuestionFragment.newInstance(quiz_id, position);
    }

    @Override
    public int getCount() {
        return total_questions;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    return "";
    }
}
