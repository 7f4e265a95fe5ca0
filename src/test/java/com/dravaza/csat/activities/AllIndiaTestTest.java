/*
 * Exercises the All India test list, its per-topic analysis and the DownloadWeeklyQuiz sync
 * against the local QuizServer. The server provides two tests: ait1, running and unlocked, and
 * ait2, locked and starting later. Where a case needs extra rows, they are seeded into
 * coaching_weekly_quiz and weekly_quiz_question directly. Outcomes are read back through the
 * screen's views and through those tables. Downloads are waited for by queuing a marker task
 * behind them on the serial executor.
 */
package com.dravaza.csat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaza.csat.R;
import com.dravaza.csat.TestSupport;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllIndiaTestTest {
    /**
     * One hour in milliseconds, used to place slot times relative to now.
     */
    static final long HOUR = 3600000L;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void openListsDownloadedTestsAndTapShowsTopicAnalysis() throws Exception {
        // Nothing is seeded here, so both rows come from the server download.
        final AllIndiaTest activity = Robolectric.buildActivity(AllIndiaTest.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_all_india_test);
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });

        // Latest start first: the locked test that starts in about three days, then the running one.
        assertRow(list.getAdapter(), 0, "All India Test 2", "Test will start in", "2 Days");
        assertRow(list.getAdapter(), 1, "All India Test 1", "Test will end in", "1 Days");

        // Tapping the running test, row 1, opens its topic analysis in the fl_topic_analysis frame
        // and hides the list.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Its view rebuilt on the same fragment (as a pager or the back stack does) lists each topic once.
        Fragment analysis = activity.getFragmentManager().findFragmentById(R.id.fl_topic_analysis);
        // Detaching and reattaching with commitNow rebuilds the fragment's view synchronously.
        // Four groups afterwards show that the topics were not appended a second time.
        activity.getFragmentManager().beginTransaction().detach(analysis).commitNow();
        activity.getFragmentManager().beginTransaction().attach(analysis).commitNow();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_test_list).getVisibility());
        ExpandableListView topics = activity.findViewById(R.id.list);
        ExpandableListAdapter groups = topics.getExpandableListAdapter();
        assertEquals(4, groups.getGroupCount());
        View group = groups.getGroupView(0, false, null, topics);
        assertEquals("Percentages", text(group, R.id.tv_topic));
        assertEquals("Quantitative Aptitude", text(group, R.id.tv_subtopic));
        assertEquals("1 Questions", text(group, R.id.tv_total_questions));

        // Clicking the group at flat position 0 expands it, so its one child takes flat position
        // 1.
        topics.performItemClick(group, 0, 0);
        assertEquals(1, groups.getChildrenCount(0));
        View question = groups.getChildView(0, 0, true, null, topics);
        assertEquals("What is 15% of 200?", text(question, R.id.tv_question));
        assertEquals("Skipped", text(question, R.id.tv_status));

        // Tapping the question opens a dialog with its options; option C reads 30, and the skipped
        // status carries 0 marks.
        topics.performItemClick(question, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("30", ((TextView) dialog.findViewById(R.id.answer_c)).getText().toString());
        assertEquals("Skipped / 0 Mark", ((TextView) dialog.findViewById(R.id.tv_status)).getText().toString());
        dialog.dismiss();

        // Back from the analysis returns to the list without finishing the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_test_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_topic_analysis).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listShowsCountdownForUpcomingRunningAndEndedTests() throws Exception {
        // Plain activity used only to reach the database before AllIndiaTest opens.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase database = DatabaseHelper.getInstance(context);
        // Slots are set relative to now, so the day counts below hold whenever the test runs.
        long now = System.currentTimeMillis();
        // Another exam's tests, so the screen's refresh (exam "") keeps them.
        insert(database, "up", now + 50 * HOUR, now + 90 * HOUR);
        insert(database, "soon", now + 5 * HOUR, now + 50 * HOUR);
        insert(database, "running", now - 5 * HOUR, now + 30 * HOUR);
        insert(database, "closing", now - 30 * HOUR, now + 5 * HOUR);
        insert(database, "ended", now - 90 * HOUR, now - 50 * HOUR);

        AllIndiaTest activity = Robolectric.buildActivity(AllIndiaTest.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_all_india_test);
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The two server tests plus the five seeded rows give 7.
                return list.getAdapter().getCount() == 7;
            }
        });

        ListAdapter rows = list.getAdapter();
        // Rows by slot 1, latest first: ait2, up, soon, ait1, running, closing, ended.
        assertRow(rows, 1, "up", "Test will start in", "2 Days");
        assertRow(rows, 2, "soon", "Test is about to start ", "0 Days");
        assertRow(rows, 4, "running", "Test will end in", "1 Days");
        assertRow(rows, 5, "closing", "Test is about to end ", "0 Days");
        // Bound to the recycled view of the upcoming row, as the list does when scrolling.
        View ended = rows.getView(6, rows.getView(1, null, list), list);
        assertEquals("ended", text(ended, R.id.wvptext1));
        assertEquals("Test has endedd", text(ended, R.id.testStrt));
        assertEquals("", text(ended, R.id.slote2));
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(now - 90 * HOUR), text(ended, R.id.slote1));
    }

    @Test
    public void latestTestWithoutSecondaryLanguageOpensTheList() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        // This row leaves secondary_language unset, while insert gives every other seeded row ''.
        DatabaseHelper.getInstance(context).execSQL("INSERT INTO coaching_weekly_quiz (batch_quiz_id, quiz_id, quiz_name, exam_id, primary_language,"
                + " slot_1_time, slot_2_time) VALUES ('eng only', 'eng only', 'eng only', 'other', 'eng', ?, ?)", new Object[]{now + 200 * HOUR, now + 250 * HOUR});

        // The list is read right after setup without any wait, so the seeded row must already be
        // listed from the table by then.
        AllIndiaTest activity = Robolectric.buildActivity(AllIndiaTest.class).setup().get();

        ListView list = activity.findViewById(R.id.lv_all_india_test);
        // A start 200 h ahead is 8 days and 8 hours, shown as 8 Days; as the latest start, it
        // heads the list.
        assertRow(list.getAdapter(), 0, "eng only", "Test will start in", "8 Days");
    }

    @Test
    public void downloadStoresUnlockedTestQuestionsAndLeavesLockedTestEmpty() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        final SQLiteDatabase database = DatabaseHelper.getInstance(context);
        // Sets the student, then posts a result for ait1 straight to the server's perf save path,
        // so the download has a saved performance to bring back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("entity_id", "ait-student").commit();
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("quiz_id", "ait1");
        result.put("student_id", "ait-student");
        result.put("score", "8");
        result.put("time", "600");
        result.put("accuracy", "62.5");
        ConnectionHelper.performPostCall("http://api.quizhost.example/mock_test/perf/save", result);

        download(context);

        // ait1 is unlocked, downloaded and has four questions stored; the locked ait2 has no
        // questions and no downloaded flag.
        assertEquals("true 1 4", state(database, "ait1"));
        assertEquals("false 0 0", state(database, "ait2"));
        // The posted accuracy of 62.5 and the attempted flag end up on ait1's row.
        Cursor c = database.rawQuery("SELECT accuracy, attampted FROM coaching_weekly_quiz WHERE quiz_id = 'ait1'", null);
        assertTrue(c.moveToFirst());
        assertEquals("62.5 1", c.getString(0) + " " + c.getInt(1));
        c.close();
    }

    @Test
    public void testWhoseQuestionCannotBeStoredStaysToBeFetchedAgain() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase database = DatabaseHelper.getInstance(context);
        // A question of ait1 already stored for another test: its question_id is unique.
        database.execSQL("INSERT INTO weekly_quiz_question (quiz_id, question_id) VALUES ('other', 'ait1q2')");

        download(context);
        // With the clash, ait1 is listed but not marked downloaded. The count of 0 shows that none
        // of its questions is kept, not only the clashing one.
        assertEquals("true 0 0", state(database, "ait1"));

        // Removing the clash lets a second download store all four questions and set
        // is_downloaded.
        database.execSQL("DELETE FROM weekly_quiz_question WHERE quiz_id = 'other'");
        download(context);
        assertEquals("true 1 4", state(database, "ait1"));
    }

    /** Runs the list and details download as the screen does and waits for it on the serial executor. */
    private static void download(Activity context) throws Exception {
        new DownloadWeeklyQuiz(context, "").DownloadAllWeeklyTestDetails(true, false);
        final AtomicBoolean done = new AtomicBoolean();
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time in queue order, so this marker's
        // doInBackground runs only after the tasks queued before it have finished.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                done.set(true);
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // waitUntil also idles the main looper, so the main-thread results of those tasks are
        // applied while it waits.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done.get();
            }
        });
    }

    @Test
    public void testWithOneSlotIsStoredAndUpdated() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase database = DatabaseHelper.getInstance(context);
        DownloadWeeklyQuiz download = new DownloadWeeklyQuiz(context, "");
        // One test in JSON with a single slot timestamp; %s takes the name, so the same _id can be
        // saved twice with different names.
        String quiz = "{\"_id\":\"one\",\"batch_id\":\"b1\",\"name\":\"%s\",\"numQuestions\":\"10\",\"unlocked\":\"false\","
                + "\"rank_calculation_done\":\"false\",\"num_student_completed\":0,\"slots\":[{\"timestamp\":1800000000000}]}";

        // Saving the same _id a second time must leave the row read back with the second name.
        download.SaveQuizListInDatabase(new JSONObject(String.format(quiz, "One slot test")));
        download.SaveQuizListInDatabase(new JSONObject(String.format(quiz, "One slot test, renamed")));

        Cursor c = database.rawQuery("SELECT quiz_name, slot_1_time, slot_2_time FROM coaching_weekly_quiz WHERE quiz_id = 'one'", null);
        assertTrue(c.moveToFirst());
        assertEquals("One slot test, renamed", c.getString(0));
        assertEquals(1800000000000L, c.getLong(1));
        // With only one slot given, slot_2_time is filled with the slot 1 timestamp.
        assertEquals(1800000000000L, c.getLong(2));
        c.close();
    }

    /** unlocked, is_downloaded and the number of stored questions of a test. */
    private static String state(SQLiteDatabase database, String quizId) {
        // The correlated subquery counts the weekly_quiz_question rows with the test's quiz_id.
        // unlocked is read as text, so it appears as true or false.
        Cursor c = database.rawQuery("SELECT unlocked, is_downloaded, (SELECT count(*) FROM weekly_quiz_question q WHERE q.quiz_id = w.quiz_id)"
                + " FROM coaching_weekly_quiz w WHERE quiz_id = ?", new String[]{quizId});
        // finally closes the cursor even when moveToFirst fails the assertion.
        try {
            assertTrue(c.moveToFirst());
            return c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2);
        } finally {
            c.close();
        }
    }

    private static void insert(SQLiteDatabase database, String name, long slot1, long slot2) {
        // The name doubles as batch id and quiz id; every row seeded here gets exam 'other' and an
        // empty secondary language.
        database.execSQL("INSERT INTO coaching_weekly_quiz (batch_quiz_id, quiz_id, quiz_name, exam_id, primary_language, secondary_language,"
                + " slot_1_time, slot_2_time) VALUES (?, ?, ?, 'other', 'eng', '', ?, ?)", new Object[]{name, name, name, slot1, slot2});
    }

    private static void assertRow(ListAdapter rows, int position, String name, String wording, String days) {
        // A null convertView and parent make the adapter build a fresh row view.
        View row = rows.getView(position, null, null);
        assertEquals(name, text(row, R.id.wvptext1));
        assertEquals(wording, text(row, R.id.testStrt));
        assertEquals(days, text(row, R.id.slote2));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
