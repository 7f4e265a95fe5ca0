/*
 * Robolectric tests of the paged article list for one article type, run against the stub server.
 * The first test checks the first page of 10 rows and scrolls to the end, which loads a second
 * page and brings the count to 12. A further scroll past the end leaves the count at 12. A pull to
 * refresh then reloads the first page and updates a stored row in place, and tapping a row opens
 * the details screen with the row's id and type. The second test makes a page load fail through
 * the system proxy settings, then checks the toast and that the next scroll loads the page.
 */
package com.dravaza.csat.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CAandJobsListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server before each test, so the first load in open() has something to fetch.
        TestSupport.startServer();
    }

    @Test
    public void pagesOnScrollRefreshesOnPullStoresRowsAndOpensTappedArticle() throws Exception {
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        final CAandJobsListActivity activity = open();
        final ListView list = activity.findViewById(R.id.aptilist5);

        // open() waits for the first load, so the first page of 10 rows is already there.
        assertEquals(10, list.getAdapter().getCount());
        layout(list);
        View first = list.getChildAt(0);
        assertEquals("New criminal procedure code comes into force", text(first, R.id.ca_title));
        // The date and the category share one label, separated by a space.
        assertEquals("12 Mar 2024 Polity", text(first, R.id.ca_date_and_category));
        assertTrue(text(first, R.id.ca_short_sumary).startsWith("The code sets time limits"));

        // Selecting the last row, index 9, and laying out brings the end of the list into view.
        // That starts the next page load, and the spinner is showing straight away.
        list.setSelection(9);
        layout(list);
        assertTrue(spinning(activity.swiperefresh));
        TestSupport.waitUntil(() -> !spinning(activity.swiperefresh));
        // The second page adds 2 rows: 10 becomes 12.
        assertEquals(12, list.getAdapter().getCount());
        layout(list);
        assertEquals("Central bank keeps the policy rate unchanged", text(list.getChildAt(list.getChildCount() - 1), R.id.ca_title));

        // Scrolling to the end again after the second page: the test waits for any load to finish,
        // then expects no spinner and still 12 rows.
        list.setSelection(11);
        layout(list);
        TestSupport.waitUntil(() -> !spinning(activity.swiperefresh));
        layout(list);
        assertFalse(spinning(activity.swiperefresh));
        assertEquals(12, list.getAdapter().getCount());

        // A stored article comes again with the refresh: its row is updated, not added twice.
        db.execSQL("UPDATE article_list_table SET title = 'old' WHERE article_id = 112 AND article_type = ?",
                new Object[]{"detailed_current_affairs"});
        // Goes back to the top so the swipe layout can take a pull.
        list.setSelection(0);
        layout(list);
        long t = SystemClock.uptimeMillis();
        // A down at y 10 and an up at y 400 one hundred milliseconds later make a 390-pixel
        // downward drag, which the swipe layout is expected to treat as a pull to refresh.
        activity.swiperefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        activity.swiperefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // The refresh replaces the list with the first page, so the count goes back to 10.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 10);

        // A count of 1 shows that the row was updated, not added again; max(title) is simply the
        // one row's title, restored from 'old'.
        Cursor c = db.rawQuery("SELECT count(*), max(title) FROM article_list_table WHERE article_type = ? AND article_id = 112",
                new String[]{"detailed_current_affairs"});
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        assertEquals("New criminal procedure code comes into force", c.getString(1));
        c.close();

        layout(list);
        // The click goes to the cardview inside the row, not to the list item.
        list.getChildAt(0).findViewById(R.id.cardview).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAArticleDetails.class.getName(), opened.getComponent().getClassName());
        // The extras carry row 112's id and the list's type.
        assertEquals(112, opened.getIntExtra("article_id", 0));
        assertEquals("detailed_current_affairs", opened.getStringExtra("type"));
    }

    @Test
    public void failedScrollLoadSaysSoAndTheNextScrollLoadsThePage() throws Exception {
        final CAandJobsListActivity activity = open();
        final ListView list = activity.findViewById(R.id.aptilist5);
        assertEquals(10, list.getAdapter().getCount());

        // No network: every http request goes to a proxy port where nothing listens.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "9");
        try {
            list.setSelection(9);
            layout(list);
            assertTrue(spinning(activity.swiperefresh));
            // Waits for the failed load to end while the proxy settings are still in force.
            TestSupport.waitUntil(() -> !spinning(activity.swiperefresh));
        } finally {
            // In a finally block so the properties are cleared even if an assertion fails; later
            // requests in this test then reach the server again.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals("Could not load, check your connection", ShadowToast.getTextOfLatestToast());
        // The failed page adds no rows.
        assertEquals(10, list.getAdapter().getCount());

        // The same scroll again retries the page, which shows that a failure does not stop paging.
        list.setSelection(9);
        layout(list);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 12);
    }

    /**
     * The screen, shown only once its first load has landed: a scroll while that load runs would
     * start a second first-page load (the screen does not mark the first load as loading).
     */
    private static CAandJobsListActivity open() throws Exception {
        // Only create() runs at first. The rest of the lifecycle follows once the spinner is gone.
        ActivityController<CAandJobsListActivity> screen = Robolectric.buildActivity(CAandJobsListActivity.class,
                new Intent().putExtra("type", "detailed_current_affairs")).create();
        TestSupport.waitUntil(() -> !spinning(screen.get().swiperefresh));
        return screen.start().postCreate(null).resume().visible().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Detects a load by looking for a visible ProgressBar among the swipe layout's direct
     * children; returns false if there is none.
     */
    private static boolean spinning(ViewGroup swipe) {
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ProgressBar && swipe.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Measures at exactly 480 by 800 and lays out, so the ListView creates the rows in view and
     * its scroll handling sees the new position.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
