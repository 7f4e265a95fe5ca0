/*
 * Pager adapter that creates one WebPageFragment for each question position in a topic, using the
 * page count fixed at construction. FragmentStatePagerAdapter keeps only nearby pages alive and
 * restores the others from saved state.
 */
package com.dravaza.csat.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class webpageAdapter extends FragmentStatePagerAdapter {
    private Context context = null;
    private String topic_id = null;
    int total_questions = 0;

    /**
     * total_questions should equal the topic's row count; pages beyond the last row load no
     * question.
     */
    public webpageAdapter(FragmentManager fm, Context context, String topic_id, int total_questions) {
        super(fm);
        this.context = context;
        this.topic_id = topic_id;
        this.total_questions = total_questions;
    }

    @Override
    public Fragment getItem(int position) {
        // The page position becomes the fragment's SQL offset, so page n shows the nth question of
        // the topic in id order.
        return WebPageFragment.newInstance(position, topic_id);
    }

    @Override
    public int getCount() {
        return total_questions;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
