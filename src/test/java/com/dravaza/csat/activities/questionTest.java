/*
 * Opens the question screen against the server, waits until its vocab list holds at least three
 * rows, and then checks the row texts and the newest-first order. Tapping the newest row is
 * expected to start a VIEW intent for that day's page and to mark only that date as seen in
 * daily_vocab_express.
 */
package com.dravaza.csat.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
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



import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The vocab express list (the question screen). */
@RunWith(RobolectricTestRunner.class)
public class questionTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test, because the screen's list is filled from the server.
        TestSupport.startServer();
    }

    @Test
    public void vocabListedNewestFirstAndTapOpensUrlAndMarksSeen() throws Exception {
        question activity = Robolectric.buildActivity(question.class).setup().get();
        ListView list = activity.findViewById(R.id.list1);
        // Polls up to 1000 times, sleeping 20 ms and running queued main-looper work on each try,
        // about 20 seconds in all; the adapter may still be null at first.
        for (int tries = 0; list.getAdapter() == null || list.getAdapter().getCount() < 3; tries++) {
            if (tries == 1000) throw new AssertionError("vocab list not shown");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View first = list.getAdapter().getView(0, null, list);
        // The newest entry is row 0 and the oldest of the three is row 2, which shows the list is
        // ordered newest first.
        assertEquals("03 Mar 2024 Vocab Express", ((TextView) first.findViewById(R.id.qdt)).getText().toString());
        assertEquals("3 Words", ((TextView) first.findViewById(R.id.qqn1)).getText().toString());
        assertEquals("160 Views", ((TextView) first.findViewById(R.id.inc1)).getText().toString());
        assertEquals("01 Mar 2024 Vocab Express",
                ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.qdt)).getText().toString());

        // Clicks row 0 with its freshly built view and reads the started intent without waiting.
        list.performItemClick(first, 0, 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://quizhost.example/vocab/2024-03-03.html", opened.getDataString());
        Cursor seen = DatabaseHelper.getInstance(activity).rawQuery(
                "select date from daily_vocab_express where is_seen = 1", null);
        seen.moveToFirst();
        // Exactly one row is marked seen, and it carries the tapped row's date.
        assertEquals(1, seen.getCount());
        assertEquals("2024-03-03", seen.getString(0));
        seen.close();
    }
}
