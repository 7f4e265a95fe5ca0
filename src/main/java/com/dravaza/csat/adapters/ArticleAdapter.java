/*
 * Pages through a list of article maps, building one article fragment per page from each map's
 * "id" and "heading" values. The list is held by reference, and its size sets the page count.
 */
package com.dravaza.csat.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.dravaza.csat.FragmetArtical;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleAdapter extends FragmentStatePagerAdapter {
    ArrayList<HashMap<String,String>> topic_data;

    public ArticleAdapter(FragmentManager fm,ArrayList<HashMap<String,String>> topic_data) {
        super(fm);
        this.topic_data=topic_data;
        Log.e("ad data adapter",""+topic_data.size());

    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this only when a page needs a new fragment; position
        // must be below getCount.
        HashMap<String,String > article = topic_data.get(position);
        Log.e("get &&&&&&&&&&&",article.get("id"));
        Log.e("get object *******",article.get("heading"));

        return FragmetArtical.newInstance(article.get("id"),article.get("heading"));
    }

    @Override
    public int getCount() {
        return topic_data.size();
    }
}
