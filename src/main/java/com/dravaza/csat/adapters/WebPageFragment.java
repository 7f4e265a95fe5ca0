/*
 * Shows one multiple-choice practice question per page and records the user's answer. The question
 * is read from the local SQLite table blog_practice_questions by topic, language and row position.
 * onCreate takes the position and topic from the arguments set by newInstance, and onCreateView
 * loads the row through ShowQuestionsFromDatabase, then wires the five option cards to ShowAnswer.
 * ShowAnswer saves the choice and time spent, posts them in the background, marks the options,
 * reveals the explanation and refreshes the topic totals through CountReadQuestions. The fields
 * correct_ans, question_id and time_question_start are filled while loading and read when
 * answering, so a question must be loaded before any card is tapped.
 */
package com.dravaza.csat.adapters;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaza.csat.R;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.HashMap;

public class WebPageFragment extends Fragment {
    // Declare Variables
    private static final String OFFSET = "OFFSET";
    private static final String QUESTION_TYPE = "QUESTION_TYPE";
    private WebView web;
    private WebView web1;
    private TextView display_hint;
    private ImageView mark_favourite;
    private ImageView iv_option_a;
    private ImageView iv_option_b;
    private ImageView iv_option_c;
    private ImageView iv_option_d;
    private ImageView iv_option_e;
    private CardView ll_a;
    private CardView ll_b;
    private CardView ll_c;
    private CardView ll_d;
    private CardView ll_e;
    private CardView ll_f;
    /**
     * Zero-based position of this question among the topic's rows, ordered by id, used as the SQL
     * OFFSET.
     */
    private int offset = 0;
    /**
     * Option text size read from preferences, also scaled into the zoom percentage of both
     * WebViews.
     */
    private int current_font_size = 16;
    private TextView tv_answer_a;
    private TextView tv_answer_b;
    private TextView tv_answer_c;
    private TextView tv_answer_d;
    private TextView tv_answer_e;
    long time_start;
    /**
     * Baseline chosen so that now minus this value gives total milliseconds on the question,
     * including time saved from earlier visits.
     */
    long time_question_start = 0;
    /**
     * 1 when the stored row is already answered, which makes loading replay the saved answer.
     */
    long attempted = 0;
    private SQLiteDatabase database;
    SharedPreferences sharepreference;
    long is_favourite = 0;
    /**
     * Correct label from the answer column, compared as text with the card labels "(A)" to "(E)",
     * so both must use the same bracketed form.
     */
    String correct_ans = "";
    String description = "";
    String topic_id = "";
    String language = "";
    String question_id = "";
    String my_answer = "";

    /**
     * Stores position and topic in the arguments bundle, which the framework keeps when it
     * recreates the fragment, rather than passing them through a constructor.
     */
    public static WebPageFragment newInstance(int position, String topic_id) {
        WebPageFragment f = new WebPageFragment();
        Bundle b = new Bundle();
        b.putInt(OFFSET, position);
        b.putString(QUESTION_TYPE, topic_id);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, offset stays 0 and topic_id stays empty, so the query matches only
        // rows whose topic_id is empty.
        if (getArguments() != null) {
            offset = getArguments().getInt(OFFSET);
            topic_id = getArguments().getString(QUESTION_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webviewpager, container, false);
        time_start = System.currentTimeMillis();

        sharepreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to "eng" when no language is saved; the value must match the language column
        // or no question row is found.
        language = sharepreference.getString("default_language", "eng");

        database = DatabaseHelper.getInstance(getActivity());

        // Capture views from layout
        web = (WebView) view.findViewById(R.id.wvpweb);
        web1 = (WebView) view.findViewById(R.id.web2);
        display_hint = (TextView) view.findViewById(R.id.wvptext);
        ll_a = (CardView) view.findViewById(R.id.wvprl2);
        ll_b = (CardView) view.findViewById(R.id.wvprl3);
        ll_c = (CardView) view.findViewById(R.id.wvprl4);
        ll_d = (CardView) view.findViewById(R.id.wvprl5);
        ll_e = (CardView) view.findViewById(R.id.wvprl6);

        tv_answer_a = (TextView) view.findViewById(R.id.wvptext1);
        tv_answer_b = (TextView) view.findViewById(R.id.wvptext2);
        tv_answer_c = (TextView) view.findViewById(R.id.wvptext3);
        tv_answer_d = (TextView) view.findViewById(R.id.wvptext4);
        tv_answer_e = (TextView) view.findViewById(R.id.wvptext5);

        iv_option_a = (ImageView) view.findViewById(R.id.wvpimage1);
        iv_option_b = (ImageView) view.findViewById(R.id.wvpimage2);
        iv_option_c = (ImageView) view.findViewById(R.id.wvpimage3);
        iv_option_d = (ImageView) view.findViewById(R.id.wvpimage4);
        iv_option_e = (ImageView) view.findViewById(R.id.wvpimage5);

        // Defaults to 16 when the preference is missing; the text sizes set next use the default
        // unit of setTextSize, scaled pixels.
        current_font_size = sharepreference.getInt("detail_CA_font_size", 16);

        tv_answer_a.setTextSize(current_font_size);
        tv_answer_b.setTextSize(current_font_size);
        tv_answer_c.setTextSize(current_font_size);
        tv_answer_d.setTextSize(current_font_size);
        tv_answer_e.setTextSize(current_font_size);

        current_font_size = sharepreference.getInt("detail_CA_font_size", 16);

        tv_answer_a.setTextSize(current_font_size);
        tv_answer_b.setTextSize(current_font_size);
        tv_answer_c.setTextSize(current_font_size);
        tv_answer_d.setTextSize(current_font_size);
        tv_answer_e.setTextSize(current_font_size);

        // Must run after every view is found and the font size is read, since it sets WebView zoom
        // from current_font_size and may call ShowAnswer, which touches the cards, icons and hint.
        ShowQuestionsFromDatabase(offset);

        // Each card passes its own label; these strings must match the stored answer format for
        // the right/wrong comparison in ShowAnswer to work.
        ll_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAnswer("(A)", true);
            }
        });

        ll_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAnswer("(B)", true);
            }
        });

        ll_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAnswer("(C)", true);
            }
        });

        ll_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAnswer("(D)", true);
            }
        });

        ll_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAnswer("(E)", true);
            }
        });

        return view;
    }

    /**
     * Recomputes two totals for the current topic and language and writes them to
     * blog_practice_questions_topic: read_questions, the number of attempted rows, and
     * correct_answer, the whole-number percentage of attempted rows whose my_answer equals answer.
     */
    private void CountReadQuestions() {
        int questions = 0;
        String[] topic_args = new String[]{String.valueOf(topic_id), String.valueOf(language)};
        String select_query = "Select count(*) as num FROM blog_practice_questions WHERE topic_id = ? and language = ?  and attempted = 1";
        Cursor cursor = database.rawQuery(select_query, topic_args);
        // count(*) yields exactly one row, so this loop runs once and performs a single update.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            questions = cursor.getInt(0);
            String update = "update blog_practice_questions_topic set read_questions = '" + questions + "' where topic_id = ? and language = ?";
            database.execSQL(update, topic_args);
            cursor.moveToNext();
        }
        cursor.close();

        int percent = 0;
        int my_correct = 0;
        int my_wrong = 0;

        select_query = "Select id, attempted,my_answer,answer FROM blog_practice_questions WHERE topic_id = ? and language = ? ORDER BY id ASC";
        cursor = database.rawQuery(select_query, topic_args);
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            // Only rows flagged attempted are scored; unattempted rows count as neither right nor
            // wrong.
            if (cursor.getInt(1) == 1) {
                if (cursor.getString(2).equals(cursor.getString(3)))
                    my_correct = my_correct + 1;
                else
                    my_wrong = my_wrong + 1;
            }
            cursor.moveToNext();
        }
        cursor.close();

        int total_attempted = my_correct + my_wrong;

        // Integer division truncates: 7 right and 3 wrong gives 700 / 10 = 70, and 2 of 3 gives
        // 66. With nothing attempted the guard keeps percent at 0 and avoids dividing by zero.
        if (total_attempted > 0)
            percent = (my_correct * 100) / total_attempted;

        String update = "update blog_practice_questions_topic set correct_answer = '" + percent + "' where topic_id = ? and language = ?";
        database.execSQL(update, topic_args);
    }

    /**
     * first_time is true for a tap and false when loading replays a saved answer, so a replay
     * neither rewrites the row nor uploads again, but it still redraws the result and refreshes
     * the totals.
     */
    private void ShowAnswer(String user_answer, Boolean first_time) {
        if (first_time) {
            // Because time_question_start already has the stored time_spent subtracted, this is
            // cumulative: 5000 ms saved earlier plus 3000 ms on this visit stores 8000.
            long total_time = System.currentTimeMillis() - time_question_start;

            String update = "UPDATE blog_practice_questions set time_spent = '" + total_time + "', attempted = '1', my_answer = ? where question_id = ?";
            // The row is matched by question_id, not by position, so the same question is updated
            // whatever order the pager uses.
            database.execSQL(update, new Object[]{user_answer, String.valueOf(question_id)});
            UploadMyViewOnServer(question_id, user_answer);
        }

        // Locks every card so the first answer cannot be changed on this page;
        // ShowQuestionsFromDatabase unlocks them again.
        ll_a.setClickable(false);
        ll_b.setClickable(false);
        ll_c.setClickable(false);
        ll_d.setClickable(false);
        ll_e.setClickable(false);

        // Reveals the result text and the explanation WebView, both hidden while the question is
        // unanswered.
        display_hint.setVisibility(View.VISIBLE);
        web1.setVisibility(View.VISIBLE);

        // The chosen card gets the right or wrong icon; on a wrong pick, ShowCorrectAnswer also
        // marks the correct card. A label outside "(A)" to "(E)" changes no icon and sets no text.
        switch (user_answer) {
            case "(A)":
                if (correct_ans.equals("(A)")) {
                    iv_option_a.setImageResource(R.drawable.right_ans);
                    display_hint.setText(getResources().getString(R.string.question_you_are_correct));
                    display_hint.setTextColor(Color.parseColor("#5DAD4A"));
                } else {
                    iv_option_a.setImageResource(R.drawable.wrong_ans);
                    display_hint.setText(getResources().getString(R.string.question_you_are_wrong) + ", Correct ans is " + correct_ans);
                    display_hint.setTextColor(Color.RED);
                    ShowCorrectAnswer();
                }
                break;
            case "(B)":
                if (correct_ans.equals("(B)")) {
                    iv_option_b.setImageResource(R.drawable.right_ans);
                    display_hint.setText(getResources().getString(R.string.question_you_are_correct));
                    display_hint.setTextColor(Color.parseColor("#5DAD4A"));
                } else {
                    iv_option_b.setImageResource(R.drawable.wrong_ans);
                    display_hint.setText(getResources().getString(R.string.question_you_are_wrong) + ", Correct ans is " + correct_ans);
                    display_hint.setTextColor(Color.RED);
                    ShowCorrectAnswer();
                }
                break;
            case "(C)":
                if (correct_ans.equals("(C)")) {
                    iv_option_c.setImageResource(R.drawable.right_ans);
                    display_hint.setText(getResources().getString(R.string.question_you_are_correct));
                    display_hint.setTextColor(Color.parseColor("#5DAD4A"));
                } else {
                    iv_option_c.setImageResource(R.drawable.wrong_ans);
                    display_hint.setText(getResources().getString(R.string.question_you_are_wrong) + ", Correct ans is  " + correct_ans);
                    display_hint.setTextColor(Color.RED);
                    ShowCorrectAnswer();
                }
                break;
            case "(D)":
                if (correct_ans.equals("(D)")) {
                    iv_option_d.setImageResource(R.drawable.right_ans);
                    display_hint.setText(getResources().getString(R.string.question_you_are_correct));
                    display_hint.setTextColor(Color.parseColor("#5DAD4A"));
                } else {
                    iv_option_d.setImageResource(R.drawable.wrong_ans);
                    display_hint.setText(getResources().getString(R.string.question_you_are_wrong) + ", Correct ans is " + correct_ans);
                    display_hint.setTextColor(Color.RED);
                    ShowCorrectAnswer();
                }
                break;
            case "(E)":
                if (correct_ans.equals("(E)")) {
                    iv_option_e.setImageResource(R.drawable.right_ans);
                    display_hint.setText(getResources().getString(R.string.question_you_are_correct));
                    display_hint.setTextColor(Color.parseColor("#5DAD4A"));
                } else {
                    iv_option_e.setImageResource(R.drawable.wrong_ans);
                    display_hint.setText(getResources().getString(R.string.question_you_are_wrong) + ", Correct ans is " + correct_ans);
                    display_hint.setTextColor(Color.RED);
                    ShowCorrectAnswer();
                }
                break;
            default:
                break;
        }

        // Runs on both taps and replays, so the topic totals are rewritten each time an answered
        // question is shown.
        CountReadQuestions();
    }

    /**
     * Puts the right-answer icon on the card named by correct_ans; any other value leaves all
     * icons unchanged.
     */
    private void ShowCorrectAnswer() {
        switch (correct_ans) {
            case "(A)":
                iv_option_a.setImageResource(R.drawable.right_ans);
                break;
            case "(B)":
                iv_option_b.setImageResource(R.drawable.right_ans);
                break;
            case "(C)":
                iv_option_c.setImageResource(R.drawable.right_ans);
                break;
            case "(D)":
                iv_option_d.setImageResource(R.drawable.right_ans);
                break;
            case "(E)":
                iv_option_e.setImageResource(R.drawable.right_ans);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the page to its unanswered state, loads the row at the given position, and fills the
     * question, explanation and option views from it.
     */
    private void ShowQuestionsFromDatabase(int offset) {
        String question = "";
        String direction = "";
        String option_a = "";
        String option_b = "";
        String option_c = "";
        String option_d = "";
        String option_e = "";
        int time_spent = 0;

        // The reset comes before the query because an attempted row calls ShowAnswer inside the
        // loop below, which locks the cards and changes icons again.
        ll_a.setClickable(true);
        ll_b.setClickable(true);
        ll_c.setClickable(true);
        ll_d.setClickable(true);
        ll_e.setClickable(true);

        iv_option_a.setImageResource(R.drawable.option_a);
        iv_option_b.setImageResource(R.drawable.option_b);
        iv_option_c.setImageResource(R.drawable.option_c);
        iv_option_d.setImageResource(R.drawable.option_d);
        iv_option_e.setImageResource(R.drawable.option_e);
        web1.setVisibility(View.GONE);
        display_hint.setVisibility(View.GONE);

        // LIMIT 1 with OFFSET returns at most the single row at that position in id order. If the
        // position is past the last row, nothing is read, and the page shows empty content with
        // correct_ans and question_id unchanged.
        String select_query = "Select direction,question,option_a,option_b,option_c,option_d,option_e,answer,description,time_spent,question_id,attempted,is_favourite,my_answer  FROM  blog_practice_questions WHERE topic_id = ? and language = ? ORDER BY id ASC LIMIT 1 OFFSET " + offset;
        Cursor cursor = database.rawQuery(select_query, new String[]{String.valueOf(topic_id), String.valueOf(language)});
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            direction = cursor.getString(0);
            question = cursor.getString(1);
            option_a = cursor.getString(2);
            option_b = cursor.getString(3);
            option_c = cursor.getString(4);
            option_d = cursor.getString(5);
            option_e = cursor.getString(6);
            correct_ans = cursor.getString(7);
            description = cursor.getString(8);
            time_spent = cursor.getInt(9);
            question_id = cursor.getString(10);
            attempted = cursor.getInt(11);
            is_favourite = cursor.getInt(12);
            my_answer = cursor.getString(13);

            // Replays the saved answer before the option text is filled in; this works because
            // ShowAnswer only changes icons, visibility, clickability and the hint.
            if (attempted == 1) {
                ShowAnswer(my_answer, false);
            }

            cursor.moveToNext();
        }
        cursor.close();

        // A direction counts as absent when empty or when it holds the literal text "null". When
        // present, it is drawn above the question in a smaller grey block. Both branches prepend
        // the MathJax loader, configured so that $...$ and \( \) mark inline math.
        if (direction.length() > 0 && !direction.equals("null"))
            question = "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script><script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script>" +
                    "<div style=\"color:#808080;font-size:80%;\">" + direction + "</div><div style=\"margin-top:10px;\">" + question + "</div>";
        else
            question = "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script><script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script>" + question;

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDefaultTextEncodingName("utf-8");
        // The asset base URL lets the relative script path mathjax/MathJax.js load from the app's
        // bundled assets.
        web.loadDataWithBaseURL("file:////android_asset/", question, "text/html", "utf-8", null);
        // Returning true consumes long presses, which blocks text selection in the question view.
        web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        web.setLongClickable(false);

        // Zoom is a percentage: the default size 16 gives 112 percent.
        web.getSettings().setTextZoom(current_font_size * 7);
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        web1.getSettings().setJavaScriptEnabled(true);
        web1.setWebViewClient(new WebViewClient());
        // The explanation uses a smaller factor, so size 16 gives 96 percent.
        web1.getSettings().setTextZoom(current_font_size * 6);
        web1.getSettings().setJavaScriptEnabled(true);
        web1.getSettings().setDomStorageEnabled(true);
        web1.getSettings().setDefaultTextEncodingName("utf-8");
        // The explanation gets the same MathJax setup plus a heading and wider line spacing.
        String content_data = "<script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-MML-AM_CHTML-full\"></script><script type=\"text/x-mathjax-config\">MathJax.Hub.Config({  tex2jax: {inlineMath: [['$','$'], ['\\\\(','\\\\)']]}});</script><b style=\"color:#0286FF;\">Explanation</b><br><br><div style=\"line-height:180%;\">" + description + "</div>";
        web1.loadDataWithBaseURL("file:////android_asset/", content_data, "text/html", "utf-8", null);
        web1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Html.fromHtml removes markup, leaving plain text, and the regex collapses any run of
        // carriage returns and line feeds into one newline, so "a\r\n\r\nb" becomes "a\nb".
        tv_answer_a.setText(String.valueOf(Html.fromHtml(option_a)).replaceAll("[\r\n]+", "\n"));
        tv_answer_b.setText(String.valueOf(Html.fromHtml(option_b)).replaceAll("[\r\n]+", "\n"));
        tv_answer_c.setText(String.valueOf(Html.fromHtml(option_c)).replaceAll("[\r\n]+", "\n"));
        tv_answer_d.setText(String.valueOf(Html.fromHtml(option_d)).replaceAll("[\r\n]+", "\n"));
        tv_answer_e.setText(String.valueOf(Html.fromHtml(option_e)).replaceAll("[\r\n]+", "\n"));

        // The fifth card is shown only when option E has text other than "null", so four-option
        // questions show four cards.
        if (option_e.length() > 0 && !option_e.equals("null"))
            ll_e.setVisibility(View.VISIBLE);
        else
            ll_e.setVisibility(View.GONE);

        // Continue timing from the time already spent on this question
        time_question_start = System.currentTimeMillis() - time_spent;
    }

    /**
     * Posts the question id, the student id and name from preferences (empty strings when unset),
     * the chosen label and correct_ans to the server on a background thread. The field correct_ans
     * is read when the task runs, not when it is created.
     */
    private void UploadMyViewOnServer(final String question_id, final String student_ans) {
        class DownloadCurrentAffairsList extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Any exception is swallowed, so a network failure leaves the local answer saved
                // and the page unaffected, with no retry.
                try {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("question_id", question_id);
                    data.put("student_id", sharepreference.getString("entity_id", ""));
                    data.put("student_name", sharepreference.getString("name", ""));
                    data.put("student_ans", student_ans);
                    data.put("correct_ans", correct_ans);
                    ConnectionHelper.performPostCall("https://quiz.example/partner/auto_apps/blog_data/save_question_view.php", data, true, getActivity());
                } catch (Exception ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void params) {
                super.onPostExecute(params);
            }
        }
        // The thread-pool executor runs uploads in parallel instead of queueing them behind other
        // AsyncTasks on the default serial executor.
        new DownloadCurrentAffairsList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
