/*
 * Checks the results screen a student reaches after a current-affairs quiz. The quiz questions
 * come from the local QuizServer, and the answers are written straight into the question table.
 * showResult seeds the answers and the signed-in student, opens QuizResultMainActivity and waits
 * for the server round trip. The other helpers read whichever ViewPager page is showing, swipe on
 * to the answers and top-users pages, and query the stored rows. Every test first calls
 * TestSupport.startServer, so it does not start with an earlier test's database connection or
 * running tasks.
 */
package com.dravaza.csat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaza.csat.apputils.DatabaseHelper;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.QuizServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizResultMainActivityTest {
    /**
     * Plain activity used only as a Context for the database, the preferences and the intents.
     */
    private Activity host;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Fetched after startServer has cleared DatabaseHelper's cached instance, so it is not a
        // connection left over from an earlier test.
        db = DatabaseHelper.getInstance(host);
    }

    /** ca1 answers B, C, A, B; the quiz screen left 1 right, 2 wrong, 3 marked, 4 unseen. */
    @Test
    public void summaryAnswersAndTopUsersOfTheAttempt() throws Exception {
        // Answers map to local_id 1 to 4: one right, one wrong, and two null and so unattempted.
        QuizResultMainActivity result = showResult("ca1", "j8-student", "(B)", "(A)", null, null);
        View summary = page(result);
        // Worked marks: one right at +4 and one wrong at -1 give 3.0, and four questions at 4
        // marks each give the 16.0 maximum. Accuracy is 1 of 4, hence 25% and the pie's 1/4.
        assertEquals("Correct 1\nWrong 1\nSkipped 2", text(summary, R.id.tv_overall_answers_svalue));
        assertEquals("1/4", ((PieChart) summary.findViewById(R.id.pie_chert)).getCenterText().toString());
        assertEquals("3.0 / 16.0", text(summary, R.id.tv_user_score_heading));
        assertEquals("25%", text(summary, R.id.tv_accuracy_details));
        assertEquals("Cutoff Score : 9", text(summary, R.id.tv_cutoff_marks));
        // A score of 3.0 is below the cutoff of 9, hence Not Qualified.
        assertEquals("Not Qualified", text(summary, R.id.tv_user_status));
        // A rank of 1 / 1: this student is the only one ranked for ca1 in this test.
        assertEquals("1 / 1", text(summary, R.id.tv_rank_value));
        assertEquals("+10", text(summary, R.id.tv_points_value));
        // The same accuracy, rank and attempted flag must also be written back to the quiz's list
        // row.
        assertEquals("25,1,1", row("SELECT accuracy, my_rank, attampted FROM current_affairs_list WHERE quiz_id = 'ca1'"));
        // Both result uploads, the performance save and the progress update, must have reached the
        // server over HTTPS.
        assertEquals(Boolean.TRUE, QuizServer.overHttps("/current_affair/v2/perf/save"));
        assertEquals(Boolean.TRUE, QuizServer.overHttps("/partner/auto_apps/quiz_apis/update_quiz_progress.php"));

        // The second page holds one answer card per question and starts at question 1.
        swipeLeft(result);
        View answers = page(result);
        assertEquals("Correct / +4.0 Marks", text(answers, R.id.tv_status));
        assertEquals("My Answer & Correct Answer", text(answers, R.id.status_b));
        // Jump positions are 0-based, so 1 opens question 2, the wrong answer, where the student's
        // pick and the correct option are labelled separately.
        jump(answers, 1);
        assertEquals("Wrong / -1.0 Mark", text(answers, R.id.tv_status));
        assertEquals("My Answer", text(answers, R.id.status_a));
        assertEquals("Correct Answer", text(answers, R.id.status_c));
        // Position 2 is question 3, which was left unanswered.
        jump(answers, 2);
        assertEquals("Skipped / 0 Mark", text(answers, R.id.tv_status));
        // The favourite is stored on the row for local_id 3. The icon follows each question:
        // question 2 shows the normal icon, and question 3 shows the selected one again on return.
        answers.findViewById(R.id.rl_favourite).performClick();
        assertEquals("1", row("SELECT is_favourite FROM current_affairs_question WHERE quiz_id = 'ca1' AND local_id = 3"));
        assertEquals(R.drawable.qp_fav_btn_selected, icon(answers, R.id.iv_favourite));
        jump(answers, 1);
        assertEquals(R.drawable.qp_fav_btn_normal, icon(answers, R.id.iv_favourite));
        jump(answers, 2);
        assertEquals(R.drawable.qp_fav_btn_selected, icon(answers, R.id.iv_favourite));

        // The third page is the top-users list; its row 0 below the header is this student.
        swipeLeft(result);
        View me = topUser(result, 0);
        assertEquals("Rank : 1", text(me, R.id.tv_rank));
        // The signed-in student's row is told apart by the background #2E9AFE.
        assertEquals(Color.parseColor("#2E9AFE"), ((ColorDrawable) me.getBackground()).getColor());
    }

    @Test
    public void allWrongAttemptScoresBelowZeroAndDoesNotQualify() throws Exception {
        // Four wrong answers at -1 each give -4.0 out of 16.0 and 0% accuracy.
        View summary = page(showResult("ca3", "all-wrong-student", "(D)", "(D)", "(D)", "(D)"));
        assertEquals("Correct 0\nWrong 4\nSkipped 0", text(summary, R.id.tv_overall_answers_svalue));
        assertEquals("-4.0 / 16.0", text(summary, R.id.tv_user_score_heading));
        assertEquals("0%", text(summary, R.id.tv_accuracy_details));
        assertEquals("Not Qualified", text(summary, R.id.tv_user_status));
    }

    @Test
    public void aBetterSecondResultMovesTheFirstStudentToRankTwo() throws Exception {
        // First run: rank-first, with only question 1 answered, is ranked alone.
        assertEquals("1 / 1", text(page(showResult("ca2", "rank-first", "(B)", null, null, null)), R.id.tv_rank_value));
        // rank-second answers all four questions and takes rank 1 of 2.
        assertEquals("1 / 2", text(page(showResult("ca2", "rank-second", "(B)", "(A)", "(C)", "(B)")), R.id.tv_rank_value));
        // Reopening as rank-first (showResult rewrites the preferences) reuses the downloaded quiz
        // and now shows rank 2 of 2.
        QuizResultMainActivity first = showResult("ca2", "rank-first", "(B)", null, null, null);
        assertEquals("2 / 2", text(page(first), R.id.tv_rank_value));
        // Two swipes reach the top-users page, where the highlighted row of this student has moved
        // to position 1.
        swipeLeft(first);
        swipeLeft(first);
        assertEquals("Rank : 1", text(topUser(first, 0), R.id.tv_rank));
        View me = topUser(first, 1);
        assertEquals("Rank : 2", text(me, R.id.tv_rank));
        assertEquals(Color.parseColor("#2E9AFE"), ((ColorDrawable) me.getBackground()).getColor());
    }

    /** A stored quiz the server no longer has: the upload fails, so no rank is shown or stored. */
    @Test
    public void failedUploadShowsAndStoresNoRank() throws Exception {
        // Seeded by hand instead of through showResult, so no download is tried for a quiz the
        // server does not have.
        db.execSQL("INSERT INTO current_affairs_list (quiz_id, language, quiz_name, list_type) VALUES ('gone', 'eng', 'Gone', 'daily')");
        db.execSQL("INSERT INTO current_affairs_question (quiz_id, question, option_a, option_b, option_c, option_d, ans, description,"
                + " question_id, local_id, user_ans, attampted) VALUES ('gone', 'Q', 'a', 'b', 'c', 'd', '(A)', '', 'g1', 1, '(A)', 1)");
        Intent intent = new Intent(host, QuizResultMainActivity.class).putExtra("quiz_id", "gone")
                .putExtra("elepsed_time", 60000L).putExtra("list_type", "").putExtra("type", "current_affair");
        QuizResultMainActivity result = Robolectric.buildActivity(QuizResultMainActivity.class, intent).setup().get();
        // The points field still gets its '+' text when the upload fails, so the same wait works
        // here.
        TestSupport.waitUntil(() -> text(page(result), R.id.tv_points_value).startsWith("+"));
        assertEquals("0 / 1", text(page(result), R.id.tv_rank_value));
        // After the failed upload the list row holds rank 0 with a total of 1 user.
        assertEquals("0,1", row("SELECT my_rank, total_users FROM current_affairs_list WHERE quiz_id = 'gone'"));
    }

    /** Downloads the quiz once, stores the student's answers and opens the results as the quiz screen does. */
    private QuizResultMainActivity showResult(String quizId, String student, String... answers) throws Exception {
        // Downloads only when the quiz has no list row yet, since row returns an empty string when
        // no row matches. A second showResult in one test therefore reuses the stored questions.
        if (row("SELECT is_downloaded FROM current_affairs_list WHERE quiz_id = '" + quizId + "'").isEmpty()) {
            new DownloadNewCurrentAffairs(quizId, "eng", host, 0).DownloadCurrentAffairsDetails();
            // The download runs in the background; waitUntil idles the main looper until the list
            // row reports is_downloaded 1.
            TestSupport.waitUntil(() -> "1".equals(row("SELECT is_downloaded FROM current_affairs_list WHERE quiz_id = '" + quizId + "'")));
        }
        for (int i = 0; i < answers.length; i++) {
            // Index i goes to local_id i + 1. A null answer stores NULL with attampted 0, and
            // every question given an entry is marked visited.
            db.execSQL("UPDATE current_affairs_question SET user_ans = ?, attampted = ?, visited = 1 WHERE quiz_id = ? AND local_id = ?",
                    new Object[]{answers[i], answers[i] == null ? 0 : 1, quizId, i + 1});
        }
        // Sets the signed-in student; rank-first and rank-second within one test differ only here.
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putString("entity_id", student).putString("name", student).commit();
        Intent intent = new Intent(host, QuizResultMainActivity.class).putExtra("quiz_id", quizId)
                .putExtra("elepsed_time", 60000L).putExtra("list_type", "").putExtra("type", "current_affair");
        QuizResultMainActivity result = Robolectric.buildActivity(QuizResultMainActivity.class, intent).setup().get();
        // Returns only once the points field starts with '+', the sign used here that the server
        // response has been shown.
        TestSupport.waitUntil(() -> text(page(result), R.id.tv_points_value).startsWith("+"));
        return result;
    }

    private static View page(Activity result) {
        ViewPager pager = result.findViewById(R.id.viewpager1);
        // Takes the first VISIBLE child as the shown page; when none is visible it throws an
        // AssertionError instead of returning null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void swipeLeft(Activity result) {
        ViewPager pager = result.findViewById(R.id.viewpager1);
        long now = SystemClock.uptimeMillis();
        // A 360 px leftward drag in 100 ms with no move events in between, which the pager takes
        // as a swipe to the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, 310, 0));
    }

    private static void jump(View answers, int position) {
        // Opens the jump dialog, then clicks the grid cell built fresh from the adapter at that
        // position; getLatestDialog returns the dialog just shown.
        answers.findViewById(R.id.iv_jump_icon).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    /** The row of the top users list below its header, once the list has come from the server. */
    private static View topUser(Activity result, int position) throws Exception {
        ListView list = page(result).findViewById(R.id.listView);
        // Position + 1 skips the header row. The wait lasts until the adapter holds that row,
        // since the list arrives from the server.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position + 1);
        return list.getAdapter().getView(position + 1, null, list);
    }

    private static int icon(View parent, int id) {
        // Reads the resource id the shown drawable was created from, so icons are compared by
        // their R.drawable id.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String row(String query) {
        // Joins the first row's columns with commas; an empty result means the query matched no
        // row. try-with-resources closes the cursor.
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(query, null)) {
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i > 0 ? "," : "").append(c.getString(i));
                }
            }
        }
        return out.toString();
    }
}
