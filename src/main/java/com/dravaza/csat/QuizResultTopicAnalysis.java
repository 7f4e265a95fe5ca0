/*
 * Builds a per-topic breakdown of one finished quiz and shows it in an expandable list. onCreate
 * takes quiz_id and type from the arguments. onCreateView sets up the database, preferences and
 * views, then calls populate_list, which groups the quiz's questions by topic and gets total,
 * correct, wrong and skipped counts from four helper queries per topic. Clicking a group reloads
 * that topic's questions as children with a status, and clicking a child opens ShowQuestionDialog
 * for that question. The type "speed_test" selects the other_* tables and any other type selects
 * the weekly ones, while the language preference picks the primary or second_* columns.
 */
package com.dravaza.csat;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizResultTopicAnalysis extends Fragment {

    View view;
    private ExpandableListView listview_topicanalysis;
    SQLiteDatabase database;
    /**
     * Scratch map shared by populate_list and the group click listener; a fresh HashMap is
     * assigned before each row is filled, so maps already added to the lists are never
     * overwritten.
     */
    HashMap<String, String> map = null;
    SharedPreferences sharepreference;
    TextView tv_topic_analysis;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String SERVER_CAT_ID = "SERVER_CAT_ID";
    private static final String TYPE = "TYPE";
    /**
     * Only the exact value "speed_test" switches every query to the other_* tables; this default
     * and any other value use weekly_quiz_question, and coaching_weekly_quiz for the quiz
     * settings.
     */
    String type = "current_affair";
    /**
     * Bound as the quiz_id parameter of every query; the empty default matches no rows unless
     * arguments supply an id.
     */
    String quiz_id = "";
    TopicAnalysisExpandableAdapter list_adapter;
    String list_type = "";
    /**
     * Group data for the adapter; a group position in the list equals the index here, which both
     * click listeners rely on.
     */
    ArrayList<TopicDetails> topicDetailsList = new ArrayList<>();

    /**
     * The caller's server_cat_id is stored as SERVER_CAT_ID, so it becomes quiz_id and filters
     * every query in this fragment.
     */
    public static QuizResultTopicAnalysis newInstance(String server_cat_id, String type) {
        QuizResultTopicAnalysis fragment = new QuizResultTopicAnalysis();
        Bundle args = new Bundle();
        args.putString(SERVER_CAT_ID, server_cat_id);
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay: empty quiz_id and type "current_affair".
        if (getArguments() != null) {
            quiz_id = getArguments().getString(SERVER_CAT_ID);
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: populate_list reads sharepreference, database, listview_topicanalysis
        // and tv_topic_analysis, so all four must be assigned before it is called.
        view = inflater.inflate(R.layout.expandable_listview, container, false);
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The returned SQLiteDatabase is kept for every later query, including those run later
        // from click listeners and the dialog.
        database = DatabaseHelper.getInstance(getActivity());
        listview_topicanalysis = (ExpandableListView) view.findViewById(R.id.list);
        tv_topic_analysis = (TextView) view.findViewById(R.id.tv_topic_analysis);
        populate_list();

        return view;
    }

    /**
     * Fills topicDetailsList with one group per distinct topic row, attaches the adapter or shows
     * the empty-state text, and installs the group and child click listeners.
     */
    private void populate_list() {
        // Read once and captured by the group listener, so a later change of language_source shows
        // up in child rows only after populate_list runs again.
        final String language_source = sharepreference.getString("language_source", "primary");
        // Clearing first keeps a second call from appending duplicate groups.
        topicDetailsList.clear();
        String sub_query = "";
        if (type.equals("speed_test")) {
            // DISTINCT covers topic_name, topic_id and section_name together, so one topic_id that
            // appears under two section names yields two groups, and each group's counts then
            // cover both sections.
            sub_query = "select DISTINCT topic_name,topic_id,section_name from other_quiz_question where quiz_id" +
                    " = ? order by local_id asc, topic_name asc";
        } else {
            sub_query = "select DISTINCT topic_name,topic_id,section_name from weekly_quiz_question where quiz_id" +
                    " = ? order by local_id asc, topic_name asc";
        }
        // quiz_id is passed as a bound argument rather than concatenated into the SQL.
        Cursor mCursor1 = database.rawQuery(sub_query, new String[]{String.valueOf(quiz_id)});
        // moveToFirst on an empty result leaves the cursor after the last row, so the isAfterLast
        // check skips the loop and the list stays empty.
        mCursor1.moveToFirst();
        int count = 0;
        if (!mCursor1.isAfterLast()) {
            do {
                map = new HashMap<>();

                map.put("topic_name", mCursor1.getString(0));
                map.put("topic_id", mCursor1.getString(1));
                map.put("section_name", mCursor1.getString(2));
                // Each topic costs four further queries, one for each count. The counting methods
                // take the topic_id.
                map.put("total_questions", count_total_questions(mCursor1.getString(1)) + "");
                map.put("total_correct", count_total_correct_questions(mCursor1.getString(1)) + "");
                map.put("total_wrong", count_total_wrong_questions(mCursor1.getString(1)) + "");
                map.put("total_skipped", count_total_skipped_questions(mCursor1.getString(1)) + "");
                // Group row_id is zero-based: three topics get 0, 1 and 2, unlike child row_id,
                // which starts at 1.
                map.put("row_id", count + "");
                topicDetailsList.add(new TopicDetails(map));
                count = count + 1;

            } while (mCursor1.moveToNext());

        }
        mCursor1.close();

        // With no groups the adapter is never created, and no group exists to click, so the group
        // listener's list_adapter call is not reached.
        if (topicDetailsList.size()>0){
            list_adapter = new TopicAnalysisExpandableAdapter(getActivity(), topicDetailsList);

            listview_topicanalysis.setAdapter(list_adapter);
            tv_topic_analysis.setVisibility(View.GONE);
        }else {
            tv_topic_analysis.setVisibility(View.VISIBLE);
        }


        // Loads the questions of a topic each time its group is clicked
        listview_topicanalysis.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The clicked group's topic_id selects which questions become its children.
                String topic_id = topicDetailsList.get(groupPosition).getValuesHashmap().get("topic_id");
                int count_child = 1;

                // Children are rebuilt from scratch on every click, both expand and collapse, so
                // repeated clicks do not stack duplicate rows.
                topicDetailsList.get(groupPosition).getChildValuesHashmapArray().clear();

                String sub_query = "";
                if (type.equals("speed_test")) {
                    // The child text comes from question or from second_question, matching the
                    // language chosen for the dialog.
                    if (language_source.equals("primary")) {
                        sub_query = "select ans, user_ans, attampted,question,local_id,time_spent from " +
                                "other_quiz_question " +
                                "where quiz_id = ? and topic_id = ?";
                    } else {
                        sub_query = "select ans, user_ans, attampted,second_question,local_id,time_spent from " +
                                "other_quiz_question where quiz_id = ? and topic_id = ?";
                    }
                } else {
                    if (language_source.equals("primary")) {
                        sub_query = "select ans, user_ans, attampted,question,local_id,time_spent from " +
                                "weekly_quiz_question " +
                                "where quiz_id = ? and topic_id = ?";
                    } else {
                        sub_query = "select ans, user_ans, attampted,second_question,local_id,time_spent from " +
                                "weekly_quiz_question where quiz_id = ? and topic_id = ?";
                    }
                }

                Cursor mCursor1 = database.rawQuery(sub_query,
                        new String[]{String.valueOf(quiz_id), String.valueOf(topic_id)});
                mCursor1.moveToFirst();
                String status = "";
                if (!mCursor1.isAfterLast()) {
                    do {

                        // Same rule as the counting methods: attampted 1 with user_ans equal to
                        // ans is Correct, attampted 1 otherwise is Wrong, and any other attampted
                        // value is Skipped, so child statuses agree with the group totals.
                        if (mCursor1.getInt(2) == 1) {
                            if (mCursor1.getString(1).equals(mCursor1.getString(0))) {
                                status = "Correct";
                            } else {
                                status = "Wrong";
                            }

                        } else {
                            status = "Skipped";
                        }
                        map = new HashMap<>();
                        map.put("question", mCursor1.getString(3));
                        map.put("time", mCursor1.getString(5));
                        map.put("status", status + "");
                        // Stores local_id, not a question id; ShowQuestionDialog matches this
                        // value against local_id.
                        map.put("question_id", mCursor1.getString(4));
                        map.put("row_id", count_child + "");

                        topicDetailsList.get(groupPosition).getChildValuesHashmapArray().add(map);
                        count_child++;


                    } while (mCursor1.moveToNext());
                }
                mCursor1.close();
                // Tells the adapter the child list of this group changed so the expanded rows
                // redraw.
                list_adapter.notifyDataSetChanged();
                // Returning false lets ExpandableListView carry on with its own expand or collapse
                // after the children are loaded.
                return false;
            }

        });
        listview_topicanalysis.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                                           @Override
                                                           public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                                               // Passes the child's local_id string as the dialog's
                                                               // _id.
                                                               ShowQuestionDialog(topicDetailsList.get(groupPosition).getChildValuesHashmapArray().get(childPosition).get("question_id"));
                                                               // Returning false leaves the click to
                                                               // ExpandableListView's default handling after the
                                                               // dialog opens.
                                                               return false;
                                                           }
                                                       }
        );

    }

    /**
     * Returns count(*) for this quiz and topic; the loop keeps the value of the last row read, and
     * 0 stays only if no row is read.
     */
    private int count_total_questions(String topic_id) {

        String sub_query = "";
        if (type.equals("speed_test")) {
            sub_query = "select count(*) as num from other_quiz_question" +
                    " where quiz_id = ? and topic_id = ?";
        } else {
            sub_query = "select count(*) as num from weekly_quiz_question" +
                    " where quiz_id = ? and topic_id = ?";
        }

        Cursor mCursor1 = database.rawQuery(sub_query,
                new String[]{String.valueOf(quiz_id), String.valueOf(topic_id)});
        mCursor1.moveToFirst();
        int count = 0;
        if (!mCursor1.isAfterLast()) {
            do {

                count = mCursor1.getInt(0);
            } while (mCursor1.moveToNext());

        }
        mCursor1.close();
        return count;
    }

    /**
     * Counts rows with attampted 1 whose user_ans equals ans. For rows (ans, user_ans, attampted)
     * = (A,A,1), (B,A,1), (C,null,0) this gives correct 1, wrong 1, skipped 1, total 3.
     */
    private int count_total_correct_questions(String topic_id) {

        String sub_query = "";
        if (type.equals("speed_test")) {
            sub_query = "select ans, user_ans, attampted from other_quiz_question" +
                    " where quiz_id = ? and topic_id = ?";
        } else {
            sub_query = "select ans, user_ans, attampted from weekly_quiz_question" +
                    " where quiz_id = ? and topic_id = ?";
        }
        Cursor mCursor1 = database.rawQuery(sub_query,
                new String[]{String.valueOf(quiz_id), String.valueOf(topic_id)});
        mCursor1.moveToFirst();
        int count = 0;
        if (!mCursor1.isAfterLast()) {
            do {

                // The comparison is exact string equality on the stored values, so matching
                // depends on ans and user_ans being stored in the same form.
                if (mCursor1.getInt(2) == 1) {
                    if (mCursor1.getString(1).equals(mCursor1.getString(0))) {
                        count = count + 1;
                    }
                }
            } while (mCursor1.moveToNext());

        }
        mCursor1.close();
        return count;
    }

    /**
     * Same query as the correct count, keeping attempted rows whose user_ans differs from ans.
     */
    private int count_total_wrong_questions(String topic_id) {

        String sub_query = "";
        if (type.equals("speed_test")) {
            sub_query = "select ans, user_ans, attampted from other_quiz_question" +
                    " where quiz_id = ? and topic_id = ?";
        } else {
            sub_query = "select ans, user_ans, attampted from weekly_quiz_question" +
                    " where quiz_id = ? and topic_id = ?";
        }

        Cursor mCursor1 = database.rawQuery(sub_query,
                new String[]{String.valueOf(quiz_id), String.valueOf(topic_id)});
        mCursor1.moveToFirst();
        int count = 0;
        if (!mCursor1.isAfterLast()) {
            do {

                if (mCursor1.getInt(2) == 1) {
                    if (!mCursor1.getString(1).equals(mCursor1.getString(0))) {
                        count = count + 1;
                    }
                }

            } while (mCursor1.moveToNext());

        }
        mCursor1.close();
        return count;
    }

    /**
     * Counts rows whose attampted is anything but 1; Cursor.getInt gives 0 for a SQL NULL, so
     * unset rows count as skipped. Each row falls into one of the correct, wrong or skipped tests,
     * so those three sum to the row count.
     */
    private int count_total_skipped_questions(String topic_id) {

        String sub_query = "";
        if (type.equals("speed_test")) {
            sub_query = "select ans, user_ans, attampted from other_quiz_question" +
                    " where quiz_id = ? and topic_id = ?";
        } else {
            sub_query = "select ans, user_ans, attampted from weekly_quiz_question" +
                    " where quiz_id = ? and topic_id = ?";
        }

        Cursor mCursor1 = database.rawQuery(sub_query,
                new String[]{String.valueOf(quiz_id), String.valueOf(topic_id)});
        mCursor1.moveToFirst();
        int count = 0;
        if (!mCursor1.isAfterLast()) {
            do {

                if (mCursor1.getInt(2) != 1) {
                    count = count + 1;
                }

            } while (mCursor1.moveToNext());

        }
        mCursor1.close();
        return count;
    }


    /**
     * Opens a dialog for one question of this quiz, looked up by local_id passed as _id, showing
     * the question, options, explanation, directions, time spent and the marks gained or lost.
     */
    private void ShowQuestionDialog(String _id) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.current_affairs_result_answers);
        // The layout's bottom layout and bottom panel are hidden, leaving the answer view only.
        dialog.show();
        dialog.findViewById(R.id.rl_bottom_layout).setVisibility(View.GONE);
        dialog.findViewById(R.id.tl_bottom_panel).setVisibility(View.GONE);

        TextView tv_status = (TextView) dialog.findViewById(R.id.tv_status);
        TextView answer_a = (TextView) dialog.findViewById(R.id.answer_a);
        TextView answer_b = (TextView) dialog.findViewById(R.id.answer_b);
        TextView answer_c = (TextView) dialog.findViewById(R.id.answer_c);
        TextView answer_d = (TextView) dialog.findViewById(R.id.answer_d);
        TextView answer_e = (TextView) dialog.findViewById(R.id.answer_e);
        TextView status_a = (TextView) dialog.findViewById(R.id.status_a);
        TextView status_b = (TextView) dialog.findViewById(R.id.status_b);
        TextView status_c = (TextView) dialog.findViewById(R.id.status_c);
        TextView status_d = (TextView) dialog.findViewById(R.id.status_d);
        TextView status_e = (TextView) dialog.findViewById(R.id.status_e);
        ImageView iv_option_a = (ImageView) dialog.findViewById(R.id.iv_option_a);
        ImageView iv_option_b = (ImageView) dialog.findViewById(R.id.iv_option_b);
        ImageView iv_option_c = (ImageView) dialog.findViewById(R.id.iv_option_c);
        ImageView iv_option_d = (ImageView) dialog.findViewById(R.id.iv_option_d);
        ImageView iv_option_e = (ImageView) dialog.findViewById(R.id.iv_option_e);
        TextView tv_question_number = (TextView) dialog.findViewById(R.id.tv_question_number);
        TextView tv_question_marks = (TextView) dialog.findViewById(R.id.tv_question_marks);
        TextView tv_question_time = (TextView) dialog.findViewById(R.id.tv_question_time);
        TextView tv_your_answer = (TextView) dialog.findViewById(R.id.tv_your_answer);
        TextView tv_correct_answer = (TextView) dialog.findViewById(R.id.tv_correct_answer);
        RelativeLayout ll_option_e = (RelativeLayout) dialog.findViewById(R.id.ll_option_e);

        // Stay 0 when no quiz row matches, so the status then shows +0.0 or -0.0.
        float marks = 0;
        float negative_marks = 0;

        String query = "";
        // Only columns 1 and 2, the right and wrong question weightage, are read from the settings
        // row.
        if (type.equals("speed_test"))
            query = "Select  quiz_duration,right_question_weightage,wrong_question_weightage,primary_language,secondary_language from other_quizzes where (quiz_id = ?)";
        else
            query = "Select  quiz_duration,right_question_weightage,wrong_question_weightage,primary_language,secondary_language from coaching_weekly_quiz where (quiz_id = ?)";
        Cursor mCursor = database.rawQuery(query, new String[]{String.valueOf(quiz_id)});
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            do {

                // If several rows matched, the last one's weightages win.
                marks = mCursor.getFloat(1);
                negative_marks = mCursor.getFloat(2);

            } while (mCursor.moveToNext());

        }
        mCursor.close();

        // Every option icon is reset and every status label hidden first, so the branches at the
        // end only need to mark the one or two relevant options.
        iv_option_a.setImageResource(R.drawable.option_a);
        iv_option_b.setImageResource(R.drawable.option_b);
        iv_option_c.setImageResource(R.drawable.option_c);
        iv_option_d.setImageResource(R.drawable.option_d);
        iv_option_e.setImageResource(R.drawable.option_e);

        status_a.setVisibility(View.GONE);
        status_b.setVisibility(View.GONE);
        status_c.setVisibility(View.GONE);
        status_d.setVisibility(View.GONE);
        status_e.setVisibility(View.GONE);


        // Empty defaults stand in when the question query returns no row.
        String question_html = "";
        String option_a = "";
        String option_b = "";
        String option_c = "";
        String option_d = "";
        String option_e = "";
        String user_answer = "";
        String right_answer = "";
        String your_answer_str = "";
        String correct_ans_str = "";
        String description_text = "";

        String directions_text = "";
        int time_spent = 0;


        String language_source = sharepreference.getString("language_source", "primary");
        String sub_query = "";
        if (type.equals("speed_test")) {
            if (language_source.equals("primary")) {
                // Column positions read below: 0 question, 1 to 4 options A to D, 5 ans, 6
                // description, 9 user_ans, 11 time_spent, 13 option_e, 14 direction. local_id is
                // selected at both 8 and 12, and the second_* variants keep the same positions.
                sub_query = "Select question,option_a,option_b,option_c,option_d,ans,description,question_id,local_id,user_ans,is_favourite,time_spent,local_id," +
                        "option_e,direction,section_name" +
                        " FROM  other_quiz_question  WHERE   quiz_id = ? and local_id  = ?";

            } else {
                sub_query = "Select second_question,second_option_a,second_option_b,second_option_c,second_option_d,ans,second_description,question_id,local_id," +
                        "user_ans,is_favourite,time_spent,local_id,second_option_e,second_direction,section_name" +
                        " FROM  other_quiz_question  WHERE quiz_id = ? and local_id  = ?";

            }
        } else {
            if (language_source.equals("primary")) {
                sub_query = "Select question,option_a,option_b,option_c,option_d,ans,description,question_id,local_id,user_ans,is_favourite,time_spent,local_id," +
                        "option_e,direction,section_name" +
                        " FROM  weekly_quiz_question  WHERE   quiz_id = ? and local_id  = ?";

            } else {
                sub_query = "Select second_question,second_option_a,second_option_b,second_option_c,second_option_d,ans,second_description,question_id,local_id," +
                        "user_ans,is_favourite,time_spent,local_id,second_option_e,second_direction,section_name" +
                        " FROM  weekly_quiz_question  WHERE quiz_id = ? and local_id  = ?";

            }
        }

        Cursor mCursor1 = database.rawQuery(sub_query,
                new String[]{String.valueOf(quiz_id), String.valueOf(_id)});
        mCursor1.moveToFirst();
        if (!mCursor1.isAfterLast()) {
            do {
                // question_html holds the question HTML from column 0, which is later loaded into
                // the question WebView.
                question_html = mCursor1.getString(0);
                option_a = mCursor1.getString(1);
                option_b = mCursor1.getString(2);
                option_c = mCursor1.getString(3);
                option_d = mCursor1.getString(4);
                right_answer = mCursor1.getString(5);
                description_text = mCursor1.getString(6);
                // A NULL user_ans becomes the empty string, which the code below treats as a
                // skipped question.
                if (mCursor1.getString(9) != null)
                    user_answer = mCursor1.getString(9);
                else
                    user_answer = "";
                // Integer division gives whole seconds, so a time_spent of 45500 shows as 45.
                time_spent = mCursor1.getInt(11) / 1000;

                // Answers are letter labels such as "(A)"; each label maps to the matching option
                // column, and the raw option HTML becomes the answer text.
                if (right_answer.equals("(A)")) {
                    correct_ans_str = mCursor1.getString(1);
                }
                if (right_answer.equals("(B)")) {
                    correct_ans_str = mCursor1.getString(2);
                }

                if (right_answer.equals("(C)")) {
                    correct_ans_str = mCursor1.getString(3);
                }

                if (right_answer.equals("(D)")) {
                    correct_ans_str = mCursor1.getString(4);
                }

                // A user_ans that matches none of the labels leaves your_answer_str empty.
                if (user_answer.equals("(A)")) {
                    your_answer_str = mCursor1.getString(1);
                }

                if (user_answer.equals("(B)")) {
                    your_answer_str = mCursor1.getString(2);
                }

                if (user_answer.equals("(C)")) {
                    your_answer_str = mCursor1.getString(3);
                }

                if (user_answer.equals("(D)")) {
                    your_answer_str = mCursor1.getString(4);
                }

                // Option E and the directions are read only for these two types. For any other
                // type option_e stays empty, which hides the E row, and directions_text stays
                // empty, which hides the direction view.
                if (type.equals("speed_test") || type.equals("weekly_quiz")) {
                    directions_text = mCursor1.getString(14);


                    option_e = mCursor1.getString(13);


                    if (right_answer.equals("(E)")) {
                        correct_ans_str = mCursor1.getString(13);
                    }
                    if (user_answer.equals("(E)")) {
                        your_answer_str = mCursor1.getString(13);
                    }
                }


                // Both texts are set each time; their visibility is decided by the status below.
                tv_your_answer.setText("Your Answer : " + your_answer_str);
                tv_correct_answer.setText("Correct Answer : " + correct_ans_str);


                // Local status code: 1 when user_answer equals right_answer, 0 when it is empty, 2
                // otherwise.
                int status = 0;

                if (user_answer.equals(right_answer)) {
                    status = 1;
                } else {
                    if (user_answer.equals("")) {
                        status = 0;
                    } else {
                        status = 2;
                    }
                }


                // Only a wrong answer, status 2, shows the "Your Answer" line; for correct or
                // skipped questions the correct answer alone is enough.
                if (status == 0) {
                    tv_your_answer.setVisibility(View.GONE);
                }
                if (status == 1) {
                    tv_your_answer.setVisibility(View.GONE);
                }
                if (status == 2) {
                    tv_your_answer.setVisibility(View.VISIBLE);
                }


            } while (mCursor1.moveToNext());
        }
        mCursor1.close();
        // The question number shown is the local_id passed in.
        tv_question_number.setText(String.valueOf(_id));

        WebView web_view = (WebView) dialog.findViewById(R.id.question);
        // JavaScript must be on for the MathJax script to run in this view.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setPluginState(WebSettings.PluginState.ON);
        web_view.setWebViewClient(new WebViewClient());
        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setTextZoom(96);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.getSettings().setDefaultTextEncodingName("utf-8");
        // Relative to the asset base URL, the script path loads MathJax from the app's assets, and
        // the config makes $...$ and \(...\) act as inline math delimiters before question_html is
        // rendered.
        web_view.loadDataWithBaseURL("file:////android_asset/", "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script><script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script>" + question_html, "text/html", "utf-8", null);
        // Consuming the long click and turning off long-clickable blocks the text selection menu
        // on the question.
        web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        web_view.setLongClickable(false);

        // Html.fromHtml strips the option's markup to plain text, and the regex collapses each run
        // of CR or LF into one newline, so "x\r\n\r\ny" shows as "x\ny".
        String str_a = String.valueOf(Html.fromHtml(option_a));
        str_a = str_a.replaceAll("[\r\n]+", "\n");
        answer_a.setText(str_a);

        String str_b = String.valueOf(Html.fromHtml(option_b));
        str_b = str_b.replaceAll("[\r\n]+", "\n");
        answer_b.setText(str_b);

        final String str_c = String.valueOf(Html.fromHtml(option_c));
        answer_c.setText(str_c.replaceAll("[\r\n]+", "\n"));

        String str_d = String.valueOf(Html.fromHtml(option_d));
        str_d = str_d.replaceAll("[\r\n]+", "\n");
        answer_d.setText(str_d);

        final String str_e = String.valueOf(Html.fromHtml(option_e));
        answer_e.setText(str_e.replaceAll("[\r\n]+", "\n"));
        // The text view and, further down, its ll_option_e row are shown only for a non-empty
        // option_e, so four-option questions show no E row.
        if (option_e.length() > 0) {
            answer_e.setVisibility(View.VISIBLE);
        } else {
            answer_e.setVisibility(View.GONE);
        }

        WebView description = (WebView) dialog.findViewById(R.id.description);
        description.getSettings().setJavaScriptEnabled(true);
        description.getSettings().setPluginState(WebSettings.PluginState.ON);
        description.setWebViewClient(new WebViewClient());
        WebSettings descriptionSettings = description.getSettings();
        descriptionSettings.setJavaScriptEnabled(true);
        descriptionSettings.setDomStorageEnabled(true);
        descriptionSettings.setTextZoom(96);
        description.getSettings().setJavaScriptEnabled(true);
        description.getSettings().setDomStorageEnabled(true);
        description.getSettings().setDefaultTextEncodingName("utf-8");
        // The explanation is loaded with the same MathJax setup under a bold "Explanation" heading
        // with wider line spacing.
        description.loadDataWithBaseURL("file:////android_asset/",
                "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script><script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script><b style=\"color:#0286FF;\">Explanation</b><br><div style=\"line-height:180%;\">" + description_text + "</div>",
                "text/html", "utf-8", null);
        description.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        description.setLongClickable(false);

        // The directions view uses a smaller zoom and grey text, and it is rendered even when it
        // is then hidden below.
        WebView direction_view = (WebView) dialog.findViewById(R.id.direction);
        direction_view.getSettings().setJavaScriptEnabled(true);
        direction_view.getSettings().setDefaultTextEncodingName("utf-8");
        direction_view.getSettings().setTextZoom(80);
        direction_view.loadDataWithBaseURL("file:////android_asset/",
                "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script><script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script><div style=\"color:#808080;\">" + directions_text + "</div>",
                "text/html", "utf-8", null);
        direction_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        direction_view.setLongClickable(false);


        if (option_e.length() > 0) {
            ll_option_e.setVisibility(View.VISIBLE);
        } else {
            ll_option_e.setVisibility(View.GONE);
        }
        // Directions hide when empty or when the column held the literal text "null".
        if (!(directions_text.length() > 0) || directions_text.equals("null")) {
            direction_view.setVisibility(View.GONE);
        } else {
            direction_view.setVisibility(View.VISIBLE);
        }

        tv_question_time.setText(String.valueOf(time_spent) + " Second");

        // When the answer matches, the single option is marked as both the user's and the correct
        // answer and the positive weightage is shown.
        if (user_answer.equals(right_answer)) {

            if (user_answer.equals("(A)")) {

                iv_option_a.setImageResource(R.drawable.right_ans);
                status_a.setVisibility(View.VISIBLE);
                status_a.setText("My Answer & Correct Answer");
                status_a.setBackgroundColor(Color.parseColor("#8BC34A"));
            }

            if (user_answer.equals("(B)")) {
                iv_option_b.setImageResource(R.drawable.right_ans);
                status_b.setVisibility(View.VISIBLE);
                status_b.setText("My Answer & Correct Answer");
                status_b.setBackgroundColor(Color.parseColor("#8BC34A"));

            }

            if (user_answer.equals("(C)")) {

                iv_option_c.setImageResource(R.drawable.right_ans);
                status_c.setVisibility(View.VISIBLE);
                status_c.setText("My Answer & Correct Answer");
                status_c.setBackgroundColor(Color.parseColor("#8BC34A"));

            }

            if (user_answer.equals("(D)")) {

                iv_option_d.setImageResource(R.drawable.right_ans);
                status_d.setVisibility(View.VISIBLE);
                status_d.setText("My Answer & Correct Answer");
                status_d.setBackgroundColor(Color.parseColor("#8BC34A"));
            }

            if (user_answer.equals("(E)")) {

                iv_option_e.setImageResource(R.drawable.right_ans);
                status_e.setVisibility(View.VISIBLE);
                status_e.setText("My Answer & Correct Answer");
                status_e.setBackgroundColor(Color.parseColor("#8BC34A"));
            }


            // marks is a float, so a weightage of 1 prints as "+1.0 Marks".
            tv_status.setText("Correct / +" + marks + " Marks");
            tv_status.setTextColor(Color.parseColor("#0F9D28"));

            tv_question_marks.setText("+" + marks + " Marks");
            tv_question_marks.setTextColor(Color.parseColor("#0F9D28"));

            tv_question_number.setTextColor(Color.parseColor("#0F9D28"));

        } else {

            // An empty answer counts as skipped and scores 0; any other mismatch shows the
            // negative weightage, for example "-0.25 Mark" for 0.25.
            if (user_answer.equals("")) {
                tv_status.setText("Skipped / 0 Mark");
                tv_status.setTextColor(Color.parseColor("#a6aba3"));

                tv_question_marks.setText("0 Mark");
                tv_question_marks.setTextColor(Color.parseColor("#a6aba3"));

                tv_question_number.setTextColor(Color.parseColor("#a6aba3"));

            } else {
                tv_status.setText("Wrong / -" + negative_marks + " Mark");
                tv_status.setTextColor(Color.parseColor("#EA4335"));


                tv_question_marks.setText("-" + negative_marks + " Mark");
                tv_question_marks.setTextColor(Color.parseColor("#EA4335"));

                tv_question_number.setTextColor(Color.parseColor("#EA4335"));
            }

            // The user's option gets the wrong-answer icon first and the correct option is marked
            // after; the two letters differ on this branch, so neither overwrites the other, and a
            // skipped question marks only the correct option.
            if (user_answer.equals("(A)")) {
                iv_option_a.setImageResource(R.drawable.wrong_ans);
                status_a.setVisibility(View.VISIBLE);
                status_a.setText("My Answer");
                status_a.setBackgroundColor(Color.parseColor("#EF721F"));
            }

            if (user_answer.equals("(B)")) {
                iv_option_b.setImageResource(R.drawable.wrong_ans);
                status_b.setVisibility(View.VISIBLE);
                status_b.setText("My Answer");
                status_b.setBackgroundColor(Color.parseColor("#EF721F"));
            }

            if (user_answer.equals("(C)")) {
                iv_option_c.setImageResource(R.drawable.wrong_ans);
                status_c.setVisibility(View.VISIBLE);
                status_c.setText("My Answer");
                status_c.setBackgroundColor(Color.parseColor("#EF721F"));
            }

            if (user_answer.equals("(D)")) {
                iv_option_d.setImageResource(R.drawable.wrong_ans);
                status_d.setVisibility(View.VISIBLE);
                status_d.setText("My Answer");
                status_d.setBackgroundColor(Color.parseColor("#EF721F"));
            }

            if (user_answer.equals("(E)")) {
                iv_option_e.setImageResource(R.drawable.wrong_ans);
                status_e.setVisibility(View.VISIBLE);
                status_e.setText("My Answer");
                status_e.setBackgroundColor(Color.parseColor("#EF721F"));
            }
            if (right_answer.equals("(A)")) {
                iv_option_a.setImageResource(R.drawable.right_ans);
                status_a.setVisibility(View.VISIBLE);
                status_a.setText("Correct Answer");
                status_a.setBackgroundColor(Color.parseColor("#8BC34A"));
            }

            if (right_answer.equals("(B)")) {
                iv_option_b.setImageResource(R.drawable.right_ans);
                status_b.setVisibility(View.VISIBLE);
                status_b.setText("Correct Answer");
                status_b.setBackgroundColor(Color.parseColor("#8BC34A"));
            }

            if (right_answer.equals("(C)")) {
                iv_option_c.setImageResource(R.drawable.right_ans);
                status_c.setVisibility(View.VISIBLE);
                status_c.setText("Correct Answer");
                status_c.setBackgroundColor(Color.parseColor("#8BC34A"));
            }

            if (right_answer.equals("(D)")) {
                iv_option_d.setImageResource(R.drawable.right_ans);
                status_d.setVisibility(View.VISIBLE);
                status_d.setText("Correct Answer");
                status_d.setBackgroundColor(Color.parseColor("#8BC34A"));
            }
            if (right_answer.equals("(E)")) {

                iv_option_e.setImageResource(R.drawable.right_ans);
                status_e.setVisibility(View.VISIBLE);
                status_e.setText("Correct Answer");
                status_e.setBackgroundColor(Color.parseColor("#8BC34A"));
            }

        }


    }

}
