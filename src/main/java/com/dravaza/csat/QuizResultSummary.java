/*
 * Shows the result screen for a finished quiz and reports the result to the server. onCreateView
 * counts correct, wrong and skipped answers from the local SQLite table chosen by the quiz type.
 * It then derives the allotted time, cutoff, accuracy and score, draws a pie chart, and starts
 * PostQuizScoreToServer and CheckIfVideoExist. PostQuizScoreToServer gathers answers, batches and
 * coachings on the UI thread, posts the score and reads back rank and total users. Its
 * onPostExecute fills the remaining views, starts UpdateQuizProgressOnServer with that rank and
 * writes the result into the local quiz list table. The counters, weightages and JSON arrays are
 * fields shared by all of these steps, so everything computed in onCreateView must be in place
 * before the post task starts.
 */
package com.dravaza.csat;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;
import com.dravaza.csat.activities.UserIconImageLoader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizResultSummary extends Fragment {
    /**
     * Bundle keys under which newInstance stores its arguments; onCreate reads them back with the
     * same keys.
     */
    private static final String SERVER_CAT_ID = "SERVER_CAT_ID";
    private static final String ELAPSED_TIME = "ELAPSED_TIME";
    private static final String LIST_TYPE = "LIST_TYPE";
    private static final String TYPE = "TYPE";
    private SQLiteDatabase database;
    private long elapsed_time;
    /**
     * rank and total_users stay 0 and 1 unless the server reply sets them, so the rank line reads
     * "0 / 1" when no usable reply arrives.
     */
    private int accuracy = 0, rank = 0, total_users = 1, old_accracy = 0, quiz_alloted_time = 0;
    /**
     * type falls back to "current_affair" when the fragment has no arguments; is_duplicate is sent
     * to the server as this literal text.
     */
    private String user_name_text = "", quiz_id = "", student_id = "", list_type = "", type = "current_affair", is_duplicate = "false";
    /**
     * The two id lists are comma-joined in PostQuizScoreToServer.onPreExecute; parent_quiz_id is
     * only filled by getQuizparameter, so it stays empty for every type except speed tests.
     */
    String batches_ids = "", coaching_ids = "", parent_quiz_id = "";
    /**
     * questions is built in PostQuizScoreToServer.onPreExecute and sent again by
     * UpdateQuizProgressOnServer; sections is only built by getQuizparameter and stays null for
     * other quiz types, which is why the post checks it before sending.
     */
    JSONArray questions = null, sections = null;
    RelativeLayout loadingPanel;

    /**
     * Marks per correct answer and penalty per wrong answer; speed tests overwrite them from
     * other_quizzes, and other types keep 4 and 1. score is a float and goes negative when the
     * penalties outweigh the marks.
     */
    float right_question_weightage = 4, wrong_question_weightage = 1, score = 0, top_user_score = 0;
    private int total_correct_ans = 0, total_wrong_ans = 0, total_unattampt_ans = 0, total_questions = 0, top_user_time = 0;


    /**
     * Both start as a single space and gain ", value" per question, so the answers "(A)" and ""
     * end up as " , (A), ".
     */
    String answers_string = " ", answer_time_string = " ";
    SharedPreferences sharepreference = null;

    View view;
    String quiz_duration;
    int cutoff_marks = 0;
    /**
     * sections_map is replaced for each section; each map in sections_array_list holds that
     * section's counts, time and score as strings, which are parsed back when the sectional rows
     * are drawn.
     */
    HashMap<String, String> sections_map = null;
    ArrayList<HashMap<String, String>> sections_array_list = new ArrayList<>();
    PieChart mChart;

    /**
     * elapsed_time travels as a decimal string and onCreate parses it back with Long.parseLong, so
     * the two must stay in step.
     */
    public static QuizResultSummary newInstance(String id, long elapsed_time, String list_type, String type) {
        QuizResultSummary fragment = new QuizResultSummary();
        Bundle args = new Bundle();
        args.putString(SERVER_CAT_ID, id);
        args.putString(ELAPSED_TIME, String.valueOf(elapsed_time));
        args.putString(LIST_TYPE, list_type);
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: empty quiz id, zero elapsed time and
        // the current_affair type.
        if (getArguments() != null) {
            quiz_id = getArguments().getString(SERVER_CAT_ID);
            elapsed_time = Long.parseLong(getArguments().getString(ELAPSED_TIME));
            list_type = getArguments().getString(LIST_TYPE);
            type = getArguments().getString(TYPE);
        }
    }

    /**
     * Order matters here: counts first, then the type-specific timing and weights, then cutoff,
     * accuracy and score, and only then the score post and chart, which read all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.current_affairs_result_summary_new, container, false);
        // database and sharepreference must be set before CountTotalQuestions and the tasks below,
        // which all read them.
        database = DatabaseHelper.getInstance(getActivity());
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        user_name_text = sharepreference.getString("name", "");
        student_id = sharepreference.getString("entity_id", "0");


        UserIconImageLoader loader = new UserIconImageLoader(getActivity());
        // The profile picture path is keyed by the stored entity_id, which defaults to "0" when
        // none is saved.
        String image_url = "https://s3.ap-south-1.amazonaws.com/quizmedia/profile_pic/" + student_id + ".png";
        RoundedImageView user_image = (RoundedImageView) view.findViewById(R.id.iv_user_image);
        loader.DisplayImage(image_url, user_image);


        loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);

        // Fills the three counters that every later calculation in this method uses.
        CountTotalQuestions();

        // Speed tests take duration, weightages and cutoff from the quiz's own row; quiz_duration
        // is in minutes, so 20 becomes 20 * 60 * 1000 = 1,200,000 ms.
        if (type.equals("speed_test")) {
            getQuizparameter();
            quiz_alloted_time = (Integer.parseInt(quiz_duration) * 60 * 1000);
            ((LinearLayout) view.findViewById(R.id.ll_share_result)).setVisibility(View.VISIBLE);
        } else {
            right_question_weightage = 4;
            wrong_question_weightage = 1;
            // Other types allow 1.5 minutes per question: 10 questions give 10 * 60000 * 1.5 =
            // 900,000 ms, or 15 minutes.
            double minutes_per_question = 1.5;
            // 1.5 minutes per question
            quiz_alloted_time = (int) (((total_correct_ans + total_wrong_ans + total_unattampt_ans) * 60 * 1000) * minutes_per_question);
        }

        // A zero cutoff, which is always the case outside speed tests, falls back to 60 percent of
        // full marks: 10 questions at 4 marks give (int)(40 * 0.6) = 24.
        if (cutoff_marks == 0) {
            cutoff_marks = (int)((((total_correct_ans + total_wrong_ans + total_unattampt_ans) * right_question_weightage) * 0.6));
        }
        // Raised to 1 so the accuracy division cannot divide by zero on a quiz with no rows; the
        // chart centre then shows "0/1".
        total_questions = (total_correct_ans + total_wrong_ans + total_unattampt_ans);
        if (total_questions == 0) {
            total_questions = 1;
        }
        // Integer percentage that truncates: 2 correct of 3 gives 66, not 67.
        accuracy = (total_correct_ans * 100) / (total_questions);
        // With 7 correct and 2 wrong at weights 4 and 1, this gives 28 - 2 = 26; the cap below
        // keeps it at most total_questions times the correct weight.
        score = (total_correct_ans * right_question_weightage) - (total_wrong_ans * wrong_question_weightage);
        if (score > (total_questions * right_question_weightage)) {
            score = total_questions * right_question_weightage;
        }


        // Any exception from starting the post is swallowed so the rest of the screen still
        // renders.
        try {
            new PostQuizScoreToServer().execute();
        } catch (Exception e) {
        }

        // Reads parent_quiz_id, which getQuizparameter has already set above for speed tests.
        CheckIfVideoExist();
        mChart = (PieChart) view.findViewById(R.id.pie_chert);
        // Percent values with a large hole leave room for the correct/total text drawn in the
        // centre.
        mChart.setUsePercentValues(true);
        mChart.setDescription(null);
        mChart.setDragDecelerationFrictionCoef(.95f);
        mChart.setDrawHoleEnabled(true);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(120);
        mChart.setCenterTextSize(20f);
        mChart.setCenterTextColor(Color.parseColor("#808080"));
        mChart.setHoleRadius(80f);
        mChart.setDrawCenterText(true);
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setDrawSliceText(false);
        mChart.setCenterText(String.valueOf(total_correct_ans) + "/" + String.valueOf(total_questions));

        // The three counters are final by this point, so the slices match the centre text.
        setChartData();
        mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        TextView overall_answers_typevalue = (TextView) view.findViewById(R.id.tv_overall_answers_svalue);
        overall_answers_typevalue.setText("Correct " + total_correct_ans + "\nWrong " + total_wrong_ans + "\nSkipped " + total_unattampt_ans);

        return view;
    }

    /**
     * Reads the speed test's settings, then builds per-section results. If several rows match
     * quiz_id, the last row's values win. Sections are the distinct section_id and name pairs
     * sorted by name. For each one, a second query counts correct, wrong and skipped with the same
     * rule as CountTotalQuestions, sums time_spent and scores with the weightages just loaded, so
     * the settings query has to run first. Each section is stored twice: as a string map for the
     * sectional views and as a JSON object for the server post.
     */
    private void getQuizparameter() {

        String get_quiz_parameters = "Select  quiz_duration,right_question_weightage,wrong_question_weightage,cutoff_marks,parent_quiz_id from other_quizzes where (quiz_id = ?)";
        Cursor quiz_cursor = database.rawQuery(get_quiz_parameters, new String[]{String.valueOf(quiz_id)});
        quiz_cursor.moveToFirst();
        if (!quiz_cursor.isAfterLast()) {
            do {
                quiz_duration = quiz_cursor.getString(0);
                right_question_weightage = quiz_cursor.getFloat(1);
                wrong_question_weightage = quiz_cursor.getFloat(2);
                cutoff_marks = quiz_cursor.getInt(3);
                // quiz_duration is in minutes; onCreateView recomputes the same allotted time from
                // it after this returns.
                quiz_alloted_time = (quiz_cursor.getInt(0) * 60 * 1000);
                parent_quiz_id = quiz_cursor.getString(4);
            }
            while (quiz_cursor.moveToNext());
        }
        quiz_cursor.close();
        sections = new JSONArray();
        String get_section = "Select distinct section_id,section_name from other_quiz_question where quiz_id = ? order by section_name asc";
        Cursor section_cursor = database.rawQuery(get_section, new String[]{String.valueOf(quiz_id)});
        section_cursor.moveToFirst();
        if (!section_cursor.isAfterLast()) {
            do {
                String get_data = "Select ans, user_ans, attampted,time_spent from other_quiz_question where (quiz_id = ? and section_id = ?) ORDER BY local_id ASC";
                Cursor cursor = database.rawQuery(get_data, new String[]{String.valueOf(quiz_id), String.valueOf(section_cursor.getString(0))});
                cursor.moveToFirst();
                // Counters restart for every section.
                int my_sectional_correct = 0, my_sectional_wrong = 0, my_sectional_skip = 0, my_sectional_time = 0;
                if (!cursor.isAfterLast()) {
                    do {
                        // A row counts only when attampted is 1: a user_ans equal to ans is
                        // correct and any other answer is wrong; every other row is skipped.
                        if (cursor.getInt(2) == 1) {
                            if (cursor.getString(1).equals(cursor.getString(0))) {
                                my_sectional_correct++;
                            } else {
                                my_sectional_wrong++;
                            }
                        } else {
                            my_sectional_skip++;
                        }
                        my_sectional_time += cursor.getInt(3);
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // For example, 3 correct and 1 wrong at weights 4 and 1 give 11.0, stored below as
                // the text "11.0".
                float my_sectional_usersore = (my_sectional_correct * right_question_weightage) - (my_sectional_wrong * wrong_question_weightage);


                // A JSON failure for one section is logged, and the loop moves on to the next
                // section.
                try {
                    sections_map = new HashMap<String, String>();
                    sections_map.put("section_id", section_cursor.getString(0));
                    sections_map.put("section_name", section_cursor.getString(1));
                    sections_map.put("correct", "" + my_sectional_correct);
                    sections_map.put("wrong", "" + my_sectional_wrong);
                    sections_map.put("skipped", "" + my_sectional_skip);
                    sections_map.put("time", "" + my_sectional_time);
                    sections_map.put("score", "" + my_sectional_usersore);
                    sections_array_list.add(sections_map);

                    //update online
                    JSONObject obj_sec = new JSONObject();
                    obj_sec.put("section_id", section_cursor.getString(0));
                    obj_sec.put("section_name", section_cursor.getString(1));
                    obj_sec.put("correct", "" + my_sectional_correct);
                    obj_sec.put("wrong", "" + my_sectional_wrong);
                    obj_sec.put("skipped", "" + my_sectional_skip);
                    obj_sec.put("time", "" + my_sectional_time);
                    obj_sec.put("score", "" + my_sectional_usersore);


                    sections.put(obj_sec);


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            while (section_cursor.moveToNext());
        }
        section_cursor.close();
    }

    /**
     * Builds three slices in the fixed order correct, wrong, skipped; the colour list is matched
     * to the entries by position, so reordering either one swaps the slice colours.
     */
    private void setChartData() {


        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        entries.add(new PieEntry(total_correct_ans, "Correct"));
        entries.add(new PieEntry(total_wrong_ans, "Wrong"));
        entries.add(new PieEntry(total_unattampt_ans, "Skipped"));

        ArrayList xvalues = new ArrayList();
        xvalues.add("Correct");
        xvalues.add("Wrong");
        xvalues.add("Skipped");

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#1bb70f"));
        colors.add(Color.parseColor("#ea4d10"));
        colors.add(Color.parseColor("#a6aba3"));
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);
        PieData data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        mChart.setData(data);

        // Clears any highlighted slice and redraws with the new data.
        mChart.highlightValues(null);
        mChart.invalidate();

    }

    /**
     * Counts answers for the quiz in the table that matches type: current_affairs_question,
     * quizzes_details or other_quiz_question. The counters are reset first, so a second call does
     * not add to earlier totals. For rows given as (ans, user_ans, attampted), ("(A)", "(A)", 1),
     * ("(B)", "(C)", 1) and ("(D)", null, 0) give 1 correct, 1 wrong and 1 skipped.
     */
    private void CountTotalQuestions() {
        total_correct_ans = 0;
        total_wrong_ans = 0;
        total_unattampt_ans = 0;

        String get_data = "";
        if (type.equals("current_affair")) {
            get_data = "Select ans, user_ans, attampted from current_affairs_question where (quiz_id = ?) ORDER BY local_id ASC";
        } else if (type.equals("mock_test")) {
            get_data = "Select ans, user_ans, attampted from quizzes_details where (quiz_id = ?) ORDER BY local_id ASC";
        } else if (type.equals("speed_test")) {
            get_data = "Select ans, user_ans, attampted from other_quiz_question where (quiz_id = ?) ORDER BY local_id ASC";
        }

        Cursor cursor = database.rawQuery(get_data, new String[]{String.valueOf(quiz_id)});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                if (cursor.getInt(2) == 1) {
                    if (cursor.getString(1).equals(cursor.getString(0))) {
                        total_correct_ans++;
                    } else {
                        total_wrong_ans++;
                    }
                } else {
                    total_unattampt_ans++;
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Posts the full progress record, including the rank and total_users that
     * PostQuizScoreToServer has just read and the questions array it built, which is why it is
     * only started from that task's onPostExecute. Batch, coaching and quiz names come from shared
     * preferences. Any failure leaves the reply empty.
     */
    public void UpdateQuizProgressOnServer() {
        class DownloadTask extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params) {

                String s = "";
                try {
                    HashMap<String, String> hashmap = new HashMap<String, String>();

                    hashmap.put("student_id", student_id);
                    hashmap.put("batch_id", sharepreference.getString("batch_id", ""));
                    hashmap.put("batch_name", sharepreference.getString("batch_name", ""));
                    hashmap.put("coaching_id", sharepreference.getString("coaching_id", ""));
                    hashmap.put("coaching_name", sharepreference.getString("coaching_name", ""));
                    hashmap.put("quiz_id", quiz_id);
                    hashmap.put("quiz_name", sharepreference.getString("test_name", ""));
                    hashmap.put("quiz_type", type);
                    hashmap.put("rank", "" + rank);
                    hashmap.put("total_users", "" + total_users);
                    hashmap.put("accuracy", "" + accuracy);
                    hashmap.put("total_correct", "" + total_correct_ans);
                    hashmap.put("total_wrong", "" + total_wrong_ans);
                    hashmap.put("total_skipped", "" + total_unattampt_ans);
                    hashmap.put("total_time", "" + elapsed_time);
                    hashmap.put("quiz_alloted_time", "" + quiz_alloted_time);
                    // questions must already exist; PostQuizScoreToServer.onPreExecute creates it.
                    hashmap.put("questions", questions.toString());
                    String Link = "https://quizserver.example/partner/auto_apps/quiz_apis/update_quiz_progress.php";
                    s = ConnectionHelper.performPostCall(Link, hashmap, true, getActivity());
                    Log.e("Update Quiz Result ", s);

                } catch (Exception e) {

                }
                return s;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                TextView green_points = (TextView) view.findViewById(R.id.tv_points_value);
                // The raw reply is shown after a "+", so an empty reply displays just "+".
                green_points.setText("+" + s);
            }
        }
        DownloadTask downloadTask = new DownloadTask();
        // From HONEYCOMB on, plain execute() runs AsyncTasks one at a time, so the thread-pool
        // executor lets this run alongside the other tasks; older versions use execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }
    }

    /**
     * Checks whether an analysis video exists for the quiz and shows the video panel only in that
     * case. The panel is hidden before the request starts. The background step opens a GET on the
     * media URL and returns "okay" only for an HTTP 200 with a positive content length. Any
     * exception, another status code, or an unknown length (getContentLength returns -1) leaves
     * the result empty, and the panel stays hidden.
     */
    public void CheckIfVideoExist() {
        class DownloadTask extends AsyncTask<Void, String, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                view.findViewById(R.id.rl_video_analysis_main).setVisibility(View.GONE);

            }

            @Override
            protected String doInBackground(Void... params) {

                String s = "";
                try {
                    URL url;
                    // Speed tests with a parent quiz use the parent's video; an id of two
                    // characters or fewer, including the empty default, falls back to quiz_id.
                    if (parent_quiz_id.length() > 2)
                        url = new URL("https://s3.ap-south-1.amazonaws.com/quizmedia/videos/quiz/" + parent_quiz_id + ".mp4");
                    else
                        url = new URL("https://s3.ap-south-1.amazonaws.com/quizmedia/videos/quiz/" + quiz_id + ".mp4");

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    // connect
                    urlConnection.connect();
                    long contentLength = urlConnection.getContentLength();

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        if (contentLength > 0)
                            s = "okay";
                    }
                    urlConnection.disconnect();


                } catch (Exception e) {

                }
                return s;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s.equals("okay")) {
                    view.findViewById(R.id.rl_video_analysis_main).setVisibility(View.VISIBLE);
                    ((RelativeLayout) view.findViewById(R.id.rl_video_analysis_main)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    view.findViewById(R.id.rl_video_analysis_main).setVisibility(View.GONE);
                }


            }
        }
        DownloadTask downloadTask = new DownloadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }
    }

    /**
     * Posts the score and answers to the server, then fills the result views. onPreExecute runs on
     * the UI thread and does the local reads. It joins the student's batch and coaching ids for
     * the current language and walks the quiz's question rows to build answers_string,
     * answer_time_string and the questions JSON array. doInBackground posts these with the
     * counters from onCreateView and reads rank and total users from the reply; onPostExecute
     * shows the results and stores them locally.
     */
    class PostQuizScoreToServer extends AsyncTask<Void, Void, Void> {
        /**
         * Looked up when the task object is created, so the task must be constructed after view
         * has been inflated.
         */
        RelativeLayout loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        int time_sum = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingPanel.setVisibility(View.VISIBLE);

            // Only batches whose my_status is '0' for the stored language are included.
            String get_batches = "Select batch_id,coaching_id FROM batches_list where my_status = '0' and language = ?";
            Cursor batch_cursor = database.rawQuery(get_batches, new String[]{String.valueOf(sharepreference.getString("language", ""))});
            batch_cursor.moveToFirst();
            if (!batch_cursor.isAfterLast()) {
                do {
                    // Each id is prefixed with ", ", so ids 5 and 7 give ", 5, 7"; the substring
                    // below drops the leading ", " and leaves "5, 7".
                    batches_ids = batches_ids + ", " + batch_cursor.getString(0);
                    coaching_ids = coaching_ids + ", " + batch_cursor.getString(1);
                }
                while (batch_cursor.moveToNext());
            }
            batch_cursor.close();
            // Trimmed only when something longer than the bare separator was collected; with no
            // batches both lists stay empty.
            if (batches_ids.length() > 2) {
                batches_ids = batches_ids.substring(2);
                coaching_ids = coaching_ids.substring(2);
            }
            String get_data = "";
            // Rebuilt here; UpdateQuizProgressOnServer later sends this same array.
            questions = new JSONArray();
            if (type.equals("current_affair")) {
                get_data = "Select user_ans,time_spent,ans,attampted, question_id from current_affairs_question where (quiz_id = ?) ORDER BY local_id ASC";
            } else if (type.equals("mock_test")) {
                get_data = "Select user_ans,time_spent,ans,attampted, question_id from quizzes_details where (quiz_id = ?) ORDER BY local_id ASC";
            } else if (type.equals("speed_test")) {
                // Only speed tests select section_id and topic_id, which are read by position 5
                // and 6 further down.
                get_data = "Select user_ans,time_spent,ans,attampted, question_id,section_id,topic_id from other_quiz_question where (quiz_id = ?) ORDER BY local_id ASC";
            }

            Cursor cursor = database.rawQuery(get_data, new String[]{String.valueOf(quiz_id)});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    String answer = cursor.getString(0);
                    // A missing answer becomes "", which is sent as option 0 and appears as an
                    // empty slot in answers_string.
                    if (answer == null) {
                        answer = "";
                    }
                    answers_string = answers_string + ", " + answer;


                    // update json object
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("question_id", cursor.getString(cursor.getColumnIndex("question_id")));
                        // The letter labels map to option numbers 1 to 5; anything else, including
                        // an empty answer, is sent as 0.
                        if (answer.equals("(A)")) {
                            obj.put("option_selected", 1);
                        } else if (answer.equals("(B)")) {
                            obj.put("option_selected", 2);
                        } else if (answer.equals("(C)")) {
                            obj.put("option_selected", 3);
                        } else if (answer.equals("(D)")) {
                            obj.put("option_selected", 4);
                        } else if (answer.equals("(E)")) {
                            obj.put("option_selected", 5);
                        } else {
                            obj.put("option_selected", 0);
                        }
                        // Same rule as CountTotalQuestions: only attempted rows are compared
                        // against ans, and the rest are marked skipped.
                        if (cursor.getInt(3) == 1) {//if question attampted
                            if (answer.equals(cursor.getString(2))) {
                                obj.put("status", "correct");
                            } else {
                                obj.put("status", "wrong");
                            }
                        } else {
                            obj.put("status", "skipped");
                        }

                        if (type.equals("speed_test")) {
                            obj.put("section_id", cursor.getString(5));
                            // Concatenating with "" turns a null topic_id into the text "null".
                            obj.put("topic_id", "" + cursor.getString(6));
                        } else {
                            obj.put("section_id", "");
                            obj.put("topic_id", "");
                        }
                        questions.put(obj);
                    } catch (Exception e) {

                    }


                    // A JSON failure above drops only that question from the array; the time
                    // string is still extended here. A missing time is sent as "0" and left out of
                    // time_sum.
                    String anstime = cursor.getString(1);
                    if (anstime == null) {
                        anstime = "0";
                    } else {
                        time_sum += cursor.getInt(1);
                    }
                    answer_time_string = answer_time_string + ", " + anstime;

                    // Caps the reported time at the allotted time: 1,000,000 ms elapsed against
                    // 900,000 allotted sends 900,000. The check sits inside the row loop, so it
                    // applies only when the quiz has at least one row.
                    if (elapsed_time > quiz_alloted_time) {
                        elapsed_time = quiz_alloted_time;
                    }


                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String server_url = "";
                if (type.equals("current_affair")) {
                    // The host comes from the string resource path; current affairs use their own
                    // v2 endpoint, while mock tests and speed tests share one.
                    server_url = "https://" + getResources().getString(R.string.path) + "/current_affair/v2/perf/save";
                } else if (type.equals("mock_test") || type.equals("speed_test")) {
                    server_url = "https://" + getResources().getString(R.string.path) + "/mock_test/perf/save";
                }

                String result = "";
                HashMap<String, String> hashmap = new HashMap<String, String>();
                if (type.equals("current_affair") || type.equals("mock_test") || type.equals("speed_test")) {
                    // The same quiz id is sent under both keys.
                    hashmap.put("current_affair_id", quiz_id);
                    hashmap.put("quiz_id", quiz_id);
                    hashmap.put("student_id", student_id);
                    hashmap.put("student_name", user_name_text);
                    hashmap.put("score", String.valueOf(score));
                    hashmap.put("time", String.valueOf(elapsed_time));
                    hashmap.put("accuracy", String.valueOf(accuracy));
                    hashmap.put("num_wrong", String.valueOf(total_wrong_ans));
                    hashmap.put("num_right", String.valueOf(total_correct_ans));
                    hashmap.put("num_skip", String.valueOf(total_unattampt_ans));
                    hashmap.put("batches", batches_ids);
                    hashmap.put("coachings", coaching_ids);
                    hashmap.put("old_accuracy", String.valueOf(old_accracy));
                    hashmap.put("is_duplicate", is_duplicate);
                    hashmap.put("answers", answers_string);
                    hashmap.put("questions", questions.toString());
                    // sections is non-null only after getQuizparameter, so only speed tests send
                    // sectional data.
                    if (sections != null) {
                        hashmap.put("sections", sections.toString());
                    }

                    hashmap.put("ans_time", answer_time_string);
                    hashmap.put("list_type", list_type);
                    hashmap.put("lecture_id", sharepreference.getString("lecture_id", "0"));
                }

                result = ConnectionHelper.performPostCall(server_url, hashmap, true, getActivity());
                Log.e("quiz result ", result);
                // Anything the reply does not supply keeps its default: rank 0 and total_users 1.
                try {
                    JSONObject json_result = new JSONObject(result);
                    String status = json_result.getString("status");
                    if (status.equals("success")) {
                        JSONObject message = json_result.getJSONObject("message");
                        // Rank and user count arrive as strings inside message and are parsed to
                        // int.
                        rank = Integer.parseInt(message.getString("user_rank"));
                        total_users = Integer.parseInt(message.getString("total_users"));

                        JSONArray top_user = message.getJSONArray("top_user");
                        // Each top user overwrites the previous one, so the last entry of top_user
                        // is what remains; its time is divided by 1000.
                        for (int i = 0; i < top_user.length(); i++) {
                            JSONObject top = top_user.getJSONObject(i);
                            top_user_score = Float.parseFloat(top.getString("score"));
                            top_user_time = Integer.parseInt(top.getString("time")) / 1000;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingPanel.setVisibility(View.GONE);
            // A reported 0 users is raised to 1, so the rank line never ends in "/ 0".
            if (total_users == 0) {
                total_users = 1;
            }

            // Started only here, once rank and total_users hold the server's values.
            UpdateQuizProgressOnServer();

            // Qualified when the score reaches the cutoff: 26 against a cutoff of 24 qualifies,
            // and an equal score also qualifies.
            if (score >= cutoff_marks) {
                ((ImageView) view.findViewById(R.id.iv_user_status)).setImageResource(R.drawable.right_ans);
                ((TextView) view.findViewById(R.id.tv_user_status)).setText("Qualified");
                ((TextView) view.findViewById(R.id.tv_user_status)).setTextColor(Color.parseColor("#4CAF50"));
            } else {
                ((ImageView) view.findViewById(R.id.iv_user_status)).setImageResource(R.drawable.wrong_ans);
                ((TextView) view.findViewById(R.id.tv_user_status)).setText("Not Qualified");
                ((TextView) view.findViewById(R.id.tv_user_status)).setTextColor(Color.parseColor("#f83c2e"));
            }
            // Full marks: 10 questions at 4 marks display as "26.0 / 40.0", since both values are
            // floats.
            float my_total_marks = right_question_weightage * (total_correct_ans + total_wrong_ans + total_unattampt_ans);

            ((TextView) view.findViewById(R.id.tv_user_score_heading)).setText(String.valueOf(score) + " / " + String.valueOf(my_total_marks));

            ((TextView) view.findViewById(R.id.tv_cutoff_marks)).setText("Cutoff Score : " + cutoff_marks);
            ((TextView) view.findViewById(R.id.tv_accuracy_details)).setText(accuracy + "%");
            // Converts milliseconds to whole seconds; the cast applies to elapsed_time before the
            // division.
            int time = (int) elapsed_time / 1000;
            String str_time = "";
            // Hours appear only from one hour up: 3725 s shows "1h : 2m : 5s" and 125 s shows "2m
            // : 5s"; the % 86400 drops whole days.
            if (time >= 3600) {
                str_time = "" + String.format("%d", time % 86400 / 3600) + "h : " + String.format("%d", time % 86400 % 3600 / 60) + "m : " + String.format("%d", time % 86400 % 3600 % 60) + "s";
            } else {
                str_time = "" + String.format("%d", time % 86400 % 3600 / 60) + "m : " + String.format("%d", time % 86400 % 3600 % 60) + "s";
            }
            ((TextView) view.findViewById(R.id.tv_time_detail)).setText(str_time);


            ((TextView) view.findViewById(R.id.tv_rank_value)).setText(String.valueOf(rank) + " / " + String.valueOf(total_users));


            // Adds one inflated row per section stored by getQuizparameter; other quiz types have
            // none, and the block is then hidden below.
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_sectional_result);
            try {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for (int i = 0; i < sections_array_list.size(); i++) {
                    // A failure in one row is logged, and the loop carries on with the next
                    // section.
                    try {
                        View child_layout = inflater.inflate(R.layout.secional_result_summary, null);
                        ll.addView(child_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        ((TextView) child_layout.findViewById(R.id.tv_sectional_score_score_value)).setText(sections_array_list.get(i).get("score"));
                        // A section with an empty name is shown as "Over All".
                        if (sections_array_list.get(i).get("section_name").equals("")) {
                            ((TextView) child_layout.findViewById(R.id.tv_section_name)).setText("Over All");
                        } else {
                            ((TextView) child_layout.findViewById(R.id.tv_section_name)).setText(sections_array_list.get(i).get("section_name"));
                        }
                        int correct = Integer.parseInt(sections_array_list.get(i).get("correct"));
                        int wrong = Integer.parseInt(sections_array_list.get(i).get("wrong"));
                        int skipped = Integer.parseInt(sections_array_list.get(i).get("skipped"));
                        // Integer percentage of correct answers in the section: 3 correct of 5
                        // gives 60.
                        int sectional_accuracy = 100 * correct / (correct + wrong + skipped);
                        ((TextView) child_layout.findViewById(R.id.tv_sectional_accuracy)).setText("Accuracy : " + sectional_accuracy + "%");

                        ((TextView) child_layout.findViewById(R.id.secional_correct)).setText("Correct " + correct);
                        ((TextView) child_layout.findViewById(R.id.secional_wrong)).setText("Wrong " + wrong);
                        ((TextView) child_layout.findViewById(R.id.secional_skipped)).setText("Skipped " + skipped);


                        // The summed time_spent is divided by 1000 and formatted with the same
                        // hour rule as the overall time.
                        int time_spent = (Integer.parseInt(sections_array_list.get(i).get("time"))) / 1000;
                        String str_time_spent = "";

                        String str_h = String.format("%d", time_spent % 86400 / 3600);
                        String str_m = String.format("%d", time_spent % 86400 % 3600 / 60);
                        String str_s = String.format("%d", time_spent % 86400 % 3600 % 60);

                        if (time_spent >= 3600) {
                            str_time_spent = "" + str_h + "h : " + str_m + "m : " + str_s + "s";
                        } else {
                            str_time_spent = "" + str_m + "m : " + str_s + "s";
                        }

                        ((TextView) child_layout.findViewById(R.id.tv_sectional_time)).setText("Time  " + str_time_spent);

                        ((TextView) child_layout.findViewById(R.id.tv_sectional_cutoff)).setText("");

                        // primary progress: correct share, secondary progress: attempted share
                        int correct_percent = (correct * 100) / (correct + wrong + skipped);
                        // With 3 correct, 1 wrong and 1 skipped, the bar shows 60 as primary and
                        // 80 as secondary progress.
                        int attempted_percent = (correct + wrong) * 100 / (correct + wrong + skipped);

                        ((ProgressBar) child_layout.findViewById(R.id.pb_progress)).setProgress(correct_percent);
                        ((ProgressBar) child_layout.findViewById(R.id.pb_progress)).setSecondaryProgress(attempted_percent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // With no sections, both the container and its heading are hidden.
                if (sections_array_list.size() == 0) {
                    ll.setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.tv_sections_analysis_heading)).setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }



            // Writes the result into the list table of the same type, marking the quiz attempted
            // and storing the server's rank and total users; the numbers are placed in the SQL
            // text, while quiz_id is bound as a parameter.
            String update = "";
            if (type.equals("current_affair")) {
                update = "UPDATE current_affairs_list set accuracy=" + accuracy + ",my_rank = " + rank + ",total_users =  " + total_users + ", attampted = 1,num_right = " + total_correct_ans + ",num_wrong = " + total_wrong_ans + ", num_skip = " + total_unattampt_ans + ", time_spent = " + elapsed_time + ",my_score = " + score + " where  (quiz_id = ?)";
            } else if (type.equals("mock_test")) {
                update = "UPDATE quizzes_list set accuracy=" + accuracy + ",my_rank = " + rank + ",total_users =  " + total_users + ", attampted = 1,num_right = " + total_correct_ans + ",num_wrong = " + total_wrong_ans + ", num_skip = " + total_unattampt_ans + ", time_spent = " + elapsed_time + ",my_score = " + score + " where  (quiz_id = ?)";
            } else if (type.equals("speed_test")) {
                update = "UPDATE other_quizzes set accuracy=" + accuracy + ", my_rank = " + rank + ",total_users =  " + total_users + ", attampted = 1,num_right = " + total_correct_ans + ",num_wrong = " + total_wrong_ans + ", num_skip = " + total_unattampt_ans + ", time_spent = " + elapsed_time + ",my_score = " + score + " where  (quiz_id = ?)";
            }
            database.execSQL(update, new Object[]{String.valueOf(quiz_id)});

        }
    }

}
