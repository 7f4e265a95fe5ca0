/*
 * Robolectric test of the daily current-affairs quiz list. It starts the stub server, waits for
 * three quiz rows and lays out the list so that row views exist. It checks the order and labels of
 * the rows, then taps the newest quiz and expects its questions to be downloaded and stored before
 * the question screen starts. Finally it marks stored answers, pauses and resumes the screen, taps
 * again, and expects the answers to be cleared.
 */
package com.dravaza.csat.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaza.csat.CurrentAffairsQuestion;
import com.dravaza.csat.R;
import com.dravaza.csat.TestSupport;
import com.dravaza.csat.apputils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CAQuizelistTest {

    @Test
    public void listsDailyQuizzesDownloadsOnTapAndReopensWithAnswersReset() throws Exception {
        TestSupport.startServer();
        ActivityController<CAQuizelist> controller = Robolectric.buildActivity(CAQuizelist.class).setup();
        CAQuizelist activity = controller.get();
        final ListView list = activity.findViewById(R.id.aptilist6);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // ListView creates child views only when laid out; without this, getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);

        // Newest first: ca3 is the latest daily quiz of the data, ca1 the oldest.
        SimpleDateFormat name = new SimpleDateFormat("dd MMMM, yyyy");
        // The topic label is a date formatted as "dd MMMM, yyyy" in the default locale, so the
        // expected text is built with the same formatter instead of being written out.
        assertEquals(name.format(new Date(1709424000000L)), ((TextView) list.getChildAt(0).findViewById(R.id.tv_topic)).getText().toString());
        assertEquals(name.format(new Date(1709251200000L)), ((TextView) list.getChildAt(2).findViewById(R.id.tv_topic)).getText().toString());
        assertEquals("Question : 4", ((TextView) list.getChildAt(0).findViewById(R.id.tv_total_questions)).getText().toString());
        assertEquals("Incomplete", ((TextView) list.getChildAt(0).findViewById(R.id.tv_attampted_status)).getText().toString());

        // The first tap is on a quiz that has not been downloaded, so the next screen starts only
        // after the download; the test waits for it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CurrentAffairsQuestion.class.getName(), opened.getComponent().getClassName());
        assertEquals("ca3", opened.getStringExtra("quiz_id"));
        SQLiteDatabase db = DatabaseHelper.getInstance(activity);
        // Four questions are stored with local_id 1 to 4, which matches the "Question : 4" label.
        assertEquals("1,2,3,4", column(db, "SELECT local_id FROM current_affairs_question WHERE quiz_id = 'ca3' ORDER BY local_id"));
        assertEquals("1", column(db, "SELECT is_downloaded FROM current_affairs_list WHERE quiz_id = 'ca3'"));

        // Back on the list a stored answer is wiped when the downloaded quiz is opened again.
        db.execSQL("UPDATE current_affairs_question SET user_ans = '(A)', attampted = 1 WHERE quiz_id = 'ca3'");
        // Pausing and resuming brings the list back. It is laid out again so that row 0 exists for
        // the click.
        controller.pause().resume();
        list.layout(0, 0, 480, 2000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // No wait this time: the quiz is already downloaded and opens at once.
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CurrentAffairsQuestion.class.getName(), opened.getComponent().getClassName());
        assertEquals("current_affair", opened.getStringExtra("type"));
        assertEquals("daily", opened.getStringExtra("list_type"));
        // All four attampted values are back to 0 after the second tap.
        assertEquals("0,0,0,0", column(db, "SELECT attampted FROM current_affairs_question WHERE quiz_id = 'ca3'"));
    }

    /**
     * Joins the first column of every result row with commas, so no rows gives "".
     */
    private static String column(SQLiteDatabase db, String query) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(query, null)) {
            while (c.moveToNext()) {
                out.append(out.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        return out.toString();
    }
}
