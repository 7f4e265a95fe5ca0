/*
 * Drives the Apptitude topic list for a subject and the WebArticle pager it opens, with topics and
 * articles served by the local QuizServer. openSubject waits for the list, then measures and lays
 * it out so its row views exist. Tapping a row must start WebArticle with the topic's id and name.
 * That activity is then built from the captured intent to check the downloaded articles, the
 * stored download state and paging by swipe.
 */
package com.dravaza.csat.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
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

import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApptitudeTest {

    @Before
    public void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void subjectTopicTapPagesItsArticles() throws Exception {
        final ListView list = openSubject("Aptitude");
        assertEquals("Number System", rowText(list, 0, R.id.qdt));
        assertEquals("Topics 2", rowText(list, 0, R.id.inc1));
        assertEquals("Averages", rowText(list, 1, R.id.qdt));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The tap launches nothing here; the intent it started is read back from the application's
        // shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebArticle.class.getName(), opened.getComponent().getClassName());
        assertEquals("st1", opened.getStringExtra("topic_id"));
        assertEquals("Number System", opened.getStringExtra("topic_name"));

        // Built from the captured intent, so WebArticle gets exactly the extras the list set.
        final WebArticle article = Robolectric.buildActivity(WebArticle.class, opened).setup().get();
        final ViewPager pager = article.findViewById(R.id.viewpager);
        // shownPage returns null until a page is visible, so it serves directly as the wait
        // condition.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shownPage(pager) != null;
            }
        });
        assertEquals("Divisibility rules", pageText(pager, R.id.tv_article_heading));
        assertEquals("A number is divisible by 3 when the sum of its digits is.", pageText(pager, R.id.tv_article_details));
        // After loading, the topic's row records it as downloaded with 2 articles.
        Cursor c = DatabaseHelper.getInstance(article).rawQuery(
                "SELECT is_downloaded, downloaded_articles FROM blog_articles_topics WHERE topic_id = ?", new String[]{"st1"});
        c.moveToFirst();
        assertEquals("1 2", c.getInt(0) + " " + c.getInt(1));
        c.close();

        // A 350 px leftward drag moves the pager to item 1, the second article.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Prime numbers", pageText(pager, R.id.tv_article_heading));
        assertEquals("A prime has exactly two factors: 1 and itself.", pageText(pager, R.id.tv_article_details));
    }

    @Test
    public void englishGrammarListsOnlyItsOwnTopics() throws Exception {
        ListView list = openSubject("English Grammar");
        // Only the two grammar topics are listed, none of the aptitude ones.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tenses", rowText(list, 0, R.id.qdt));
        assertEquals("Articles", rowText(list, 1, R.id.qdt));
    }

    private static ListView openSubject(String subject) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Apptitude.class).putExtra("subject", subject);
        final ListView list = Robolectric.buildActivity(Apptitude.class, intent).setup().get().findViewById(R.id.list1);
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // A ListView creates child views only on layout; an exact 480 by 800 px gives room for the
        // rows that rowText reads through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String rowText(ListView list, int row, int id) {
        // getChildAt indexes laid-out children, which match adapter positions here because the
        // list is never scrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static String pageText(ViewPager pager, int id) {
        // Trimmed, so leading or trailing whitespace in the shown text is not compared.
        return ((TextView) shownPage(pager).findViewById(id)).getText().toString().trim();
    }

    private static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0);
        pager.dispatchTouchEvent(down);
        pager.dispatchTouchEvent(up);
        // Recycled after dispatch, since MotionEvent.obtain takes events from a shared pool.
        down.recycle();
        up.recycle();
    }
}
