/*
 * Pager adapter for a quiz result screen with three tabs: Summary, Answers and Top Users. Each tab
 * is created by its fragment's newInstance with the same category id, elapsed time, list type and
 * type given to the constructor.
 */
package com.dravaza.csat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class DailyQuizFragAdapter extends FragmentPagerAdapter {
    private Context context = null;
    long elapsed_time;
    String  server_cat_id, list_type, type;

    public DailyQuizFragAdapter(FragmentManager fm, Context context, String server_cat_id,
                                long elapsed_time, String list_type, String type) {
        super(fm);
        this.context = context;
        this.server_cat_id = server_cat_id;
        this.list_type = list_type;
        this.elapsed_time = elapsed_time;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 or 2 falls back to the summary page.
        switch (position) {
            case 0:
                return QuizResultSummary.newInstance(server_cat_id, elapsed_time, list_type, type);
            case 1:
                return QuizResultAnswers.newInstance(server_cat_id, elapsed_time, list_type, type);
            case 2:
                return QuizResultTopUsers.newInstance(server_cat_id, elapsed_time, list_type, type);
            default:
                return QuizResultSummary.newInstance(server_cat_id, elapsed_time, list_type, type);
        }

    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same order as getItem, with "Summary" as the fallback.
        switch (position) {
            case 0:
                return "Summary";
            case 1:
                return "Answers";
            case 2:
                return "Top Users";
        }
        return "Summary";
    }
}
