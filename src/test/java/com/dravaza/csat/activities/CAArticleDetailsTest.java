/*
 * Robolectric tests of the article details screen, run against the stub server that setUp starts.
 * The first test seeds an article row that has no body, so the screen must download the body. It
 * waits until the source label is filled, then checks the labels, the columns written back to the
 * database and the HTML given to the WebView. It then opens the same article again without
 * waiting, so it can check that the stored row is shown at once. The second test opens an article
 * that fails to download, and checks the reload button and what happens after a retry.
 */
package com.dravaza.csat.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravaza.csat.R;
import com.dravaza.csat.TestSupport;
import com.dravaza.csat.apputils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CAArticleDetailsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the server is up before either test opens the screen.
        TestSupport.startServer();
    }

    @Test
    public void downloadsMissingBodyStoresItAndShowsStoredArticleAtOnce() throws Exception {
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Seeds only the list columns; full_details, writer and tags_name are left empty for the
        // download to fill. article_id_type joins the id and the type, as in "202_news_and_jobs".
        db.execSQL("INSERT INTO article_list_table (article_id_type, article_id, article_type, title, topic_name, date, short_summary)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{"202_news_and_jobs", 202, "news_and_jobs", "Railway recruitment",
                "Jobs", "2024-03-11 09:00:00", "Graduates under 30 may apply online"});
        final CAArticleDetails first = open(202, "news_and_jobs");
        // A filled source label is taken as the sign that the download has been applied. The
        // seeded title is "Railway recruitment", and the longer title expected next shows that the
        // downloaded values replace the seeded ones.
        TestSupport.waitUntil(() -> text(first, R.id.source).length() > 0);

        assertEquals("Railway recruitment: 5,000 assistant posts", text(first, R.id.feed_title));
        // The stored "2024-03-11 09:00:00" is shown as "11 Mar 2024".
        assertEquals("11 Mar 2024", text(first, R.id.feed_date));
        assertEquals("Jobs", text(first, R.id.feed_category));
        assertEquals("Official notice", text(first, R.id.source));
        // The writer's name is shown after "Written By" and a newline.
        assertEquals("Written By\nArun Das", text(first, R.id.author_name));
        // Reads the row back to prove that the download was written to the database as well as
        // shown.
        Cursor c = db.rawQuery("SELECT full_details, writer, tags_name FROM article_list_table WHERE article_type = ? AND article_id = 202",
                new String[]{"news_and_jobs"});
        c.moveToFirst();
        String body = c.getString(0);
        assertTrue(body.startsWith("<p>Graduates under 30"));
        assertEquals("Arun Das", c.getString(1));
        // Compares only the first seven characters of tags_name.
        assertEquals("Railway", c.getString(2).substring(0, 7));
        c.close();
        // The body holds "#" and "%": it reaches the WebView whole, not as a URL that they cut.
        assertTrue(body.contains("#RRB-24") && body.contains("10%"));
        // loaded() returns the data passed to loadDataWithBaseURL, so the stored body must appear
        // inside that HTML.
        assertTrue(loaded(first).contains(body));

        // No wait here: the labels must already hold the stored values once setup returns.
        CAArticleDetails again = open(202, "news_and_jobs");
        assertEquals("Railway recruitment: 5,000 assistant posts", text(again, R.id.feed_title));
        assertEquals("Written By\nArun Das", text(again, R.id.author_name));
        assertTrue(loaded(again).contains(body));
    }

    @Test
    public void failedDownloadShowsReloadButtonAndReloadTriesAgain() throws Exception {
        // No row is seeded for id 999, and the test expects its download to fail.
        final CAArticleDetails activity = open(999, "detailed_current_affairs");
        final View reload = activity.findViewById(R.id.tv_reload_article);
        TestSupport.waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        // While nothing has loaded, the top shareable block and the author block stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_top_shareable_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_author_details).getVisibility());

        // The click swaps the reload button for the progress bar before returning. The test then
        // waits for the retry to fail and the button to come back.
        reload.performClick();
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.p_progressbar).getVisibility());
        TestSupport.waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_top_shareable_content).getVisibility());
    }

    /**
     * Passes "article_id" as an int and "type" as a string; setup() runs the activity through
     * create, start, resume and visible.
     */
    private static CAArticleDetails open(int id, String type) {
        return Robolectric.buildActivity(CAArticleDetails.class,
                new Intent().putExtra("article_id", id).putExtra("type", type)).setup().get();
    }

    /** The HTML the article's WebView was given. */
    private static String loaded(CAArticleDetails activity) {
        return shadowOf((WebView) activity.findViewById(R.id.feed_detail_description)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Casts the view to TextView; a view of any other type throws ClassCastException.
     */
    private static String text(CAArticleDetails activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
