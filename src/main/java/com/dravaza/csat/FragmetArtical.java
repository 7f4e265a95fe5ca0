/*
 * Shows one article page. newInstance stores the article id and heading in the fragment's
 * arguments, and onCreate reads them back into fields. onCreateView then looks up the article's
 * HTML details in the local database and shows them under the heading.
 */
package com.dravaza.csat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravaza.csat.apputils.DatabaseHelper;

/**
 * One page of a topic's articles: the heading it was given and the details stored for its id in
 * blog_articles_details.
 */
public class FragmetArtical extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads, so both must use these same
     * constants.
     */
    private static final String ARTICLE_ID = "ARTICLE_ID";
    private static final String HEADING = "HEADING";
    /**
     * These keep their initial values when the fragment was created without arguments.
     */
    String article_id = "", heading = "";

    /**
     * The values go through setArguments rather than a constructor because the framework
     * re-creates fragments with the no-argument constructor and restores only the arguments
     * bundle.
     */
    public static FragmetArtical newInstance(String id, String heading) {
        FragmetArtical fragment = new FragmetArtical();
        Bundle args = new Bundle();
        args.putString(ARTICLE_ID, id);
        args.putString(HEADING, heading);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance.
        if (getArguments() != null) {
            article_id = getArguments().getString(ARTICLE_ID);
            heading = getArguments().getString(HEADING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artical, container, false);
        SQLiteDatabase database = DatabaseHelper.getInstance(getActivity());

        String details = "";
        Cursor c = database.rawQuery("SELECT details FROM blog_articles_details where id = ?", new String[]{article_id});
        // details stays empty when no row matches or the column is NULL, so the page shows the
        // heading over blank text.
        if (c.moveToFirst() && c.getString(0) != null) {
            details = c.getString(0);
        }
        // The cursor is closed before the views are filled, because only the copied string is used
        // after this point.
        c.close();

        ((TextView) view.findViewById(R.id.tv_article_heading)).setText(heading);
        ((TextView) view.findViewById(R.id.tv_article_details)).setText(Html.fromHtml(details));
        // The inflate call passes attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        return view;
    }
}
