/*
 * Drives CurrentAffairsQuestion under Robolectric on quiz ca2, first downloading the quiz the way
 * the quiz list does. The tests check answer feedback, the rows written to
 * current_affairs_question, the status grid and its colours, wrap-round paging, the finish and
 * back dialogs, and the hand-off to QuizResultMainActivity. Every test starts from
 * openDownloadedQuiz, which opens the screen only after the download has marked the quiz
 * downloaded. The helpers find the page the ViewPager shows and join a query's first column with
 * commas.
 */
package com.dravaza.csat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaza.csat.apputils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurrentAffairsQuestionTest {
    private ActivityController<CurrentAffairsQuestion> controller;
    private CurrentAffairsQuestion quiz;
    private SQLiteDatabase db;

    /** Downloads quiz ca2 (answers B, A, C, B) as a tap in the list does and opens it as the list does. */
    @Before
    public void openDownloadedQuiz() throws Exception {
        // The TestSupport server answers the download request made by DownloadNewCurrentAffairs.
        TestSupport.startServer();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        db = DatabaseHelper.getInstance(list);
        new DownloadNewCurrentAffairs("ca2", "eng", list, 0).DownloadCurrentAffairsDetails();
        // The screen is opened only once is_downloaded is 1, because opening it earlier could find
        // no questions stored.
        TestSupport.waitUntil(() -> "1".equals(column("SELECT is_downloaded FROM current_affairs_list WHERE quiz_id = 'ca2'")));
        Intent open = new Intent(list, CurrentAffairsQuestion.class)
                .putExtra("quiz_id", "ca2").putExtra("type", "current_affair").putExtra("list_type", "daily");
        controller = Robolectric.buildActivity(CurrentAffairsQuestion.class, open).setup();
        quiz = controller.get();
        // Idling lets the posted work run so the first page is laid out before the tests touch it.
        TestSupport.idleFor(100);
    }

    @Test
    public void answersMarksJumpsCountsAndFinishes() throws Exception {
        // The 50 ms pause is what makes question 1's time_spent reach the at-least-50 asserted
        // further down.
        Thread.sleep(50);
        // B is question 1's answer, so this tap gives the right-answer feedback.
        page().findViewById(R.id.ll_option_b).performClick();
        assertEquals("You are right", hint());
        assertEquals(R.drawable.right_ans, icon(R.id.iv_option_b));
        // After an answer the options stop being clickable, so the answer cannot be changed.
        assertFalse(page().findViewById(R.id.ll_option_a).isClickable());

        quiz.findViewById(R.id.iv_next_button).performClick();
        // Question 2's answer is A, so choosing C gives the wrong-answer hint naming (A).
        page().findViewById(R.id.ll_option_c).performClick();
        assertEquals("You are wrong, Correct ans is (A)", hint());
        assertEquals(R.drawable.wrong_ans, icon(R.id.iv_option_c));
        // Questions 3 and 4 were never answered, so the column helper shows them as empty fields
        // after the last two commas.
        assertEquals("(B),(C),,", column("SELECT user_ans FROM current_affairs_question WHERE quiz_id = 'ca2' ORDER BY local_id"));
        assertEquals("1,1,0,0", column("SELECT attampted FROM current_affairs_question WHERE quiz_id = 'ca2' ORDER BY local_id"));
        assertTrue(Integer.parseInt(column("SELECT time_spent FROM current_affairs_question WHERE local_id = 1")) >= 50);

        quiz.findViewById(R.id.ib_menu_icon).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        assertEquals(4, grid.getAdapter().getCount());
        // Grid position 2 is question 3, which is why the page then shows number 3.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
        assertEquals("3", ((TextView) page().findViewById(R.id.tv_question_number)).getText().toString());
        quiz.findViewById(R.id.ll_mark_review).performClick();
        assertEquals("Marked for Review", ((TextView) quiz.findViewById(R.id.tv_mark_review)).getText().toString());

        quiz.findViewById(R.id.tv_end_quiz).performClick();
        Dialog finish = ShadowDialog.getLatestDialog();
        // The counts read answered, unanswered, unseen, marked. Questions 1 and 2 are answered and
        // question 3 is seen and marked, so it counts as marked rather than unanswered, while
        // question 4 was never shown, giving 2 0 1 1.
        assertEquals("2 0 1 1", counts(finish));
        // The back key is consumed and opens a dialog with the same counts, labelled Finish and Go
        // Back.
        assertTrue(quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog back = ShadowDialog.getLatestDialog();
        assertEquals("2 0 1 1", counts(back));
        assertEquals("Finish", ((TextView) back.findViewById(R.id.b_go_to)).getText().toString());
        assertEquals("Go Back", ((TextView) back.findViewById(R.id.b_cancel)).getText().toString());
        // Go Back closes only the back dialog, and the finish dialog opened earlier still works
        // afterwards.
        back.findViewById(R.id.b_cancel).performClick();
        finish.findViewById(R.id.b_go_to).performClick();

        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizResultMainActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("ca2", result.getStringExtra("quiz_id"));
        assertEquals("current_affair", result.getStringExtra("type"));
        assertTrue(result.hasExtra("list_type"));
        // The extra key is spelled elepsed_time, which is the key QuizResultMainActivity reads,
        // and its value includes the earlier 50 ms pause.
        assertTrue(result.getLongExtra("elepsed_time", 0) >= 50);
        assertTrue(quiz.isFinishing());
    }

    /** Grid codes: 4 answered and marked, 1 seen unanswered, 2 marked, 3 unseen (0 answered is above). */
    @Test
    public void gridShowsEachStatusNavigationWrapsAndTimerEndOpensResults() throws Exception {
        // This leaves question 1 answered and marked, question 2 seen but unanswered, question 3
        // marked and question 4 unseen, which the four grid checks below follow in order.
        page().findViewById(R.id.ll_option_a).performClick();
        quiz.findViewById(R.id.ll_mark_review).performClick();
        quiz.findViewById(R.id.iv_next_button).performClick();
        quiz.findViewById(R.id.iv_next_button).performClick();
        quiz.findViewById(R.id.ll_mark_review).performClick();

        quiz.findViewById(R.id.ib_menu_icon).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        assertStatus(grid, 0, "#8863be", "#8bc34a");
        assertStatus(grid, 1, "#ff934b", "#FFFFFF");
        assertStatus(grid, 2, "#8863be", "#FFFFFF");
        assertStatus(grid, 3, "#FFFFFF", "#0287c3");
        ShadowDialog.getLatestDialog().cancel();

        ViewPager pager = quiz.findViewById(R.id.viewPager);
        // From question 3 (index 2) two steps forward wrap past index 3 to index 0, and one step
        // back from 0 wraps to 3.
        quiz.findViewById(R.id.iv_next_button).performClick();
        quiz.findViewById(R.id.iv_next_button).performClick();
        assertEquals(0, pager.getCurrentItem());
        quiz.findViewById(R.id.iv_back_button).performClick();
        assertEquals(3, pager.getCurrentItem());

        assertFalse(quiz.isFinishing());
        // Idling four minutes of scheduler time lets the quiz timer run out, which alone must open
        // the result screen and finish the activity.
        TestSupport.idleFor(4 * 60 * 1000);
        assertEquals(QuizResultMainActivity.class.getName(),
                shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        assertTrue(quiz.isFinishing());
    }

    /** A quiz screen the system destroys (e.g. on rotation) opens no result screen when its time would have run out. */
    @Test
    public void destroyedQuizOpensNoResults() {
        // The activity is destroyed before its timer would run out, and then five minutes are
        // idled.
        controller.pause().stop().destroy();
        TestSupport.idleFor(5 * 60 * 1000);
        // The check is at application level, so a result screen started from any context would be
        // caught.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void assertStatus(GridView grid, int position, String solid, String text) {
        CircularTextView number = grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_number);
        assertEquals(String.valueOf(position + 1), number.getText().toString());
        // solidColor is read straight from the CircularTextView field, and the text colour from
        // the view.
        assertEquals(Color.parseColor(solid), number.solidColor);
        assertEquals(Color.parseColor(text), number.getCurrentTextColor());
    }

    private View page() {
        ViewPager pager = quiz.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Returns the first VISIBLE child of the pager and throws when there is none.
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private String hint() {
        return ((TextView) page().findViewById(R.id.display_hint)).getText().toString();
    }

    private int icon(int id) {
        // The shadow reports the resource id the option icon's drawable was created from, so the
        // test can compare it with R.drawable ids.
        return shadowOf(((ImageView) page().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String counts(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_answered)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.tv_unanswered)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.tv_unseen)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.tv_marked)).getText();
    }

    private String column(String query) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(query, null)) {
            while (c.moveToNext()) {
                // NULL values become empty strings, and commas go between rows only, so four rows
                // with two NULLs print as (B),(C),,.
                out.append(c.getPosition() > 0 ? "," : "").append(c.isNull(0) ? "" : c.getString(0));
            }
        }
        return out.toString();
    }
}
