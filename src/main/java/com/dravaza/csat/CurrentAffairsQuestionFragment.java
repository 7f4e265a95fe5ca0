/*
 * Shows one multiple-choice question of a quiz stored in the SQLite table current_affairs_question
 * and records the user's answer and the time spent on it. The question is chosen by quiz id and a
 * zero-based position in local_id order. newInstance packs those two values into the arguments and
 * onCreate reads them back. onCreateView binds the views, applies the saved font size and calls
 * ShowQuestionsFromDatabase, which loads the row, renders the question and explanation in WebViews
 * and then calls check_current_question to restore an earlier answer. Tapping an option saves it
 * through save_question_ans, locks all four options and reveals the verdict and the explanation.
 */
package com.dravaza.csat;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaza.csat.apputils.DatabaseHelper;

public class CurrentAffairsQuestionFragment extends Fragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String QUIZ_ID = "QUIZ_ID";
    private static final String OFFSET = "OFFSET";
    /**
     * correct_ans holds the label from the ans column, such as "(B)", and each option's tap
     * handler compares its own label against it.
     */
    String quiz_id = "", correct_ans = "", description = "";;
    private RelativeLayout ll_a, ll_b, ll_c, ll_d;
    private TextView display_hint, tv_question_number;

    private WebView question, full_description;
    Chronometer c_question_time;
    private SQLiteDatabase database;
    private ImageView iv_option_a, iv_option_b, iv_option_c, iv_option_d;
    private TextView tv_answer_a, tv_answer_b, tv_answer_c, tv_answer_d;
    /**
     * question_id is the row id that save_question_ans updates; offset is the zero-based position
     * of the row within the quiz.
     */
    private int question_id = 0, offset = 0, local_id=1;
    /**
     * time_question_start is backdated in onResume by previous_time_spent, so the saved time adds
     * up over visits: with 5000 ms stored and a resume at T, start becomes T-5000, and a tap at
     * T+3000 saves 8000.
     */
    long time_start, time_question_start = 0, time_questions_end = 0;
    /**
     * previous_time_spent is the time_spent column in milliseconds, as written by
     * save_question_ans.
     */
    int current_font_size = 16, previous_time_spent = 0;
    SharedPreferences sharepreference;

    public CurrentAffairsQuestionFragment(){}

    /**
     * Use this factory rather than the empty constructor so that quiz id and offset survive in the
     * fragment arguments.
     */
    public static CurrentAffairsQuestionFragment newInstance(String quiz_id, int offset) {
        CurrentAffairsQuestionFragment fragment = new CurrentAffairsQuestionFragment();
        Bundle args = new Bundle();
        args.putString(QUIZ_ID, quiz_id);
        args.putInt(OFFSET, offset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, quiz_id stays "" and offset stays 0, so the query matches only rows
        // whose quiz_id is empty.
        if (getArguments() != null) {
            this.quiz_id = getArguments().getString(QUIZ_ID);
            this.offset = getArguments().getInt(OFFSET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_current_affairs_question, container, false);
        time_start = System.currentTimeMillis();
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This one handle serves every query and update in this fragment.
        database = DatabaseHelper.getInstance(getActivity());

        question = view.findViewById(R.id.question);
        full_description = view.findViewById(R.id.full_description);
        ll_a = view.findViewById(R.id.ll_option_a);
        ll_b = view.findViewById(R.id.ll_option_b);
        ll_c = view.findViewById(R.id.ll_option_c);
        ll_d = view.findViewById(R.id.ll_option_d);
        tv_answer_a = view.findViewById(R.id.answer_a);
        tv_answer_b = view.findViewById(R.id.answer_b);
        tv_answer_c = view.findViewById(R.id.answer_c);
        tv_answer_d = view.findViewById(R.id.answer_d);
        display_hint = view.findViewById(R.id.display_hint);
        tv_question_number = view.findViewById(R.id.tv_question_number);

        c_question_time = view.findViewById(R.id.c_question_time);
        iv_option_a = view.findViewById(R.id.iv_option_a);
        iv_option_b = view.findViewById(R.id.iv_option_b);
        iv_option_c = view.findViewById(R.id.iv_option_c);
        iv_option_d = view.findViewById(R.id.iv_option_d);
        // The stored size, 16 by default, also sets the WebView text zoom in
        // ShowQuestionsFromDatabase (16 gives 96%).
        current_font_size = sharepreference.getInt("detail_CA_font_size", 16);
        tv_answer_a.setTextSize(current_font_size);
        tv_answer_b.setTextSize(current_font_size);
        tv_answer_c.setTextSize(current_font_size);
        tv_answer_d.setTextSize(current_font_size);

        // The label is one-based, so offset 0 is shown as "1".
        tv_question_number.setText((offset+1) + "");

        // This must run after every view above is bound, because it resets and fills all of them.
        ShowQuestionsFromDatabase(offset);

        // The answer is saved before the options are locked. Locking all four blocks a second tap
        // from overwriting it. Only the tapped option's icon changes, and the correct option is
        // named in the hint text, not marked.
        ll_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save_question_ans(question_id, "(A)");
                ll_a.setClickable(false);
                ll_b.setClickable(false);
                ll_c.setClickable(false);
                ll_d.setClickable(false);
                display_hint.setVisibility(View.VISIBLE);
                full_description.setVisibility(View.VISIBLE);

                // If correct_ans is not one of the four labels, for example when no row was found
                // and it is still "", every tap takes the wrong branch.
                if (correct_ans.equals("(A)")) {
                    iv_option_a.setImageResource(R.drawable.right_ans);

                    display_hint.setText("You are right");
                    display_hint.setTextColor(Color.parseColor("#5DAD4A"));
                } else {
                    iv_option_a.setImageResource(R.drawable.wrong_ans);
                    display_hint.setText("You are wrong, Correct ans is "+ correct_ans);
                    display_hint.setTextColor(Color.RED);
                }
            }
        });
        // Same flow as option A, with label "(B)".
        ll_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save_question_ans(question_id, "(B)");
                ll_a.setClickable(false);
                ll_b.setClickable(false);
                ll_c.setClickable(false);
                ll_d.setClickable(false);
                display_hint.setVisibility(View.VISIBLE);
                full_description.setVisibility(View.VISIBLE);

                if (correct_ans.equals("(B)")) {
                    iv_option_b.setImageResource(R.drawable.right_ans);
                    display_hint.setText("You are right");
                    display_hint.setTextColor(Color.parseColor("#5DAD4A"));
                } else {
                    iv_option_b.setImageResource(R.drawable.wrong_ans);
                    display_hint.setText("You are wrong, Correct ans is "+ correct_ans);
                    display_hint.setTextColor(Color.RED);
                }
            }
        });
        // Same flow as option A, with label "(C)".
        ll_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save_question_ans(question_id, "(C)");
                ll_a.setClickable(false);
                ll_b.setClickable(false);
                ll_c.setClickable(false);
                ll_d.setClickable(false);
                display_hint.setVisibility(View.VISIBLE);
                full_description.setVisibility(View.VISIBLE);

                if (correct_ans.equals("(C)")) {
                    iv_option_c.setImageResource(R.drawable.right_ans);
                    display_hint.setText("You are right");
                    display_hint.setTextColor(Color.parseColor("#5DAD4A"));
                } else {
                    iv_option_c.setImageResource(R.drawable.wrong_ans);
                    display_hint.setText("You are wrong, Correct ans is "+ correct_ans);
                    display_hint.setTextColor(Color.RED);
                }
            }
        });
        // Same flow as option A, with label "(D)".
        ll_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save_question_ans(question_id, "(D)");
                ll_a.setClickable(false);
                ll_b.setClickable(false);
                ll_c.setClickable(false);
                ll_d.setClickable(false);
                display_hint.setVisibility(View.VISIBLE);
                full_description.setVisibility(View.VISIBLE);

                if (correct_ans.equals("(D)")) {
                    iv_option_d.setImageResource(R.drawable.right_ans);
                    display_hint.setText("You are right");
                    display_hint.setTextColor(Color.parseColor("#5DAD4A"));
                } else {
                    iv_option_d.setImageResource(R.drawable.wrong_ans);
                    display_hint.setText("You are wrong, Correct ans is "+ correct_ans);
                    display_hint.setTextColor(Color.RED);
                }
            }
        });

        return view;
    }

    /**
     * Restores a finished question. It reads the stored answer only when attampted is 1. With no
     * such row the view keeps the unlocked state set up by ShowQuestionsFromDatabase. Otherwise it
     * locks the options and shows the verdict and explanation, marking only the icon of the option
     * the user chose.
     */
    private void check_current_question( int last_question_id)
    {
        String q1 = "SELECT user_ans,ans FROM current_affairs_question  where ( quiz_id = ? AND id = "+last_question_id+"  AND attampted = 1 ) ORDER BY local_id ASC";

        Cursor cursor1 = database.rawQuery(q1, new String[]{String.valueOf(quiz_id)});
        String user_ans, right_ans;
        // moveToFirst followed by isAfterLast covers the empty result, where the loop body never
        // runs.
        cursor1.moveToFirst();
        if(!cursor1.isAfterLast())
        {
            do{
                user_ans = cursor1.getString(0);
                right_ans = cursor1.getString(1);
                ll_a.setClickable(false);
                ll_b.setClickable(false);
                ll_c.setClickable(false);
                ll_d.setClickable(false);
                full_description.setVisibility(View.VISIBLE);
                display_hint.setVisibility(View.VISIBLE);

                // A stored answer that matches none of the four labels still sets the hint text
                // but changes no icon.
                if(user_ans.equals(right_ans))
                {
                    display_hint.setText("You are right");
                    display_hint.setTextColor(Color.parseColor("#5DAD4A"));
                    if(user_ans.equals("(A)"))
                    {
                        iv_option_a.setImageResource(R.drawable.right_ans);
                    }
                    if(user_ans.equals("(B)"))
                    {
                        iv_option_b.setImageResource(R.drawable.right_ans);
                    }
                    if(user_ans.equals("(C)"))
                    {
                        iv_option_c.setImageResource(R.drawable.right_ans);
                    }
                    if(user_ans.equals("(D)"))
                    {
                        iv_option_d.setImageResource(R.drawable.right_ans);
                    }
                }
                else
                {
                    display_hint.setText("You are wrong, Correct ans is "+ right_ans);
                    display_hint.setTextColor(Color.RED);
                    if(user_ans.equals("(A)"))
                    {
                        iv_option_a.setImageResource(R.drawable.wrong_ans);
                    }
                    if(user_ans.equals("(B)"))
                    {
                        iv_option_b.setImageResource(R.drawable.wrong_ans);
                    }
                    if(user_ans.equals("(C)"))
                    {
                        iv_option_c.setImageResource(R.drawable.wrong_ans);
                    }
                    if(user_ans.equals("(D)"))
                    {
                        iv_option_d.setImageResource(R.drawable.wrong_ans);
                    }
                }
            }while(cursor1.moveToNext());
        }
        cursor1.close();
    }

    /**
     * time_spent is end minus start in milliseconds, with start set in onResume. Setting attampted
     * to 1 is what lets check_current_question restore this answer later.
     */
    private void save_question_ans(int id, String user_ans) {
        time_questions_end = System.currentTimeMillis();
        String query  = "UPDATE current_affairs_question set user_ans = ?, attampted = 1, time_spent ="+(time_questions_end - time_question_start)+" where ( quiz_id = ? AND id = '"+id+"'  )";
        database.execSQL(query, new Object[]{user_ans, String.valueOf(quiz_id)});
    }

    /**
     * Loads and renders the row at the given position. All option state is reset first so that
     * nothing from before carries over. check_current_question then runs last so that a saved
     * answer overrides the reset.
     */
    private void ShowQuestionsFromDatabase(int position) {
        ll_a.setClickable(true);
        ll_b.setClickable(true);
        ll_c.setClickable(true);
        ll_d.setClickable(true);

        iv_option_a.setImageResource(R.drawable.option_a);
        iv_option_b.setImageResource(R.drawable.option_b);
        iv_option_c.setImageResource(R.drawable.option_c);
        iv_option_d.setImageResource(R.drawable.option_d);

        full_description.setVisibility(View.GONE);
        display_hint.setVisibility(View.GONE);
        String question_text="",option_a="",option_b="",option_c="",option_d="";


        // LIMIT 1 OFFSET position returns the row at that position in local_id order, so position
        // 2 gives the third row.
        String q1 = "Select question,option_a,option_b,option_c,option_d,ans,description,id,local_id,time_spent FROM  current_affairs_question WHERE quiz_id = ? ORDER BY local_id ASC LIMIT 1 OFFSET " + position;


        Cursor cursor = database.rawQuery(q1, new String[]{String.valueOf(quiz_id)});
        cursor.moveToFirst();
        // If no row matches, the option texts stay empty and question_id, correct_ans and
        // description keep their earlier values.
        if (!cursor.isAfterLast()) {
            do {

                question_text = cursor.getString(0);
                option_a = cursor.getString(1);
                option_b = cursor.getString(2);
                option_c = cursor.getString(3);
                option_d = cursor.getString(4);
                correct_ans = cursor.getString(5);  //contains (B) or (A) or (C) or (D)
                description = cursor.getString(6);
                question_id = cursor.getInt(7);
                local_id = cursor.getInt(8);
                // onResume runs after onCreateView, so this value is loaded before timing starts.
                previous_time_spent = cursor.getInt(9);

            } while(cursor.moveToNext());
        }
        cursor.close();

        question.getSettings().setJavaScriptEnabled(true);
        question.getSettings().setDefaultTextEncodingName("utf-8");
        // The zoom is a percentage: the font size times 6, so 16 gives 96.
        question.getSettings().setTextZoom(current_font_size * 6);
        // MathJax is prepended and configured so that text between $...$ or \( \) renders as
        // inline math.
        question_text = "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script><script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script>"+question_text;
        // The asset base URL is what lets the relative script path mathjax/MathJax.js load from
        // the app's assets.
        question.loadDataWithBaseURL("file:////android_asset/",question_text, "text/html", "utf-8",null);
        // Returning true consumes the long press, so the WebView shows no text selection.
        question.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        question.setLongClickable(false);

        full_description.getSettings().setJavaScriptEnabled(true);
        full_description.getSettings().setPluginState(WebSettings.PluginState.ON);
        // With a WebViewClient set, links navigate inside this view instead of being handed to
        // another app.
        full_description.setWebViewClient(new WebViewClient());
        final WebSettings webSettings1 = full_description.getSettings();
        webSettings1.setJavaScriptEnabled(true);
        webSettings1.setDomStorageEnabled(true);
        webSettings1.setTextZoom(current_font_size * 6);

        full_description.getSettings().setJavaScriptEnabled(true);
        full_description.getSettings().setDomStorageEnabled(true);
        full_description.getSettings().setDefaultTextEncodingName("utf-8");
        // Puts the description under a bold "Explanation" heading inside a div with 180% line
        // height.
        String description_html = "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script><script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script><b style=\"color:#0286FF;\">Explanation</b><br><br><div style=\"line-height:180%;\">" +description+"</div>";
        full_description.loadDataWithBaseURL("file:////android_asset/",description_html, "text/html", "utf-8",null);
        full_description.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        question.setLongClickable(false);

         // Html.fromHtml strips the markup, and runs of CR/LF collapse to a single newline, so
         // "a\r\n\r\nb" becomes "a\nb".
         tv_answer_a.setText(String.valueOf(Html.fromHtml(option_a)).replaceAll("[\r\n]+", "\n"));
        tv_answer_b.setText(String.valueOf(Html.fromHtml(option_b)).replaceAll("[\r\n]+", "\n"));
        tv_answer_c.setText(String.valueOf(Html.fromHtml(option_c)).replaceAll("[\r\n]+", "\n"));
        tv_answer_d.setText(String.valueOf(Html.fromHtml(option_d)).replaceAll("[\r\n]+", "\n"));

        // Called last so that a saved verdict is drawn over the freshly reset options.
        check_current_question(question_id);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the on-screen chronometer while the fragment is not visible.
        c_question_time.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Backdating by the time already spent lets the next save store the total time, not just
        // this visit's.
        time_question_start = System.currentTimeMillis() - previous_time_spent;
        time_questions_end = 0;
        c_question_time.start();
    }

}
