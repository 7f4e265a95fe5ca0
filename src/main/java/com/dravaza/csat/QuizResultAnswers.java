/*
 * Shows a finished quiz one question at a time for review, reading each question, its options, the
 * stored user answer and the correct answer from a local SQLite database. The quiz type picks the
 * table: current_affair, mock_test or speed_test. onCreateView counts the questions, sets the
 * marking weights, then loads the first question. Next, back, the jump grid and the language
 * switch all change the shared offset or language_source and then call fillFreinds to redraw.
 * Question, explanation and direction are rendered in WebViews with MathJax loaded from app
 * assets, while option text goes to TextViews. The fragment can also toggle a stored favourite
 * flag for the question on screen.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Review screen hosted as a support-library Fragment; it must be built through newInstance so
 * onCreate finds its arguments bundle.
 */
public class QuizResultAnswers extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same constants for
     * the values to round-trip.
     */
    private static final String SERVER_CAT_ID = "SERVER_CAT_ID";
    private static final String ELAPSED_TIME = "ELAPSED_TIME";
    private static final String LIST_TYPE = "LIST_TYPE";
    private static final String TYPE = "TYPE";

    /**
     * Shared handle from DatabaseHelper.getInstance; every query and favourite update in this
     * fragment goes through it.
     */
    private SQLiteDatabase database;
    View view;
    float score = 0;
    /**
     * offset is the 0-based position of the shown question in local_id order, and total is the
     * question count from CountTotal that navigation wraps around. local_id, question_id and
     * is_favourite mirror the row last read by fillFreinds, and current_font_size comes from
     * preferences.
     */
    private int server_id = 0, offset = 0, total = 0, local_id = 0, is_favourite = 0, current_font_size = 16;

    /**
     * Seconds spent on the current question, after fillFreinds divides the stored value by 1000.
     */
    private int time_spent;

    private ImageView iv_option_a, iv_option_b, iv_option_c, iv_option_d, iv_option_e;

    private TextView tv_question_number, tv_question_marks, tv_question_time, tv_your_answer, tv_correct_answer, status_a, status_b, status_c, status_d, status_e, tv_answer_a, tv_answer_b, tv_answer_c, tv_answer_d, tv_answer_e, tv_status;

    private String share_question_text;

    SharedPreferences sharepreference;

    ImageView mark_favourite;
    LinearLayout layout;
    RelativeLayout ll_e;
    /**
     * Three WebViews for the question body, the explanation and the direction text, each reloaded
     * with fresh HTML on every fillFreinds call.
     */
    WebView question, description, direction;

    Long elapsed_time;

    String quiz_id = "", question_id = "";
    /**
     * Filled only by getQuizparameter, so they stay empty for any type other than speed_test; an
     * empty secondary_language hides the language switch in the jump dialog.
     */
    String primary_language = "", secondary_language = "";
    /**
     * Either "primary" or "secondary"; in speed_test mode it selects which set of question columns
     * fillFreinds reads.
     */
    String language_source = "primary";
    String list_type = "";
    /**
     * topic_data holds one map per question for the jump grid and is rebuilt by
     * setnumbersbackground each time the dialog opens; map is the entry being built.
     */
    HashMap<String, String> map = null;
    ArrayList<HashMap<String, String>> topic_data = new ArrayList<>();
    /**
     * Default used when no arguments are set; the queries only branch on current_affair, mock_test
     * and speed_test.
     */
    String type = "online_quiz";
    /**
     * Marks added for a correct answer and taken for a wrong one, shown in the status texts; set
     * before the first fillFreinds call.
     */
    float right_question_weightage, wrong_question_weightage;

    /**
     * The timestamp is stored as a String and parsed back with Long.parseLong in onCreate, so the
     * two must stay in step. For example, 90000L becomes "90000" and returns as 90000.
     */
    public static QuizResultAnswers newInstance(String quiz_id, long timestamp, String list_type, String quiz_type) {
        QuizResultAnswers quizResult = new QuizResultAnswers();
        Bundle args = new Bundle();
        args.putString(SERVER_CAT_ID, quiz_id);
        args.putString(ELAPSED_TIME, String.valueOf(timestamp));
        args.putString(LIST_TYPE, list_type);
        args.putString(TYPE, quiz_type);
        quizResult.setArguments(args);
        return quizResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay: an empty quiz_id and type "online_quiz".
        if (getArguments() != null) {
            quiz_id = getArguments().getString(SERVER_CAT_ID);
            elapsed_time = Long.parseLong(getArguments().getString(ELAPSED_TIME));
            list_type = getArguments().getString(LIST_TYPE);
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.current_affairs_result_answers, container, false);
        // The database and preferences are fetched here rather than in onCreate because they need
        // the attached Activity as context.
        database = DatabaseHelper.getInstance(getActivity());
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        question = view.findViewById(R.id.question);
        description = view.findViewById(R.id.description);
        direction = view.findViewById(R.id.direction);
        tv_status = view.findViewById(R.id.tv_status);

        tv_answer_a = view.findViewById(R.id.answer_a);
        tv_answer_b = view.findViewById(R.id.answer_b);
        tv_answer_c = view.findViewById(R.id.answer_c);
        tv_answer_d = view.findViewById(R.id.answer_d);
        tv_answer_e = view.findViewById(R.id.answer_e);

        status_a = view.findViewById(R.id.status_a);
        status_b = view.findViewById(R.id.status_b);
        status_c = view.findViewById(R.id.status_c);
        status_d = view.findViewById(R.id.status_d);
        status_e = view.findViewById(R.id.status_e);

        iv_option_a = view.findViewById(R.id.iv_option_a);
        iv_option_b = view.findViewById(R.id.iv_option_b);
        iv_option_c = view.findViewById(R.id.iv_option_c);
        iv_option_d = view.findViewById(R.id.iv_option_d);
        iv_option_e = view.findViewById(R.id.iv_option_e);
        mark_favourite = view.findViewById(R.id.iv_favourite);
        tv_question_number = view.findViewById(R.id.tv_question_number);

        tv_question_marks = view.findViewById(R.id.tv_question_marks);
        tv_question_time = view.findViewById(R.id.tv_question_time);
        tv_your_answer = view.findViewById(R.id.tv_your_answer);
        tv_correct_answer = view.findViewById(R.id.tv_correct_answer);
        ll_e = view.findViewById(R.id.ll_option_e);

        // The saved font size, 16 by default, sizes the option TextViews and later scales the
        // WebView text zoom in fillFreinds.
        current_font_size = sharepreference.getInt("detail_CA_font_size", 16);
        tv_answer_a.setTextSize(current_font_size);
        tv_answer_b.setTextSize(current_font_size);
        tv_answer_c.setTextSize(current_font_size);
        tv_answer_d.setTextSize(current_font_size);
        tv_answer_e.setTextSize(current_font_size);

        // Must run before any navigation, because next_question and previous_question wrap the
        // offset using total.
        CountTotal();

        // Only speed tests read weights from the other_quizzes row; every other type uses a fixed
        // +4 for right and 1 deducted for wrong.
        if (type.equals("speed_test"))
            getQuizparameter();
        else {
            right_question_weightage = 4;
            wrong_question_weightage = 1;
        }
        // The first load comes after the weightages are known, so its marks text shows them.
        fillFreinds(offset);

        ((ImageView) view.findViewById(R.id.iv_next_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next_question();
            }
        });

        ((ImageView) view.findViewById(R.id.iv_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previous_question();
            }
        });

        ((RelativeLayout) view.findViewById(R.id.rl_favourite)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mark_as_favourite();
            }
        });

        // The favourite control is hidden for speed tests, so mark_as_favourite is reached only
        // from the other types.
        if (type.equals("speed_test"))
            ((RelativeLayout) view.findViewById(R.id.rl_favourite)).setVisibility(View.GONE);

        ((ImageView) view.findViewById(R.id.iv_jump_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds a fresh dialog on every tap of the jump icon; it holds the
                // question-number grid and, when a second language exists, the language switch.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_go_to_numbers);
                dialog.setTitle("Go to Question");
                (dialog.findViewById(R.id.tl_icons_meaning)).setVisibility(View.GONE);
                GridView gridview = dialog.findViewById(R.id.grid_view);

                // The grid data is rebuilt before the adapter is created, so the colours reflect
                // the current stored answers.
                setnumbersbackground();
                gridview.setAdapter(new CustomAdapterNumbers(getActivity(), topic_data));

                dialog.show();
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The grid position can be used directly as the offset because
                        // setnumbersbackground and fillFreinds filter on the same quiz_id and sort
                        // by local_id ASC. Tapping position 4 therefore loads the fifth question.
                        offset = position;
                        dialog.cancel();
                        fillFreinds(offset);
                    }
                });

                // secondary_language is non-empty only after getQuizparameter, so the language row
                // can appear only in speed_test mode.
                if (secondary_language.equals(""))
                    (dialog.findViewById(R.id.rl_language)).setVisibility(View.GONE);
                else
                    (dialog.findViewById(R.id.rl_language)).setVisibility(View.VISIBLE);

                // The switch starts in the state that matches language_source: unchecked for
                // primary, checked for secondary.
                final Switch s_language = dialog.findViewById(R.id.s_language);
                if (language_source.equals("primary")) {
                    s_language.setChecked(false);
                    s_language.setText("Language " + primary_language);
                } else {
                    s_language.setChecked(true);
                    s_language.setText("Language " + secondary_language);
                }

                s_language.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Flipping the switch changes language_source, closes the dialog and
                        // reloads the same offset, so the same question is redrawn from the other
                        // column set.
                        if (isChecked) {
                            language_source = "secondary";
                            s_language.setText("Language " + secondary_language);
                        } else {
                            language_source = "primary";
                            s_language.setText("Language " + primary_language);
                        }
                        dialog.cancel();
                        fillFreinds(offset);
                    }
                });

            }
        });

        return view;
    }

    /**
     * Reads the marking weights and both language names for the current quiz from other_quizzes.
     */
    private void getQuizparameter() {
        String myQuery = "Select  quiz_duration,right_question_weightage,wrong_question_weightage,primary_language,secondary_language from other_quizzes where (quiz_id = ?)";
        // quiz_id is bound as a query argument rather than concatenated into the SQL string.
        Cursor cursor = database.rawQuery(myQuery, new String[]{quiz_id});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // Reads columns 1 to 4 of the select list. If several rows match, the values from
                // the last row are kept.
                right_question_weightage = cursor.getFloat(1);
                wrong_question_weightage = cursor.getFloat(2);
                primary_language = cursor.getString(3);
                secondary_language = cursor.getString(4);
            } while (cursor.moveToNext());
        }
        cursor.close();

    }
    /**
     * Toggles the favourite flag of the question currently shown, matched by its question_id as
     * stored (column 7 of the question query).
     */
    private void mark_as_favourite() {
        // Each branch sets the flag in the table that matches the type: current_affairs_question
        // for current_affair and quizzes_details otherwise. The icon and the in-memory
        // is_favourite then follow the write, so the next tap toggles back.
        String query = "";
        Object[] args;
        // is_favourite was loaded from the database by fillFreinds, so it decides the direction of
        // the toggle.
        if (is_favourite == 0) {
            if (type.equals("current_affair")) {
                query = "UPDATE current_affairs_question set is_favourite = 1 where question_id = ?";
                args = new Object[]{question_id};
            } else {
                query = "UPDATE quizzes_details set is_favourite = 1 where question_id = ?";
                args = new Object[]{question_id};
            }
            // The update runs before the icon changes; the drawable only reflects a write that has
            // already been issued.
            database.execSQL(query, args);
            mark_favourite.setImageResource(R.drawable.qp_fav_btn_selected);
            // Keeping the field in step means repeated taps alternate between 1 and 0 without
            // reloading the row.
            is_favourite = 1;
        } else {
            if (type.equals("current_affair")) {
                query = "UPDATE current_affairs_question set is_favourite = 0 where question_id = ?";
                args = new Object[]{question_id};
            } else {
                query = "UPDATE quizzes_details set is_favourite = 0 where question_id = ?";
                args = new Object[]{question_id};
            }
            database.execSQL(query, args);
            mark_favourite.setImageResource(R.drawable.qp_fav_btn_normal);
            is_favourite = 0;
        }
    }

    private void previous_question() {
        final RelativeLayout rl_question_content = view.findViewById(R.id.rl_question_content);
        // Slides the content in from one full width to the left over 300 ms. The offset only moves
        // back when the animation ends, so the reload follows the slide.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        translate.setDuration(300);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl_question_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Together with the wrap below, going back from offset 0 with total 10 lands on
                // offset 9, the last question.
                offset--;
                //if before the first question, go to the end of list
                if (offset < 0)
                    offset = total - 1;
                fillFreinds(offset);
                rl_question_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        // The animation listener owns the offset change and the reload, so navigation happens once
        // per tap, after the slide.
        rl_question_content.startAnimation(translate);

    }

    private void next_question() {
        final RelativeLayout rl_question_content = view.findViewById(R.id.rl_question_content);
        // Mirror of previous_question: the content slides in from one full width to the right, and
        // the offset advances when the animation ends.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        translate.setDuration(300);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl_question_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Wraps past the end, so with total 10, advancing from offset 9 gives 10, which is
                // greater than 9, and resets to 0.
                offset++;
                if (offset > total - 1)
                    //if past the last question, go to the start of list
                    offset = 0;
                fillFreinds(offset);
                rl_question_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        // As with back, fillFreinds is not called here but in onAnimationEnd.
        rl_question_content.startAnimation(translate);
    }

    //for getting the quantity of records in database
    private void CountTotal() {
        String myQuery = "";
        // Same table choice as fillFreinds and setnumbersbackground, so total matches the rows the
        // other queries page through.
        if (type.equals("current_affair"))
            myQuery = "Select COUNT(*) as num FROM current_affairs_question WHERE  ( quiz_id = ?)";
        else if (type.equals("mock_test"))
            myQuery = "Select COUNT(*) as num FROM quizzes_details WHERE  ( quiz_id = ? )";
        else if (type.equals("speed_test"))
            myQuery = "Select COUNT(*) as num FROM other_quiz_question WHERE  ( quiz_id = ? )";

        // COUNT(*) returns a single row, so the loop leaves total holding that count.
        Cursor cursor = database.rawQuery(myQuery, new String[]{quiz_id});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                total = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //loads the question at the given offset and shows it with the given and correct answers
    private void fillFreinds(int offset) {


        String question_string = "", option_a_string = "", option_b_string = "", option_c_string = "", description_string = "", answer = "", correct_ans = "", your_ans = "", your_ans_text = "", myQuery = "",
                option_d_string = "", direction_string = "", option_e_string = "";

        // The option icons and status labels are shared between questions, so each load first
        // resets them to their neutral state before the new answer marks are drawn.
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

        // Pages one row at a time: ORDER BY local_id with LIMIT 1 OFFSET offset picks the
        // (offset+1)-th question, so offset 2 gives the third. The secondary-language speed_test
        // query reads the second_* columns in the same positions, so the code that reads the
        // cursor does not change. Only the speed_test queries supply option_e and direction, at
        // columns 13 and 14.
        if (type.equals("current_affair"))
            myQuery = "Select question,option_a,option_b,option_c,option_d,ans,description,question_id,local_id,user_ans,is_favourite,time_spent FROM  current_affairs_question WHERE   ( quiz_id = ?) ORDER BY local_id ASC LIMIT 1 OFFSET " + offset;
        else if (type.equals("mock_test"))
            myQuery = "Select question,option_a,option_b,option_c,option_d,ans,description,question_id,local_id,user_ans,is_favourite,time_spent FROM  quizzes_details WHERE  ( quiz_id = ?) ORDER BY local_id ASC LIMIT 1 OFFSET " + offset;
        else if (type.equals("speed_test"))
            if (language_source.equals("primary"))
                myQuery = "Select question,option_a,option_b,option_c,option_d,ans,description,question_id,local_id,user_ans,is_favourite,time_spent,local_id,option_e,direction,section_name FROM  other_quiz_question  WHERE  ( quiz_id = ?) ORDER BY local_id ASC LIMIT 1 OFFSET " + offset;
            else
                myQuery = "Select second_question,second_option_a,second_option_b,second_option_c,second_option_d,ans,second_description,question_id,local_id,user_ans,is_favourite,time_spent,local_id,second_option_e,second_direction,section_name FROM  other_quiz_question  WHERE  ( quiz_id = ?) ORDER BY local_id ASC LIMIT 1 OFFSET " + offset;

        // Only quiz_id is bound. offset is an int, so it is concatenated straight into the SQL.
        Cursor cursor = database.rawQuery(myQuery, new String[]{quiz_id});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {

                question_string = cursor.getString(0);
                option_a_string = cursor.getString(1);
                option_b_string = cursor.getString(2);
                option_c_string = cursor.getString(3);
                option_d_string = cursor.getString(4);
                answer = cursor.getString(5);
                description_string = cursor.getString(6);
                // Column 7 is read twice: as an int into server_id and as a String into
                // question_id, which mark_as_favourite uses to match the row.
                server_id = cursor.getInt(7);

                question_id = cursor.getString(7);
                local_id = cursor.getInt(8);
                // A NULL user_ans becomes the empty string, which later counts as skipped.
                if (cursor.getString(9) != null)
                    your_ans = cursor.getString(9);
                else
                    your_ans = "";
                is_favourite = cursor.getInt(10);

                time_spent = cursor.getInt(11);
                // Integer division from the stored value to whole seconds, so 12500 becomes 12 and
                // is shown as "12 Second".
                time_spent = time_spent / 1000;

                // Answer codes "(A)" to "(D)" select option columns 1 to 4 for the readable
                // correct-answer text. A code that matches none of them leaves correct_ans empty.
                if (answer.equals("(A)"))
                    correct_ans = cursor.getString(1);
                if (answer.equals("(B)"))
                    correct_ans = cursor.getString(2);
                if (answer.equals("(C)"))
                    correct_ans = cursor.getString(3);
                if (answer.equals("(D)"))
                    correct_ans = cursor.getString(4);

                if (your_ans.equals("(A)"))
                    your_ans_text = cursor.getString(1);
                if (your_ans.equals("(B)"))
                    your_ans_text = cursor.getString(2);
                if (your_ans.equals("(C)"))
                    your_ans_text = cursor.getString(3);
                if (your_ans.equals("(D)"))
                    your_ans_text = cursor.getString(4);

                // Option E and the direction text exist only in the speed_test queries, so only
                // here can "(E)" resolve to text from column 13.
                if (type.equals("speed_test")) {
                    direction_string = cursor.getString(14);
                    option_e_string = cursor.getString(13);

                    if (answer.equals("(E)"))
                        correct_ans = cursor.getString(13);
                    if (your_ans.equals("(E)"))
                        your_ans_text = cursor.getString(13);

                }

                // Both texts are set for every question, but the "Your Answer" line is shown only
                // for a wrong answer; a skipped or correct answer hides it.
                tv_your_answer.setText("Your Answer : " + your_ans_text);
                tv_correct_answer.setText("Correct Answer : " + correct_ans);

                // The status is 1 for correct, 0 for skipped and 2 for wrong. Equality with answer
                // is tested first, so a stored answer of "(C)" against "(C)" counts as correct
                // even before the empty check.
                int status;
                if (your_ans.equals(answer))
                    status = 1;
                else if (your_ans.equals(""))
                    status = 0;
                else
                    status = 2;

                if (status == 0)
                    tv_your_answer.setVisibility(View.GONE);
                if (status == 1)
                    tv_your_answer.setVisibility(View.GONE);
                if (status == 2)
                    tv_your_answer.setVisibility(View.VISIBLE);


            } while (cursor.moveToNext());
        } else {
            // When no row matches, only your_ans is cleared; local_id, question_id, is_favourite
            // and time_spent keep the values of the last question that loaded.
            your_ans = "";
        }

        cursor.close();
        // The number shown is the row's local_id, not offset + 1.
        tv_question_number.setText(String.valueOf(local_id));

        question.getSettings().setJavaScriptEnabled(true);
        question.getSettings().setPluginState(WebSettings.PluginState.ON);
        question.setWebViewClient(new WebViewClient());

        WebSettings settings = question.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The text zoom is a percentage, so the default font size 16 gives 96 percent for the
        // question and the explanation.
        settings.setTextZoom(current_font_size * 6);
        question.getSettings().setJavaScriptEnabled(true);
        question.getSettings().setDomStorageEnabled(true);
        question.getSettings().setDefaultTextEncodingName("utf-8");


        // The relative MathJax script path resolves against the android_asset base URL given to
        // loadDataWithBaseURL, so the library loads from bundled assets. Inline math can be
        // written between $ signs or between \( and \).
        String myHtmlString = "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script>"
                + "<script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script>"
                + question_string;
        question.loadDataWithBaseURL("file:////android_asset/", myHtmlString, "text/html", "utf-8", null);

        // Returning true consumes long presses, so no text selection or context menu appears on
        // the question.
        question.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        question.setLongClickable(false);


        // Html.fromHtml turns the stored HTML into styled text, and String.valueOf flattens it to
        // plain text. replaceAll then folds each run of CR and LF characters into one newline, so
        // "a\r\n\r\nb" becomes "a\nb".
        tv_answer_a.setText(String.valueOf(Html.fromHtml(option_a_string)).replaceAll("[\r\n]+", "\n"));
        tv_answer_b.setText(String.valueOf(Html.fromHtml(option_b_string)).replaceAll("[\r\n]+", "\n"));
        tv_answer_c.setText(String.valueOf(Html.fromHtml(option_c_string)).replaceAll("[\r\n]+", "\n"));

        tv_answer_d.setText(String.valueOf(Html.fromHtml(option_d_string)).replaceAll("[\r\n]+", "\n"));
        tv_answer_e.setText(String.valueOf(Html.fromHtml(option_e_string)).replaceAll("[\r\n]+", "\n"));
        // Option E is shown only when it has text, which happens only in speed_test mode; the
        // enclosing row ll_e is toggled the same way further down.
        if (option_e_string.length() > 0)
            tv_answer_e.setVisibility(View.VISIBLE);
        else
            tv_answer_e.setVisibility(View.GONE);

        // The favourite icon is redrawn from the loaded flag on every load, so it stays in step
        // with the database as the user navigates.
        if (is_favourite == 0) {
            mark_favourite.setImageResource(R.drawable.qp_fav_btn_normal);
        } else {
            mark_favourite.setImageResource(R.drawable.qp_fav_btn_selected);
            description.getSettings().setJavaScriptEnabled(true);
        }
        description.getSettings().setPluginState(WebSettings.PluginState.ON);
        description.setWebViewClient(new WebViewClient());


        WebSettings description_settings = description.getSettings();
        description_settings.setJavaScriptEnabled(true);
        description_settings.setDomStorageEnabled(true);
        description_settings.setTextZoom(current_font_size * 6);
        description.getSettings().setJavaScriptEnabled(true);
        description.getSettings().setDomStorageEnabled(true);
        description.getSettings().setDefaultTextEncodingName("utf-8");

        // The explanation gets a bold "Explanation" heading and 180 percent line height around the
        // stored description HTML, with the same MathJax setup as the question.
        String descriptionstring = "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script>"
                + "<script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script>"
                + "<b style=\"color:#0286FF;\">Explanation</b><br>" + "<div style=\"line-height:180%;\">" + description_string + "</div>";

        description.loadDataWithBaseURL("file:////android_asset/", descriptionstring, "text/html", "utf-8", null);
        description.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        description.setLongClickable(false);


        direction.getSettings().setJavaScriptEnabled(true);
        direction.getSettings().setDefaultTextEncodingName("utf-8");
        // The direction text uses a smaller zoom than the question, 16 × 5 = 80 percent at the
        // default size.
        direction.getSettings().setTextZoom(current_font_size * 5);

        String directionstring = "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script>"
                + "<script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script>"
                + "<div style=\"color:#808080;\">" + direction_string + "</div>";
        direction.loadDataWithBaseURL("file:////android_asset/", directionstring, "text/html", "utf-8", null);
        direction.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        direction.setLongClickable(false);

        if (option_e_string.length() > 0)
            ll_e.setVisibility(View.VISIBLE);
        else
            ll_e.setVisibility(View.GONE);

        // The direction panel is hidden when its text is empty or is the literal text "null".
        if (direction_string.length() > 0 && !direction_string.equals("null"))
            direction.setVisibility(View.VISIBLE);
        else
            direction.setVisibility(View.GONE);

        // Shows the whole seconds computed from the stored time when the row was read.
        tv_question_time.setText(String.valueOf(time_spent) + " Second");

        // When the stored answer equals the correct one, only the chosen option gets the green
        // tick and the combined label. The marks text then shows the float weight, so a weight of
        // 4 appears as "+4.0 Marks".
        if (your_ans.equals(answer)) {
            if (your_ans.equals("(A)")) {
                iv_option_a.setImageResource(R.drawable.right_ans);
                status_a.setVisibility(View.VISIBLE);
                status_a.setText("My Answer & Correct Answer");
                status_a.setBackgroundColor(Color.parseColor("#8BC34A"));
            }
            if (your_ans.equals("(B)")) {
                iv_option_b.setImageResource(R.drawable.right_ans);
                status_b.setVisibility(View.VISIBLE);
                status_b.setText("My Answer & Correct Answer");
                status_b.setBackgroundColor(Color.parseColor("#8BC34A"));
            }
            if (your_ans.equals("(C)")) {
                iv_option_c.setImageResource(R.drawable.right_ans);
                status_c.setVisibility(View.VISIBLE);
                status_c.setText("My Answer & Correct Answer");
                status_c.setBackgroundColor(Color.parseColor("#8BC34A"));
            }
            if (your_ans.equals("(D)")) {
                iv_option_d.setImageResource(R.drawable.right_ans);
                status_d.setVisibility(View.VISIBLE);
                status_d.setText("My Answer & Correct Answer");
                status_d.setBackgroundColor(Color.parseColor("#8BC34A"));
            }
            if (your_ans.equals("(E)")) {
                iv_option_e.setImageResource(R.drawable.right_ans);
                status_e.setVisibility(View.VISIBLE);
                status_e.setText("My Answer & Correct Answer");
                status_e.setBackgroundColor(Color.parseColor("#8BC34A"));
            }

            tv_status.setText("Correct / +" + right_question_weightage + " Marks");
            tv_status.setTextColor(Color.parseColor("#0F9D28"));
            tv_question_marks.setText("+" + right_question_weightage + " Marks");
            tv_question_marks.setTextColor(Color.parseColor("#0F9D28"));
            tv_question_number.setTextColor(Color.parseColor("#0F9D28"));

        } else {

            // An empty answer is scored as skipped with zero marks, and the labels, marks and
            // question number all turn grey.
            if (your_ans.equals("")) {
                tv_status.setText("Skipped / 0 Mark");
                tv_status.setTextColor(Color.parseColor("#a6aba3"));
                tv_question_marks.setText("0 Mark");
                tv_question_marks.setTextColor(Color.parseColor("#a6aba3"));
                tv_question_number.setTextColor(Color.parseColor("#a6aba3"));
            } else {
                // A wrong answer shows the deduction. With the fixed weight of 1 it reads "Wrong /
                // -1.0 Mark".
                tv_status.setText("Wrong / -" + wrong_question_weightage + " Mark");
                tv_status.setTextColor(Color.parseColor("#EA4335"));
                tv_question_marks.setText("-" + wrong_question_weightage + " Mark");
                tv_question_marks.setTextColor(Color.parseColor("#EA4335"));
                tv_question_number.setTextColor(Color.parseColor("#EA4335"));
            }

            // In the non-matching branch the chosen option, if any, is marked orange as "My
            // Answer", and the correct option is marked green afterwards. A wrong answer therefore
            // shows both options, and a skipped one shows only the correct option.
            if (your_ans.equals("(A)")) {
                iv_option_a.setImageResource(R.drawable.wrong_ans);
                status_a.setVisibility(View.VISIBLE);
                status_a.setText("My Answer");
                status_a.setBackgroundColor(Color.parseColor("#EF721F"));
            }
            if (your_ans.equals("(B)")) {
                iv_option_b.setImageResource(R.drawable.wrong_ans);
                status_b.setVisibility(View.VISIBLE);
                status_b.setText("My Answer");
                status_b.setBackgroundColor(Color.parseColor("#EF721F"));
            }
            if (your_ans.equals("(C)")) {
                iv_option_c.setImageResource(R.drawable.wrong_ans);
                status_c.setVisibility(View.VISIBLE);
                status_c.setText("My Answer");
                status_c.setBackgroundColor(Color.parseColor("#EF721F"));
            }
            if (your_ans.equals("(D)")) {
                iv_option_d.setImageResource(R.drawable.wrong_ans);
                status_d.setVisibility(View.VISIBLE);
                status_d.setText("My Answer");
                status_d.setBackgroundColor(Color.parseColor("#EF721F"));
            }
            if (your_ans.equals("(E)")) {
                iv_option_e.setImageResource(R.drawable.wrong_ans);
                status_e.setVisibility(View.VISIBLE);
                status_e.setText("My Answer");
                status_e.setBackgroundColor(Color.parseColor("#EF721F"));
            }

            if (answer.equals("(A)")) {
                iv_option_a.setImageResource(R.drawable.right_ans);
                status_a.setVisibility(View.VISIBLE);
                status_a.setText("Correct Answer");
                status_a.setBackgroundColor(Color.parseColor("#8BC34A"));
            }
            if (answer.equals("(B)")) {
                iv_option_b.setImageResource(R.drawable.right_ans);
                status_b.setVisibility(View.VISIBLE);
                status_b.setText("Correct Answer");
                status_b.setBackgroundColor(Color.parseColor("#8BC34A"));
            }
            if (answer.equals("(C)")) {
                iv_option_c.setImageResource(R.drawable.right_ans);
                status_c.setVisibility(View.VISIBLE);
                status_c.setText("Correct Answer");
                status_c.setBackgroundColor(Color.parseColor("#8BC34A"));
            }
            if (answer.equals("(D)")) {
                iv_option_d.setImageResource(R.drawable.right_ans);
                status_d.setVisibility(View.VISIBLE);
                status_d.setText("Correct Answer");
                status_d.setBackgroundColor(Color.parseColor("#8BC34A"));
            }
            if (answer.equals("(E)")) {
                iv_option_e.setImageResource(R.drawable.right_ans);
                status_e.setVisibility(View.VISIBLE);
                status_e.setText("Correct Answer");
                status_e.setBackgroundColor(Color.parseColor("#8BC34A"));
            }
        }

    }

    private void setnumbersbackground() {
        // Cleared first so reopening the jump dialog does not append a second copy of every
        // question.
        topic_data.clear();

        String myQuery = "";
        if (type.equals("current_affair"))
            myQuery = "Select ans, user_ans, attampted, local_id FROM current_affairs_question WHERE ( quiz_id = ?) ORDER BY local_id ASC";
        else if (type.equals("mock_test"))
            myQuery = "Select ans, user_ans, attampted, local_id FROM quizzes_details WHERE ( quiz_id = ?) ORDER BY local_id ASC";
        else if (type.equals("speed_test"))
            myQuery = "Select ans, user_ans, attampted, local_id FROM other_quiz_question WHERE ( quiz_id = ?) ORDER BY local_id ASC";


        // A 1-based running count that the grid shows as the question number; it follows the ORDER
        // BY local_id order.
        int question_number = 0;

        Cursor cursor2 = database.rawQuery(myQuery, new String[]{quiz_id});
        cursor2.moveToFirst();
        if (!cursor2.isAfterLast()) {
            do {
                question_number++;
                // 5 = answered correctly, 6 = answered wrongly, 7 = not attempted
                int status = 7;
                // The answer is compared only when the attampted column is 1; any other value
                // keeps status 7, not attempted.
                if (cursor2.getInt(2) == 1) {
                    if (cursor2.getString(1).equals(cursor2.getString(0))) {
                        status = 5;
                    } else {
                        status = 6;
                    }
                }

                map = new HashMap<>();
                map.put("Number", String.valueOf(question_number));
                // que_id holds the row's local_id, while Number is its position, so the two can
                // differ when local_ids are not consecutive from 1.
                map.put("que_id", String.valueOf(cursor2.getInt(3)));
                map.put("que_status", String.valueOf(status));
                // Each map is freshly allocated, so the entries in topic_data do not share state
                // even though the map field is reused.
                topic_data.add(map);

            } while (cursor2.moveToNext());
        }
        cursor2.close();

    }

}
