/*
 * Runs a timed current-affairs quiz for the quiz_id passed in the launching intent, paging through
 * its questions with a ViewPager whose fragments come from CurrentAffairsQuestionFragAdapter. The
 * number of rows in current_affairs_question for that quiz sets both the page count and the
 * countdown length, one minute per question. Page changes, the arrow buttons and the
 * mark-for-review toggle read and write per-question flags in that table, keyed by quiz_id and
 * local_id, where local_id is the zero-based page index plus one. Summary dialogs rebuild
 * topic_data from those flags to count answered, unanswered, unseen and marked questions.
 * Finishing by button or by timer expiry opens QuizResultMainActivity with the elapsed time.
 */
package com.dravaza.csat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CurrentAffairsQuestion extends AppCompatActivity {
    private AdView mAdViewBanner;
    public NativeExpressAdView mAdView;
    public NativeExpressAdView mAdView2;
    CurrentAffairsQuestionFragAdapter questionFragmentAdapter;
    ViewPager viewPager;
    CustomAdapterNumbers list_adapter;
    /**
     * Zero-based page index; the matching database row is local_id = current_position + 1.
     */
    int current_position = 0;
    private SQLiteDatabase database;
    String quiz_id;
    TextView tv_timer, tv_end_quiz;
    int total_questions = 0;
    /**
     * Set when a dialog's Finish button ends the quiz, so onFinish does not open the results
     * screen a second time.
     */
    Boolean isTimerCanceled = false;
    long time_start, time_end;
    Dialog dialog;
    HashMap<String, String> map = null;
    /**
     * One map per question ("Number", "que_id", "que_status"), rebuilt from the database by
     * setnumbersbackground before each summary or selector dialog.
     */
    ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
    CountDownTimer quiz_counter;
    /**
     * Mirrors marked_review of the current question; CheckReviewMarked resyncs it on every page
     * change, and the toggle flips it.
     */
    Boolean is_marked_for_review = false;
    /**
     * Last "m:s" text produced by onTick, copied into a summary dialog's timer when the dialog
     * opens.
     */
    String remaining_time = "";
    ImageButton ib_menu_icon;
    /**
     * Timer view of whichever summary dialog was shown last; onTick keeps it updated while that
     * dialog is open.
     */
    TextView dialog_timer = null;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the quiz window's content out of screenshots and off non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_current_affairs_question);

        // Start of the elapsed time that is sent to the results screen.
        time_start = System.currentTimeMillis();
        // The launching intent must carry extras with "quiz_id"; every query in this class filters
        // on it.
        quiz_id = getIntent().getExtras().getString("quiz_id");
        database = DatabaseHelper.getInstance(getApplicationContext());
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_end_quiz = (TextView) findViewById(R.id.tv_end_quiz);
        ib_menu_icon = (ImageButton) findViewById(R.id.ib_menu_icon);
        // Must run before the timer is built, because the countdown length is derived from
        // total_questions.
        CountTotalQuestions();
        // With current_position still 0, this syncs the review label for local_id 1 and marks that
        // question visited.
        CheckReviewMarked();

        Log.i("que", String.valueOf(total_questions));
        // one minute per question
        quiz_counter = new CountDownTimer((total_questions) * ((1 * 1000) * 60), 1000) {


            public void onTick(long millisUntilFinished) {

                // Example: 125,000 ms left gives 125 s, so 2 minutes and 5 seconds, shown as
                // "2:5".
                int seconds = (int) (millisUntilFinished / 1000);

                int minutes = seconds / 60;

                seconds = seconds % 60;
                tv_timer.setText("" + minutes + ":" + seconds);
                remaining_time = "" + minutes + ":" + seconds;
                // Stays null until a summary dialog has been opened.
                if (dialog_timer != null) {
                    dialog_timer.setText(remaining_time);
                }
            }

            public void onFinish() {
                // Skipped when Finish already ended the quiz and set isTimerCanceled.
                if (!isTimerCanceled) {
                    tv_timer.setText("done!");

                    time_end = System.currentTimeMillis();
                    long elapsed_time = time_end - time_start;

                    // Finishes this activity before starting the results screen, so Back from the
                    // results does not return to the quiz.
                    CurrentAffairsQuestion.this.finish();
                    Intent intent = new Intent(getApplicationContext(), QuizResultMainActivity.class);
                    intent.putExtra("elepsed_time", elapsed_time);
                    intent.putExtra("quiz_id", quiz_id);
                    intent.putExtra("list_type", "");
                    intent.putExtra("type", "current_affair");

                    startActivity(intent);
                }
            }
        }.start();

        tv_end_quiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShowFinishQuizDialog();

            }
        });

        ib_menu_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowQuestionsSelector();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes, the arrow buttons and grid jumps alike, so each newly shown
                // question is marked visited and its review label refreshed.
                current_position = position;
                CheckReviewMarked();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        final LinearLayout ll_mark_review = (LinearLayout) findViewById(R.id.ll_mark_review);

        ll_mark_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles marked_review for the current row and updates the label and the flag to
                // match.
                if (!is_marked_for_review) {
                    String query = "UPDATE current_affairs_question set marked_review = 1 where ( quiz_id = ? AND local_id = ?)";
                    database.execSQL(query, new Object[]{String.valueOf(quiz_id), String.valueOf(current_position + 1)});
                    ((TextView) findViewById(R.id.tv_mark_review)).setText("Marked for Review");
                    ((TextView) findViewById(R.id.tv_mark_review)).setTextColor(Color.parseColor("#8863be"));
                    is_marked_for_review = true;
                } else {
                    String query = "UPDATE current_affairs_question set marked_review = 0 where ( quiz_id = ? AND local_id = ?)";
                    database.execSQL(query, new Object[]{String.valueOf(quiz_id), String.valueOf(current_position + 1)});
                    ((TextView) findViewById(R.id.tv_mark_review)).setText("Mark Review");
                    ((TextView) findViewById(R.id.tv_mark_review)).setTextColor(getResources().getColor(R.color.icon_disabled));
                    is_marked_for_review = false;
                }
            }
        });


        ImageView iv_back_button = (ImageView) findViewById(R.id.iv_back_button);

        iv_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps around: going back from the first question (0) jumps to the last
                // (total_questions - 1).
                current_position--;
                if (current_position < 0) {
                    current_position = total_questions - 1;
                }
                viewPager.setCurrentItem(current_position);
            }
        });

        ImageView iv_next_button = (ImageView) findViewById(R.id.iv_next_button);

        iv_next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps around: going forward from the last question returns to index 0.
                current_position++;
                if (current_position > total_questions - 1) {
                    current_position = 0;
                }
                viewPager.setCurrentItem(current_position);
            }
        });


        // Must follow the findViewById for viewPager, because SetAdapters attaches the adapter to
        // it.
        SetAdapters();

        // Built once and reused by ShowFinishQuizDialog; ShowAlertDialog creates its own dialog
        // instead.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_quiz_finish);

    }


    /**
     * Opens a grid of question numbers coloured by status; tapping one jumps the pager to that
     * question.
     */
    private void ShowQuestionsSelector() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Go to Question...");
        dialog.setContentView(R.layout.dialog_go_to_numbers);

        GridView grid_view = (GridView) dialog.findViewById(R.id.grid_view);
        // Refreshes topic_data first, so the grid reflects the latest visited, attempted and
        // marked flags.
        setnumbersbackground();
        grid_view.setAdapter(new CustomAdapterNumbers(CurrentAffairsQuestion.this, topic_data));


        dialog.show();

        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                dialog.cancel();

                // The grid position equals the page index because topic_data rows are ordered by
                // local_id ascending.
                viewPager.setCurrentItem(position);
                current_position = position;

            }
        });


    }

    private void setnumbersbackground() {
        // Cleared first, so repeated calls replace the list instead of appending to it.
        topic_data.clear();

        String query = "Select local_id,visited, attampted, marked_review FROM current_affairs_question WHERE ( quiz_id = ?) ORDER BY local_id ASC";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(quiz_id)});
        cursor.moveToFirst();
        // A running 1-based display number, independent of the stored local_id.
        int i = 0;
        while (!cursor.isAfterLast()) {
            i++;
            // status: 0 answered, 1 unanswered, 2 marked, 3 unseen, 4 answered and marked
            int color_result_id = 10;
            int is_visited = cursor.getInt(1);
            int is_attempted = cursor.getInt(2);
            int is_reviewed = cursor.getInt(3);

            // An unseen question is reported as 3 whatever its other flags, so a question that was
            // never visited never counts as answered or marked.
            if (is_visited == 0) {
                color_result_id = 3;
            } else {


                // Each of the four branches matches exactly one combination of the two flags; e.g.
                // attempted = 1 and marked = 0 gives 0 (answered).
                if (is_reviewed == 1 && is_attempted == 1) {
                    color_result_id = 4;
                }

                if (is_reviewed == 0 && is_attempted == 0) {
                    color_result_id = 1;
                }

                if (is_reviewed == 0 && is_attempted == 1) {
                    color_result_id = 0;
                }

                if (is_reviewed == 1 && is_attempted == 0) {
                    color_result_id = 2;
                }
            }

            map = new HashMap<String, String>();
            map.put("Number", String.valueOf(i));
            map.put("que_id", String.valueOf(cursor.getInt(0)));
            map.put("que_status", String.valueOf(color_result_id));
            topic_data.add(map);

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Loads marked_review for the current question into is_marked_for_review and the label, then
     * marks that question visited.
     */
    private void CheckReviewMarked() {
        String query = "Select marked_review FROM current_affairs_question WHERE  quiz_id = ? and local_id =  ? ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(quiz_id), String.valueOf(current_position + 1)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int is_marked_for_review = cursor.getInt(0);

            if (is_marked_for_review == 1) {
                this.is_marked_for_review = true;
                ((TextView) findViewById(R.id.tv_mark_review)).setText("Marked for Review");
                ((TextView) findViewById(R.id.tv_mark_review)).setTextColor(Color.parseColor("#8863be"));
            } else {
                this.is_marked_for_review = false;
                ((TextView) findViewById(R.id.tv_mark_review)).setText("Mark Review");
                ((TextView) findViewById(R.id.tv_mark_review)).setTextColor(getResources().getColor(R.color.icon_disabled));
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Runs on every call, so simply landing on a page marks it visited, which moves it out of
        // the unseen count.
        String query2 = "UPDATE current_affairs_question set visited = 1 where ( quiz_id = ? AND local_id = ?)";
        database.execSQL(query2, new Object[]{String.valueOf(quiz_id), String.valueOf(current_position + 1)});


    }

    /**
     * Stores the COUNT(*) result for this quiz in total_questions; the query returns a single row.
     */
    private void CountTotalQuestions() {
        String query = "Select COUNT(*) as num FROM current_affairs_question WHERE  quiz_id = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(quiz_id)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            total_questions = cursor.getInt(0);

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Builds the fragment adapter, whose page count comes from its own COUNT query on the same
     * table.
     */
    private void SetAdapters() {
        questionFragmentAdapter =
                new CurrentAffairsQuestionFragAdapter(getSupportFragmentManager(), getApplicationContext(), quiz_id);
        viewPager.setAdapter(questionFragmentAdapter);
        // Keeps up to five pages on each side of the current one alive instead of recreating their
        // fragments.
        viewPager.setOffscreenPageLimit(5);
        Runnable myRunnable = new Runnable() {
            public void run() {
                viewPager.setCurrentItem(current_position);
            }
        };

        // Posts the jump to current_position on the pager's queue with a 100 ms delay rather than
        // setting it immediately.
        viewPager.postDelayed(myRunnable, 100);

    }

    /**
     * Counts the rows of this quiz with attampted = 1 and writes that count into
     * current_affairs_list.completed_questions, setting time_spent, accuracy, my_rank and
     * attampted to 0 and total_users to 1.
     */
    private void save_question_ans() {

        String query = "Select count(*) as num from current_affairs_question where (attampted = 1 and  quiz_id = ?)  ORDER BY local_id ASC ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(quiz_id)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String query2 = "UPDATE current_affairs_list set completed_questions=" + cursor.getInt(0) + ",time_spent =0,accuracy=" + 0 + ",my_rank=" + 0 + ",total_users=1," +
                    "attampted=0 where  (quiz_id = ?)";
            database.execSQL(query2, new Object[]{String.valueOf(quiz_id)});

            cursor.moveToNext();
        }
        cursor.close();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that onTick and onFinish no longer run for a destroyed activity.
        quiz_counter.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CurrentAffairsQuestion.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the Back key (returning true) replaces normal back navigation with the summary
        // dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            ShowAlertDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Summary shown on the Back key: a new dialog with status counts and the live timer, offering
     * Finish (results) or Go Back (leave without results).
     */
    private void ShowAlertDialog() {

        final Dialog alertDialog = new Dialog(this);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setContentView(R.layout.dialog_quiz_finish);
        alertDialog.show();
        // Recomputes topic_data so the counts below reflect the current database flags.
        setnumbersbackground();
        // From now on onTick writes the countdown into this dialog's timer view too.
        dialog_timer = (TextView) alertDialog.findViewById(R.id.tv_timer_main);
        dialog_timer.setText(remaining_time);

        int answered = 0, non_answered = 0, non_visited = 0, marked_review = 0;
        CircularTextView tv_answered = (CircularTextView) alertDialog.findViewById(R.id.tv_answered);
        CircularTextView tv_non_answered = (CircularTextView) alertDialog.findViewById(R.id.tv_unanswered);
        CircularTextView tv_non_visited = (CircularTextView) alertDialog.findViewById(R.id.tv_unseen);
        CircularTextView tv_marked_review = (CircularTextView) alertDialog.findViewById(R.id.tv_marked);

        tv_answered.setTextColor(Color.parseColor("#FFFFFF"));
        tv_answered.setSolidColor("#8bc34a");
        tv_answered.setStrokeWidth(1);
        tv_answered.setStrokeColor("#8bc34a");

        // Counts only status 0, so a question that is both answered and marked (4) appears under
        // marked, not answered.
        for (int i = 0; i < topic_data.size(); i++) {
            if (topic_data.get(i).get("que_status").equals("0")) {
                answered++;
            }
        }

        tv_answered.setText(answered + "");

        tv_non_answered.setTextColor(Color.parseColor("#FFFFFF"));
        tv_non_answered.setSolidColor("#ff934b");
        tv_non_answered.setStrokeWidth(1);
        tv_non_answered.setStrokeColor("#ff934b");

        for (int i = 0; i < topic_data.size(); i++) {
            if (topic_data.get(i).get("que_status").equals("1")) {
                non_answered++;
            }
        }

        tv_non_answered.setText(non_answered + "");

        tv_non_visited.setTextColor(Color.parseColor("#0287c3"));
        tv_non_visited.setSolidColor("#FFFFFF");
        tv_non_visited.setStrokeWidth(1);
        tv_non_visited.setStrokeColor("#0287c3");

        for (int i = 0; i < topic_data.size(); i++) {
            if (topic_data.get(i).get("que_status").equals("3")) {
                non_visited++;
            }
        }

        tv_non_visited.setText(non_visited + "");

        tv_marked_review.setTextColor(Color.parseColor("#FFFFFF"));
        tv_marked_review.setSolidColor("#8863be");
        tv_marked_review.setStrokeWidth(1);
        tv_marked_review.setStrokeColor("#8863be");

        // Marked combines status 2 (marked, unanswered) and 4 (marked and answered).
        for (int i = 0; i < topic_data.size(); i++) {
            if (topic_data.get(i).get("que_status").equals("2")
                    || topic_data.get(i).get("que_status").equals("4")) {
                marked_review++;
            }
        }

        tv_marked_review.setText(marked_review + "");

        final Button dialogButton = (Button) alertDialog.findViewById(R.id.b_go_to);
        dialogButton.setText("Finish");


        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the countdown and sets isTimerCanceled before finishing, then passes the
                // elapsed time since onCreate to the results screen.
                alertDialog.cancel();
                time_end = System.currentTimeMillis();
                long elapsed_time = time_end - time_start;
                quiz_counter.cancel();
                isTimerCanceled = true;


                CurrentAffairsQuestion.this.finish();
                Intent intent = new Intent(getApplicationContext(), QuizResultMainActivity.class);
                intent.putExtra("elepsed_time", elapsed_time);
                intent.putExtra("quiz_id", quiz_id);
                intent.putExtra("list_type", "");
                intent.putExtra("type", "current_affair");
                startActivity(intent);

            }
        });

        final Button cancelButton = (Button) alertDialog.findViewById(R.id.b_cancel);
        cancelButton.setText("Go Back");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the quiz without opening the results screen; the timer is cancelled so
                // onFinish cannot open it later.
                alertDialog.cancel();
                quiz_counter.cancel();
                CurrentAffairsQuestion.this.finish();
            }
        });
    }

    /**
     * Summary reached from the end-quiz link, using the dialog built in onCreate; its cancel
     * button only closes the dialog, and the quiz and timer keep running.
     */
    private void ShowFinishQuizDialog() {

        dialog.show();
        setnumbersbackground();
        dialog_timer = (TextView) dialog.findViewById(R.id.tv_timer_main);
        dialog_timer.setText(remaining_time);

        int answered = 0, non_answered = 0, non_visited = 0, marked_review = 0;
        CircularTextView tv_answered = (CircularTextView) dialog.findViewById(R.id.tv_answered);
        CircularTextView tv_non_answered = (CircularTextView) dialog.findViewById(R.id.tv_unanswered);
        CircularTextView tv_non_visited = (CircularTextView) dialog.findViewById(R.id.tv_unseen);
        CircularTextView tv_marked_review = (CircularTextView) dialog.findViewById(R.id.tv_marked);

        tv_answered.setTextColor(Color.parseColor("#FFFFFF"));
        tv_answered.setSolidColor("#8bc34a");
        tv_answered.setStrokeWidth(1);
        tv_answered.setStrokeColor("#8bc34a");

        for (int i = 0; i < topic_data.size(); i++) {
            if (topic_data.get(i).get("que_status").equals("0")) {
                answered++;
            }
        }

        tv_answered.setText(answered + "");

        tv_non_answered.setTextColor(Color.parseColor("#FFFFFF"));
        tv_non_answered.setSolidColor("#ff934b");
        tv_non_answered.setStrokeWidth(1);
        tv_non_answered.setStrokeColor("#ff934b");

        for (int i = 0; i < topic_data.size(); i++) {
            if (topic_data.get(i).get("que_status").equals("1")) {
                non_answered++;
            }
        }

        tv_non_answered.setText(non_answered + "");

        tv_non_visited.setTextColor(Color.parseColor("#0287c3"));
        tv_non_visited.setSolidColor("#FFFFFF");
        tv_non_visited.setStrokeWidth(1);
        tv_non_visited.setStrokeColor("#0287c3");

        for (int i = 0; i < topic_data.size(); i++) {
            if (topic_data.get(i).get("que_status").equals("3")) {
                non_visited++;
            }
        }

        tv_non_visited.setText(non_visited + "");

        tv_marked_review.setTextColor(Color.parseColor("#FFFFFF"));
        tv_marked_review.setSolidColor("#8863be");
        tv_marked_review.setStrokeWidth(1);
        tv_marked_review.setStrokeColor("#8863be");

        for (int i = 0; i < topic_data.size(); i++) {
            if (topic_data.get(i).get("que_status").equals("2")
                    || topic_data.get(i).get("que_status").equals("4")) {
                marked_review++;
            }
        }

        tv_marked_review.setText(marked_review + "");


        // New listeners are attached on every call, replacing those from earlier showings of this
        // reused dialog.
        final Button dialogButton = (Button) dialog.findViewById(R.id.b_go_to);


        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                time_end = System.currentTimeMillis();
                long elapsed_time = time_end - time_start;
                quiz_counter.cancel();
                isTimerCanceled = true;


                CurrentAffairsQuestion.this.finish();
                Intent intent = new Intent(getApplicationContext(), QuizResultMainActivity.class);
                intent.putExtra("elepsed_time", elapsed_time);
                intent.putExtra("quiz_id", quiz_id);
                intent.putExtra("list_type", "");
                intent.putExtra("type", "current_affair");
                startActivity(intent);

            }
        });

        final Button cancelButton = (Button) dialog.findViewById(R.id.b_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
}
