/*
 * Drives the practice-question flow under Robolectric after TestSupport.startServer runs before
 * each test. Opening a section lists its topics, and tapping a topic fills the local database and
 * starts webQuestion, whose answers are then stored, counted against the topic and posted to the
 * server. Every test opens PracticeQuestion through openSection, then taps rows through tapTopic,
 * which waits until an activity start is recorded and replays that intent into a new webQuestion.
 * Results are read from the shown pager page, from the blog_practice_questions tables through
 * DatabaseHelper, and from the question views the server recorded for an entity id. Further tests
 * cover reopening a topic at its stored page and leaving the list while a download runs.
 */
package com.dravaza.csat.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubs.server.QuizServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Question bank topics of a section (PracticeQuestion) and their questions paged in webQuestion. */
@RunWith(RobolectricTestRunner.class)
public class PracticeQuestionTest {

    @Before
    public void setUp() throws Exception {
        // Called before each test because each test opens the section, whose topic list
        // openSection waits for.
        TestSupport.startServer();
    }

    @Test
    public void topicDownloadsQuestionsAndAnAnswerIsStoredShownAndPosted() throws Exception {
        // The entity id is stored before the screen opens, and the posted question view is looked
        // up on the server under this same id at the end of the test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("entity_id", "pq-student-job").commit();
        ActivityController<PracticeQuestion> topics = openSection();
        // The title is the section_name extra from openSection with " Questions" appended, so
        // "Quantitative Aptitude" gives "Quantitative Aptitude Questions".
        assertEquals("Quantitative Aptitude Questions", topics.get().getActionBar().getTitle().toString());
        ListView list = topics.get().findViewById(R.id.pqlist);
        // The row is built straight from the adapter rather than taken from the list's children,
        // so the check does not depend on a layout pass having run.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Percentages", ((TextView) row.findViewById(R.id.qdt)).getText().toString());
        // The count reads as the number followed by " Question", with no plural form, so 3
        // questions give "3 Question".
        assertEquals("3 Question", ((TextView) row.findViewById(R.id.inc1)).getText().toString());

        // tapTopic returns only once a start is recorded, which here is after the download, so
        // downloaded_questions already reads 3 below.
        Intent open = tapTopic(topics, 0);
        assertEquals(webQuestion.class.getName(), open.getComponent().getClassName());
        assertEquals("t11", open.getStringExtra("topic_id"));
        assertEquals("Percentages", open.getStringExtra("topic_name"));
        // topicColumn reads topic t11 in language eng, which the intent above shows is the row at
        // position 0.
        assertEquals("3", topicColumn("downloaded_questions"));

        // Robolectric records started activities without launching them, so the tap's intent is
        // replayed into a freshly built webQuestion.
        View page = shownPage(Robolectric.buildActivity(webQuestion.class, open).setup().get());
        // The question HTML is loaded with loadDataWithBaseURL, so its text is read from the
        // shadow's last such load.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wvpweb)).getLastLoadDataWithBaseURL().data
                .contains("What is 20% of 150?"));
        assertEquals("25", ((TextView) page.findViewById(R.id.wvptext2)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.wvprl6).getVisibility());

        // Taps the option row wvprl3, which the stored my_answer below shows is option (B), while
        // the correct option is (C).
        page.findViewById(R.id.wvprl3).performClick();

        TextView hint = page.findViewById(R.id.wvptext);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("You are wrong, Correct ans is (C)", hint.getText().toString());
        // After the wrong answer, wvpimage2 carries the wrong mark and wvpimage3 the right mark,
        // compared as drawable resource ids through drawableOf.
        assertEquals(R.drawable.wrong_ans, drawableOf(page, R.id.wvpimage2));
        assertEquals(R.drawable.right_ans, drawableOf(page, R.id.wvpimage3));
        WebView explanation = page.findViewById(R.id.web2);
        assertEquals(View.VISIBLE, explanation.getVisibility());
        // The explanation web view is shown after the answer, and its text is checked in the same
        // way as the question's.
        assertTrue(shadowOf(explanation).getLastLoadDataWithBaseURL().data.contains("20/100 x 150 = 30."));
        // Reads the q1 row straight from the database to check that the answer was stored, not
        // just shown.
        Cursor stored = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).rawQuery(
                "select my_answer, attempted, time_spent from blog_practice_questions where question_id = 'q1'", null);
        stored.moveToFirst();
        assertEquals("(B)", stored.getString(0));
        assertEquals(1, stored.getInt(1));
        // time_spent is only checked to be non-negative, because the test cannot control how long
        // the page stayed open.
        assertTrue(stored.getLong(2) >= 0);
        stored.close();
        // After one wrong answer, read_questions is 1 and correct_answer 0; the second test shows
        // correct_answer is a percentage of the questions read.
        assertEquals("1", topicColumn("read_questions"));
        assertEquals("0", topicColumn("correct_answer"));
        // Polls instead of asserting at once, so the check holds even when the post completes
        // after the click has returned.
        TestSupport.waitUntil(() -> QuizServer.questionViews("pq-student-job").size() == 1);
        Map<String, Object> view = QuizServer.questionViews("pq-student-job").get(0);
        assertEquals("q1", view.get("question_id"));
        assertEquals("(B)", view.get("student_ans"));
        assertEquals("(C)", view.get("correct_ans"));
        // Also checks that the save endpoint was reached over HTTPS.
        assertEquals(Boolean.TRUE, QuizServer.overHttps("/partner/auto_apps/blog_data/save_question_view.php"));
    }

    @Test
    public void oneRightAndOneWrongAnswerGiveTwoReadAndFiftyPercent() throws Exception {
        // The first topic is opened and its intent replayed in one step; this test sets no entity
        // id.
        webQuestion questions = Robolectric.buildActivity(webQuestion.class, tapTopic(openSection(), 0)).setup().get();

        // Answers the first question with wvprl4, swipes to the second and answers it with wvprl2;
        // the test expects exactly one of the two answers to be right.
        shownPage(questions).findViewById(R.id.wvprl4).performClick();
        swipeToNextPage(questions);
        shownPage(questions).findViewById(R.id.wvprl2).performClick();

        assertEquals("2", topicColumn("read_questions"));
        // correct_answer is right answers over read questions as a percentage: 1 right of 2 read
        // gives 1 * 100 / 2 = 50.
        assertEquals("50", topicColumn("correct_answer"));
    }

    @Test
    public void reopeningTheDownloadedTopicOpensAtOnceOnTheStoredPage() throws Exception {
        ActivityController<PracticeQuestion> topics = openSection();
        // Two swipes move from index 0 to index 2, and then the screen is destroyed; the reopened
        // screen is expected back at that index.
        ActivityController<webQuestion> first = Robolectric.buildActivity(webQuestion.class, tapTopic(topics, 0)).setup();
        swipeToNextPage(first.get());
        swipeToNextPage(first.get());
        first.pause().stop().destroy();
        // Pausing and resuming the list matches returning to it from the question screen.
        topics.pause().resume();

        ListView list = topics.get().findViewById(R.id.pqlist);
        // The row is tapped directly and the started intent is read at once without waiting,
        // because the topic's questions are already stored and the screen is expected to open
        // without a download.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent again = shadowOf(topics.get()).getNextStartedActivity();
        assertEquals("t11", again.getStringExtra("topic_id"));
        webQuestion reopened = Robolectric.buildActivity(webQuestion.class, again).setup().get();

        // Index 2 is the third question, the page that the two swipes reached before the screen
        // was closed.
        assertEquals(2, ((ViewPager) reopened.findViewById(R.id.viewpager1)).getCurrentItem());
        View page = shownPage(reopened);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wvpweb)).getLastLoadDataWithBaseURL().data
                .contains("60 is what percent of 240?"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.wvprl6).getVisibility());
        assertEquals("25%", ((TextView) page.findViewById(R.id.wvptext5)).getText().toString());
    }

    @Test
    public void leavingDuringADownloadDoesNotOpenTheTopicAndTopicsOpenAgainAfterReturning() throws Exception {
        ActivityController<PracticeQuestion> topics = openSection();
        ListView list = topics.get().findViewById(R.id.pqlist);
        // The row is tapped without waiting, and the list is then paused and stopped while the
        // download is still under way.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        topics.pause().stop();

        // Waits until the download finishes while the list is stopped; no start may be recorded
        // after that, because the screen had been left.
        TestSupport.waitUntil(() -> "3".equals(topicColumn("downloaded_questions")));
        assertNull(shadowOf(topics.get()).getNextStartedActivity());

        // After the list returns, a tap on position 1 must start again; that row is topic t12.
        topics.restart().start().resume();
        assertEquals("t12", tapTopic(topics, 1).getStringExtra("topic_id"));
    }

    /** Opens the section as the home list does and waits for its topics from the server. */
    private static ActivityController<PracticeQuestion> openSection() throws Exception {
        // Section s1 and its name are passed as extras; the name later forms the action bar title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeQuestion.class)
                .putExtra("section_id", "s1").putExtra("section_name", "Quantitative Aptitude");
        ActivityController<PracticeQuestion> controller = Robolectric.buildActivity(PracticeQuestion.class, intent).setup();
        final ListView list = controller.get().findViewById(R.id.pqlist);
        // The adapter is null until the topics arrive, so it is checked before its count; section
        // s1 is expected to show two topics.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return controller;
    }

    /** Taps a topic row and returns the screen it opens (after its download, if one runs). */
    private static Intent tapTopic(final ActivityController<PracticeQuestion> topics, int position) throws Exception {
        ListView list = topics.get().findViewById(R.id.pqlist);
        // performItemClick needs a row view, so one is built from the adapter, with the position
        // passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // peek leaves the recorded intent in place, so the get below can still return it and
        // consume it.
        TestSupport.waitUntil(() -> shadowOf(topics.get()).peekNextStartedActivity() != null);
        return shadowOf(topics.get()).getNextStartedActivity();
    }

    /**
     * Returns the first pager child whose visibility is VISIBLE as the page under test, and fails
     * the test if there is none.
     */
    private static View shownPage(webQuestion activity) {
        ViewGroup pager = activity.findViewById(R.id.viewpager1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    /** A finger moving right to left across the pager. */
    private static void swipeToNextPage(webQuestion activity) {
        View pager = activity.findViewById(R.id.viewpager1);
        long now = SystemClock.uptimeMillis();
        // Down at x 400 and up at x 100 on the same y, 100 ms apart, with no move events between
        // them: a 300 px drag from right to left.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0);
        pager.dispatchTouchEvent(down);
        pager.dispatchTouchEvent(up);
        // Events from obtain come from a shared pool and are handed back once both have been
        // dispatched.
        down.recycle();
        up.recycle();
    }

    private static int drawableOf(View page, int imageId) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) page.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The column name is joined into the SQL text, so callers pass only fixed column names from
     * this class.
     */
    private static String topicColumn(String column) {
        Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).rawQuery(
                "select " + column + " from blog_practice_questions_topic where topic_id = 't11' and language = 'eng'", null);
        // With no row for t11, the cursor is empty and getString fails, which fails the test.
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }
}
