/*
 * Drives the app's home screen: a navigation drawer, cards that open other screens, a horizontal
 * list of articles and a list of question bank sections. Both lists are drawn from local SQLite
 * tables. Three background AsyncTasks fetch JSON over HTTP POST through ConnectionHelper. Two of
 * them insert each row or update it when the insert fails, then redraw their list on the main
 * thread; the third hands each quiz to DownloadWeeklyQuiz. Fields carry state between these steps:
 * type picks which article rows are fetched and shown, topic_data_questions maps list positions to
 * sections, and is_sreen_closed with state ties the section list to onPause and onResume.
 */
package com.dravaza.csat.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaza.csat.R;
import com.dravaza.csat.ShowPremiumAppDialog;
import com.dravaza.csat.adapters.JobAdapter;
import com.dravaza.csat.adapters.MainListAdapter;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the drawer's item listener, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    CardView currentAffairsCard;
    CardView quizCard;
    CardView aptitudeCard;
    CardView grammarCard;
    CardView staticGkCard;
    CardView questionCard;
    RelativeLayout allIndiaTestCard;
    ProgressBar progressBar;
    TextView textView;

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    SQLiteDatabase database;
    SharedPreferences sharepreference;

    /**
     * Scratch map, replaced for every row read in ShowQuestionBnakSection.
     */
    HashMap<String, String> map_questions = null;
    /**
     * Section rows in display order. The list item click reads position i from it, so it must hold
     * the same rows, in the same order, as the list MainListAdapter was built from. It is cleared
     * and refilled on each ShowQuestionBnakSection.
     */
    ArrayList<HashMap<String, String>> topic_data_questions = new ArrayList<>();
    /**
     * Reassigned for every row, both in GetAllFeeds' background loop and in
     * DiaplayJobsFromDatabase on the main thread; a map is not touched again once added to a list.
     */
    HashMap<String, String> map = null;
    /**
     * True from onPause until onResume; the section download checks it before redrawing.
     */
    Boolean is_sreen_closed = false;
    int index = 0;
    /**
     * Selects article rows by article_type in the query, insert and update, and is the suffix of
     * article_id_type. Nothing in this class reassigns it, so the feed request takes the followed
     * exams and jobs branch.
     */
    String type = "news_and_jobs";

    /**
     * ListView scroll state captured in onPause and reapplied in onResume.
     */
    Parcelable state;
    private ListView listView1;

    String package_name;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = findViewById(R.id.nav);
        navigationView.setNavigationItemSelectedListener(this);
        // Starts early; its task uses only the application context and ConnectionHelper, not
        // database or sharepreference, which are assigned further down.
        DownloadUpcomingAllIndiaTestList();

        package_name = getPackageName();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Horizontal layout, so the article cards scroll sideways.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        currentAffairsCard = (CardView) findViewById(R.id.cv1);
        quizCard = (CardView) findViewById(R.id.cv2);
        aptitudeCard = (CardView) findViewById(R.id.cv3);
        grammarCard = (CardView) findViewById(R.id.cv4);
        staticGkCard = (CardView) findViewById(R.id.cv5);
        questionCard = (CardView) findViewById(R.id.cv6);
        allIndiaTestCard = findViewById(R.id.alltest);
        listView1 = (ListView) findViewById(R.id.mlist);
        textView = (TextView) findViewById(R.id.textView);
        progressBar = findViewById(R.id.apti_progressbar3);
        // Shared by the main thread reads and every background task's writes.
        database = DatabaseHelper.getInstance(getApplicationContext());
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        currentAffairsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CAandJobsListActivity.class);
                intent.putExtra("type", "detailed_current_affairs");
                startActivity(intent);
            }
        });
        quizCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CAQuizelist.class));
            }
        });
        aptitudeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Apptitude.class);
                intent.putExtra("subject", "Aptitude");
                startActivity(intent);
            }
        });
        grammarCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Apptitude.class);
                intent.putExtra("subject", "English Grammar");
                startActivity(intent);
            }
        });
        staticGkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Apptitude.class);
                intent.putExtra("subject", "Static GK");
                startActivity(intent);
            }
        });

        questionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, question.class));
            }
        });

        allIndiaTestCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AllIndiaTest.class));
            }
        });

        // onResume runs after onCreate and draws cached sections too, so the list can appear
        // before this download finishes.
        DownloadQuestionBankSection();
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), PracticeQuestion.class);
                // Position i indexes topic_data_questions, the list handed to MainListAdapter, so
                // the two stay in step.
                intent.putExtra("section_id", topic_data_questions.get(i).get("section_id"));
                intent.putExtra("section_name", topic_data_questions.get(i).get("section_name"));
                startActivity(intent);
            }
        });

        // Cached articles are shown at once; GetAllFeeds then refreshes the table and redraws.
        DiaplayJobsFromDatabase();
        GetAllFeeds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes home-button presses to open or close the drawer; any other item
        // falls through to super.
        if(drawerToggle.onOptionsItemSelected(item)){
            Log.e("hello", "hss");

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each matching branch launches one screen, dialog or intent; the drawer closes afterwards
        // in every case.
        int id = item.getItemId();
        Log.e("abs", "hello");
        if(id==R.id.nav_other_apps) {
            final Intent otherAppsIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
            startActivity(otherAppsIntent);
        }
        else if(id==R.id.nav_saved_feed){
            new ShowPremiumAppDialog(MainActivity.this).OpenDialog();
        }
        else if (id==R.id.current_affairs){
            Intent intent = new Intent(this, CAandJobsListActivity.class);
            intent.putExtra("type", "detailed_current_affairs");
            startActivity(intent);
        }
        else if (id==R.id.caquize){
            startActivity(new Intent(getApplicationContext(), CAQuizelist.class));
        }
        else if (id==R.id.vexpress){
            startActivity(new Intent(this, question.class));
        }
        else if (id==R.id.allindia){

            startActivity(new Intent(this, AllIndiaTest.class));

        }
        else if (id == R.id.nav_share) {
            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Share text is the share_message string followed directly by the store listing
            // address built from this package name.
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + "https://play.google.com/store/apps/details?id=" + package_name);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            startActivity(Intent.createChooser(shareIntent, "How do you want to share?"));
        } else if (id == R.id.nav_rate) {
            try {
                // Tries the store app's market scheme first.
                final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
                startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app handles the market scheme; opens the same listing
                // on the web instead.
                final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
                startActivity(rateIntent);
            }
        } else if (id == R.id.nav_contact_us) {
            // Kept when the package lookup throws, so the subject still reads like "AppName
            // (1.0)".
            String versionName = "1.0";
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception ignored) {
            }
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"care@quizhost.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " (" + versionName + ")");
            // The message/rfc822 type steers the chooser toward apps that handle email messages.
            emailIntent.setType("message/rfc822");
            startActivity(emailIntent);
        }
        else if (id == R.id.nav_help) {
            final Intent helpIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://quizhost.example/help/en/student/index.html"));
            startActivity(helpIntent);
        }

        // Runs for every item, including ids matching no branch, and returning true marks the item
        // as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches the article feed in the background, stores each article in article_list_table, and
     * then redraws the horizontal list from that table.
     */
    private void GetAllFeeds()  {

        class DownloadTask extends AsyncTask<Void,Void,String> {

            ArrayList<HashMap< String, String >> topic_dataTemp = new ArrayList<>();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Stays visible until onPostExecute, which hides it whether or not the fetch
                // succeeded.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... voids) {
                String response = "";
                try {
                    JSONArray articles;
                    if (type.equals("detailed_current_affairs")) {
                        final HashMap<String, String> post_data = new HashMap<>();
                        // entity_id falls back to "DemoUser" when no value has been stored.
                        post_data.put("student_id", sharepreference.getString("entity_id", "DemoUser"));
                        post_data.put("language",sharepreference.getString("default_language","eng"));
                        String feed_url = "http://quizhost.example/partner/auto_apps/current_affairs/get_current_affairs.php";
                        response = ConnectionHelper.performPostCall(feed_url, post_data);
                        // Expects a top-level object holding a latest_articles array. A missing
                        // key or a bad body throws, and the outer catch then skips every article.
                        articles = new JSONObject(response).getJSONArray("latest_articles");
                    }
                    else {
                        final HashMap<String, String> post_data = new HashMap<>();
                        post_data.put("student_id", sharepreference.getString("entity_id", "DemoUser"));
                        String feed_url = "http://quizhost.example/partner/auto_apps/exam_and_jobs/get_student_followed_exam_jobs.php";
                        response = ConnectionHelper.performPostCall(feed_url, post_data);
                        articles = new JSONObject(response).getJSONArray("latest_articles");
                    }
                    Log.e("abb",response);

                    if (articles.length() > 0) {
                        for (int i = 0; i < articles.length(); i++) {
                            // Per-article guard: a missing field or a non-numeric id drops only
                            // that article, and the loop goes on.
                            try {
                                JSONObject object = articles.getJSONObject(i);
                                map = new HashMap<>();
                                map.put("article_id", object.getString("id"));
                                map.put("title", object.getString("title"));
                                map.put("topic_name", object.getString("topic_name"));
                                map.put("image_url", object.getString("image_url"));
                                map.put("date", object.getString("date"));
                                map.put("short_summary", object.getString("short_summary"));
                                map.put("type", type);
                                map.put("is_favourite", "0");
                                topic_dataTemp.add(map);

                                try {
                                    // Inserts a fresh row with is_favourite and is_downloaded at 0
                                    // and the preferred language. Any exception from compiling or
                                    // executing sends control to the update below.
                                    SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO article_list_table( article_id,title,topic_name,image_url,date,short_summary ,article_type , article_id_type, is_favourite,is_downloaded,language) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
                                    // The id is parsed as an int and bound as a double, e.g. "42"
                                    // becomes 42.0. A non-numeric id throws here and again in the
                                    // update, so the per-article catch drops it.
                                    sqLiteStatement.bindDouble(1, Integer.parseInt(object.getString("id")));
                                    sqLiteStatement.bindString(2, object.getString("title"));
                                    sqLiteStatement.bindString(3, object.getString("topic_name"));
                                    sqLiteStatement.bindString(4, object.getString("image_url"));
                                    sqLiteStatement.bindString(5, object.getString("date"));
                                    sqLiteStatement.bindString(6, object.getString("short_summary"));
                                    sqLiteStatement.bindString(7, type);
                                    // The composite key joins id and type, e.g. "42" and
                                    // "news_and_jobs" give "42_news_and_jobs".
                                    sqLiteStatement.bindString(8, object.getString("id") + "_" + type);
                                    sqLiteStatement.bindDouble(9, 0);
                                    sqLiteStatement.bindDouble(10, 0);
                                    sqLiteStatement.bindString(11,sharepreference.getString("default_language","eng"));

                                    sqLiteStatement.execute();
                                    sqLiteStatement.clearBindings();
                                    sqLiteStatement.close();
                                }
                                catch (Exception e){
                                    // Article already stored: refresh its text fields instead
                                    String updateQuery = "UPDATE article_list_table  set title =?,image_url =?,short_summary = ? where article_id = " + Integer.parseInt(object.getString("id")) + " and article_type = '" + type + "'";
                                    // Matches on article_id and article_type and changes only
                                    // title, image_url and short_summary, so is_favourite,
                                    // is_downloaded and date keep their stored values.
                                    SQLiteStatement sqLiteStatement1 = database.compileStatement(updateQuery);
                                    sqLiteStatement1.bindString(1, object.getString("title"));
                                    sqLiteStatement1.bindString(2,object.getString("image_url"));
                                    sqLiteStatement1.bindString(3,object.getString("short_summary"));
                                    sqLiteStatement1.execute();
                                    sqLiteStatement1.clearBindings();
                                    sqLiteStatement1.close();

                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // The raw body, or "" if the call threw, goes to onPostExecute, which does not
                // read it.
                return response;
            }


            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                progressBar.setVisibility(View.GONE);
                // Redraws from the table on the main thread, so cached rows still show after a
                // failed fetch.
                DiaplayJobsFromDatabase();
            }
        }

        DownloadTask taskDownloadTask = new DownloadTask();
        // On API 11 and up, the thread pool lets this run alongside the other downloads instead of
        // waiting behind them on the serial executor.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            taskDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            taskDownloadTask.execute();

    }

    /**
     * Reads on the calling thread, here always the main thread. It takes at most 100 rows of the
     * current type, highest article_id first, and swaps in a new JobAdapter.
     */
    public void DiaplayJobsFromDatabase(){

        String query = "Select article_id,title,topic_name,image_url,date,short_summary,is_favourite from article_list_table where article_type = '" + type + "' order by article_id desc limit 100";
        Cursor cursor = database.rawQuery(query, null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and the adapter gets an empty list.
        cursor.moveToFirst();
        ArrayList<HashMap<String, String>> topic_dataTemp = new ArrayList<>();

        if (!cursor.isAfterLast()) {
            do {
                map = new HashMap<>();
                map.put("article_id", cursor.getString(0));
                map.put("title", cursor.getString(1));
                map.put("topic_name", cursor.getString(2));
                map.put("image_url", cursor.getString(3));
                map.put("date", cursor.getString(4));
                map.put("short_summary", cursor.getString(5));
                map.put("is_favourite", cursor.getString(6));
                map.put("type", type);
                topic_dataTemp.add(map);

            } while (cursor.moveToNext());
        }
        cursor.close();

        // A new adapter on each call replaces whatever list was shown before.
        mAdapter = new JobAdapter( MainActivity.this,topic_dataTemp);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Downloads the question bank sections for the preferred language, stores them in
     * blog_practice_questions_section, then redraws the section list unless the screen is paused.
     */
    public void DownloadQuestionBankSection() {
        class DownloadTask extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... Voids) {
                try {
                    final HashMap<String, String> post_data = new HashMap<>();
                    // Language comes from preferences and defaults to "eng", the same default
                    // ShowQuestionBnakSection filters on.
                    post_data.put("language", sharepreference.getString("default_language", "eng"));
                    String url = "http://quizhost.example/partner/auto_apps/blog_data/get_question_bank_section.php";
                    Log.e("url1", url);
                    String response = ConnectionHelper.performPostCall(url, post_data);
                    Log.e("Question Bank", response);
                    JSONObject resObj = new JSONObject(response);
                    JSONArray sectionList = resObj.getJSONArray("sections");
                    // The inner try covers only the insert. If the update in its catch throws, or
                    // a section object cannot be read, the outer catch ends the loop, and the
                    // remaining sections go unsaved.
                    for (int i = 0; i < sectionList.length(); i++) {
                        JSONObject object = sectionList.getJSONObject(i);
                        try {
                            // New sections start with read_questions at 0.
                            SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO  blog_practice_questions_section ( id, language, section_id, section_name, section_id_language, total_topics, total_questions,priority,read_questions) VALUES (?,?,?,?, ?,?,?,?,?)");
                            sqLiteStatement.bindDouble(1, object.getDouble("id"));
                            sqLiteStatement.bindString(2, object.getString("language"));
                            sqLiteStatement.bindString(3, object.getString("section_id"));
                            sqLiteStatement.bindString(4, object.getString("section_name"));
                            sqLiteStatement.bindString(5, object.getString("section_id_language"));
                            sqLiteStatement.bindDouble(6, object.getDouble("total_topics"));
                            sqLiteStatement.bindDouble(7, object.getDouble("total_questions"));
                            sqLiteStatement.bindDouble(8, object.getDouble("priority"));
                            sqLiteStatement.bindDouble(9, 0);

                            sqLiteStatement.execute();
                            sqLiteStatement.clearBindings();
                            sqLiteStatement.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Section already stored: update its counts and order
                            SQLiteStatement sqLiteStatement = database.compileStatement("Update blog_practice_questions_section set section_name = ?, total_topics = ?,total_questions=?,priority = ? where section_id_language = ?");
                            sqLiteStatement.bindString(1, object.getString("section_name"));
                            sqLiteStatement.bindDouble(2, object.getDouble("total_topics"));
                            sqLiteStatement.bindDouble(3, object.getDouble("total_questions"));
                            sqLiteStatement.bindDouble(4, object.getDouble("priority"));
                            sqLiteStatement.bindString(5, object.getString("section_id_language"));
                            sqLiteStatement.execute();
                            sqLiteStatement.clearBindings();
                            sqLiteStatement.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // While paused, the redraw is skipped; onResume rebuilds the list from the table
                // anyway.
                if (!is_sreen_closed) {
                    ShowQuestionBnakSection();
                }

            }
        }

        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Rebuilds topic_data_questions from the table and, if any rows exist, attaches a new
     * MainListAdapter and resizes the ListView.
     */
    private void ShowQuestionBnakSection() {

        // Clearing first keeps the list from doubling when onResume and the download's
        // onPostExecute both call this method.
        topic_data_questions.clear();
        // Filters on the preferred language and sorts by priority ascending, e.g. priorities 3, 1,
        // 2 are listed as 1, 2, 3.
        String query = "SELECT id,language,section_id,section_name, section_id_language,total_topics,total_questions,priority,read_questions FROM blog_practice_questions_section where language = '" + sharepreference.getString("default_language", "eng") + "' order by priority ASC";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                map_questions = new HashMap<>();

                // Of the nine selected columns, only section_id, section_name, total_topics and
                // total_questions (indexes 2, 3, 5, 6) reach the list.
                map_questions.put("section_id", cursor.getString(2));
                map_questions.put("section_name", cursor.getString(3));
                map_questions.put("total_topics", cursor.getString(5));
                map_questions.put("total_questions", cursor.getString(6));
                topic_data_questions.add(map_questions);

            } while (cursor.moveToNext());
        }
        cursor.close();

        // With no rows, no new adapter is set and the ListView keeps its current adapter and
        // height.
        if (topic_data_questions.size() > 0) {
            listView1.setAdapter(new MainListAdapter(MainActivity.this, topic_data_questions));
            try {
                // Any exception while resizing is dropped, and the ListView keeps its previous
                // height.
                setDynamicListHeight(listView1);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Sets a fixed height from the item count alone, without measuring the rows.
     */
    private void setDynamicListHeight(ListView mlistView){
        ListAdapter mlistAdapter = mlistView.getAdapter();
        if (mlistAdapter == null) {
            return;
        }
        int totalheight = 0;
        // 160dp converted to pixels for this screen's density.
        int listitem_height = (int) (160 * getResources().getDisplayMetrics().density);
        int listitem_count = mlistAdapter.getCount();
        // Each row gets 175/320 of 160dp, about 87.5dp. E.g. at density 2.0, listitem_height is
        // 320px; with 4 items, 175 * 320 * 4 / 320 = 700px.
        totalheight = (175 * listitem_height * listitem_count)/320;
        ViewGroup.LayoutParams layoutParams = mlistView.getLayoutParams();
        layoutParams.height = totalheight;
        mlistView.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        // Reopens the gate so a later section download may redraw.
        is_sreen_closed = false;
        topic_data_questions.clear();
        // The list is rebuilt before the scroll state is restored, because the restore needs the
        // adapter in place.
        ShowQuestionBnakSection();
        if (state != null) {
            listView1.onRestoreInstanceState(state);
        }
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        // Saved before the flag is set. From here until onResume, finishing section downloads
        // leave the list as it is.
        state = listView1.onSaveInstanceState();
        is_sreen_closed = true;
    }

    /**
     * Fetches the upcoming all-India tests and passes each one to
     * DownloadWeeklyQuiz.SaveQuizListInDatabase; nothing on screen is redrawn afterwards.
     */
    public void DownloadUpcomingAllIndiaTestList() {
        class DownloadTask extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... Voids) {
                try {
                    // The host part of the address comes from the path string resource.
                    String url = "http://" + getApplicationContext().getResources().getString(R.string.path) + "/coaching/batch/quiz/get/all/AiiIndiaTest/upcoming";
                    final HashMap<String, String> post_data = new HashMap<>();
                    // The request always sends the fixed exam_ids value "test".
                    post_data.put("exam_ids", "test");
                    String response = ConnectionHelper.performPostCall(url, post_data);
                    JSONObject resObj = new JSONObject(response);
                    // Only a status of "success" leads to saving; any other status, or an
                    // exception, saves nothing.
                    if (resObj.getString("status").equals("success")) {
                        JSONArray quizList = resObj.getJSONArray("message");
                        // A single DownloadWeeklyQuiz, built with the application context and an
                        // empty string, handles every quiz in the array.
                        DownloadWeeklyQuiz downloadWeeklyQuiz = new DownloadWeeklyQuiz(getApplicationContext(), "");

                        for (int i = 0; i < quizList.length(); i++) {
                            JSONObject quiz_data = quizList.getJSONObject(i);
                            downloadWeeklyQuiz.SaveQuizListInDatabase(quiz_data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return "";
            }

            @Override
            protected void onPostExecute(String response) {
                // Nothing is done on completion; the results are only written through
                // DownloadWeeklyQuiz.
                super.onPostExecute(response);
            }
        }

        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
