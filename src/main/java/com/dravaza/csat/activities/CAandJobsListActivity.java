/*
 * Shows a scrolling list of articles of one kind, chosen by the "type" extra. Rows come first from
 * the local SQLite cache and are then refreshed from a server in pages. GetAllFeeds runs a
 * background task that posts the student id and a paging id, turns each returned article into a
 * row map and writes it into article_list_table, then hands the new rows to the adapter on the
 * main thread. Reaching the bottom asks for the next page and swiping down starts again from the
 * top. onPause and onResume save and restore the scroll position and reload the cache.
 */
package com.dravaza.csat.activities;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravaza.csat.R;
import com.dravaza.csat.adapters.CAAdapter;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CAandJobsListActivity extends AppCompatActivity{

    ListView list;
    CAAdapter adapter;
    RelativeLayout loadingPanel;
    ArrayList<HashMap<String, String>> topic_dataTemp=new ArrayList<HashMap<String,String>>();
    HashMap<String, String> map=null;
    /**
     * Article kind from the launching intent; it filters cached rows, picks the endpoint and is
     * stored with every row written.
     */
    String type="";
    /**
     * Guards paging: set true when a load starts from the bottom of the list, reset to false after
     * a non-empty page or a failed load, and left true after an empty page.
     */
    Boolean flag_loading=false;
    SwipeRefreshLayout swiperefresh;
    /**
     * True when the current load came from the swipe gesture; it makes the reply replace the list
     * instead of being appended to it.
     */
    Boolean isSwipeToRefresh=false ;
    /**
     * Stays true until a task finishes while the screen is open; that first reply clears the
     * adapter before its rows go in.
     */
    Boolean is_first_time_loading=true;
    /**
     * Scroll position saved in onPause and restored in onResume: index of the first visible row
     * and its pixel offset from the list's top padding.
     */
    int firstVisiblePosition = 0;
    int top = 0 ;
    SharedPreferences sharepreference;

    /**
     * Paging id sent as last_id; reset to this large value for a fresh load, then set to the id of
     * each article parsed, so it ends at the last article of the page.
     */
    int last_article_id = 10000000;

    /**
     * Set in onPause so that a task finishing while the screen is hidden leaves the views alone.
     */
    Boolean is_screen_closed = false ;

    private static final String LIST_TYPE = "LIST_TYPE";

    SQLiteDatabase database ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_images);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        type = getIntent().getExtras().getString("type") ;
        list=(ListView)findViewById(R.id.aptilist5);

        database = DatabaseHelper.getInstance(getApplicationContext());
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        adapter=new CAAdapter(this);
        list.setAdapter(adapter);

        // Fires when the last row is on screen. The zero check stops it firing on an empty list,
        // and flag_loading stops repeated calls while one page is loading, since onScroll runs on
        // every scroll step.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount)==totalItemCount && totalItemCount!=0)
                {
                    if(flag_loading==false) {
                        flag_loading = true;
                        isSwipeToRefresh = false ;
                        GetAllFeeds();
                    }
                }
            }
        });

        //Initialize SwipeLayout
        swiperefresh = (SwipeRefreshLayout)this.findViewById(R.id.aptiswiperefresh4);
        swiperefresh .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipeToRefresh = true ;
                GetAllFeeds();


            }
        });

        // The network task runs in the background while the cache is read at once, so cached rows
        // show first; the first reply later clears them and shows the fresh page.
        GetAllFeeds();
        DiaplayJobsFromDatabase();

    }


    /**
     * Replaces the adapter's data with up to 100 cached rows of this type, highest article_id
     * first, using the same map keys as the network rows so the adapter treats both alike.
     */
    public void DiaplayJobsFromDatabase() {
        String myQuery = "Select article_id,title,topic_name,image_url,date,short_summary,is_favourite from article_list_table where article_type = ? order by article_id desc limit 100";
        Cursor cursor = this.database.rawQuery(myQuery, new String[]{String.valueOf(this.type)});
        cursor.moveToFirst();

        ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();

        // An empty result skips the loop, and the adapter is given an empty list.
        if (!cursor.isAfterLast()) {
            do {
                map = new HashMap<String, String>();
                map.put("article_id", cursor.getString(0));
                map.put("title", cursor.getString(1));
                map.put("topic_name", cursor.getString(2));
                map.put("image_url", cursor.getString(3));
                map.put("date", cursor.getString(4));
                map.put("short_summary", cursor.getString(5));
                map.put("is_favourite", cursor.getString(6));
                map.put("type", type);
                topic_data.add(map);
            } while (cursor.moveToNext());
        }

        cursor.close();

        adapter.updateData(topic_data);
        adapter.notifyDataSetChanged();
    }

    private void GetAllFeeds()
    {
        // Each call builds a new task with its own result list, so pages from two tasks never mix
        // before they reach the adapter.
        class DownloadTask extends AsyncTask<Void, Void, String> {

            ArrayList<HashMap<String, String>> topic_dataTemp=new ArrayList<HashMap<String,String>>();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                swiperefresh.setRefreshing(true);
                // Swipe and first load both start again from the top, so the paging id goes back
                // to its initial value.
                if(isSwipeToRefresh || is_first_time_loading)
                {
                    last_article_id = 10000000;
                }
            }

            @Override
            protected String doInBackground(Void... params) {

                String responseStr="";
                JSONArray objJsonArray=null;
                try {

                    // Only the current affairs request sends the preferred language; both
                    // endpoints return their articles under "latest_articles".
                    if ( type.equals("detailed_current_affairs"))
                    {
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("student_id",sharepreference.getString("entity_id","Acme"));
                        hashMap.put("last_id",last_article_id+"");
                        hashMap.put("language",sharepreference.getString("default_language", "eng"));

                        responseStr =  ConnectionHelper.performPostCall("http://csat-api.example/partner/auto_apps/current_affairs/get_current_affairs.php", hashMap);
                        JSONObject jsonObject = new JSONObject(responseStr);
                         objJsonArray=jsonObject.getJSONArray("latest_articles");
                    }
                    else
                    {
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("student_id",sharepreference.getString("entity_id","Acme"));
                        hashMap.put("last_id",last_article_id + "");

                        responseStr =   ConnectionHelper.performPostCall("http://csat-api.example/partner/auto_apps/exam_and_jobs/get_student_followed_exam_jobs.php", hashMap);
                        JSONObject jsonObject = new JSONObject(responseStr);
                         objJsonArray=jsonObject.getJSONArray("latest_articles");
                    }

                    Log.e("abb",responseStr);
                    // A non-empty page re-opens paging. An empty page keeps flag_loading true, so
                    // reaching the bottom asks for nothing more until a later load gets articles.
                    if(objJsonArray.length() > 0) {

                        for(int i=0;i<objJsonArray.length();i++)
                        {
                            // A bad article is skipped on its own, and the loop goes on with the
                            // next one.
                            try{
                                JSONObject resultObjTemp = objJsonArray.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("article_id", resultObjTemp.getString("id"));
                                map.put("title", resultObjTemp.getString("title"));
                                map.put("topic_name", resultObjTemp.getString("topic_name"));
                                map.put("image_url", resultObjTemp.getString("image_url"));
                                map.put("date", resultObjTemp.getString("date"));
                                map.put("short_summary", resultObjTemp.getString("short_summary"));
                                map.put("type", type);
                                map.put("is_favourite", "0");

                                topic_dataTemp.add(map);

                                // Example: a page with ids 512, 511 and 510 leaves last_article_id
                                // at 510 for the next request.
                                last_article_id = Integer.parseInt(resultObjTemp.getString("id"));

                                // The insert stores is_favourite and is_downloaded as 0 and a
                                // combined key such as "512_detailed_current_affairs". When it
                                // throws, the catch below rewrites only title, image and summary,
                                // so the flags already in the cache keep their values.
                                try {
                                    SQLiteStatement insertStmt = database.compileStatement("INSERT INTO article_list_table( article_id,title,topic_name,image_url,date,short_summary ,article_type , article_id_type, is_favourite,is_downloaded,language) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
                                    insertStmt.bindDouble(1, Integer.parseInt(resultObjTemp.getString("id")) );
                                    insertStmt.bindString(2, resultObjTemp.getString("title"));
                                    insertStmt.bindString(3, resultObjTemp.getString("topic_name"));
                                    insertStmt.bindString(4, resultObjTemp.getString("image_url"));
                                    insertStmt.bindString(5, resultObjTemp.getString("date"));
                                    insertStmt.bindString(6, resultObjTemp.getString("short_summary"));
                                    insertStmt.bindString(7, type);
                                    insertStmt.bindString(8, resultObjTemp.getString("id") + "_" + type);
                                    insertStmt.bindDouble(9, 0);
                                    insertStmt.bindDouble(10, 0);
                                    insertStmt.bindString(11, sharepreference.getString("default_language", "eng"));
                                    insertStmt.execute();
                                    insertStmt.clearBindings();
                                    insertStmt.close();
                                }

                                catch (Exception e)
                                {
                                    // row already exists: update it instead
                                    String myUpdate = "UPDATE article_list_table  set title =?,image_url =?,short_summary = ? where article_id = " + Integer.parseInt(resultObjTemp.getString("id")) + " and article_type = ?";
                                    SQLiteStatement updateInfo = database.compileStatement(myUpdate);

                                    updateInfo.bindString(1, resultObjTemp.getString("title"));
                                    updateInfo.bindString(2, resultObjTemp.getString("image_url"));
                                    updateInfo.bindString(3, resultObjTemp.getString("short_summary"));
                                    updateInfo.bindString(4, type);
                                    updateInfo.execute();
                                    updateInfo.clearBindings();
                                    updateInfo.close();
                                }

                            }catch(Exception e){
                            }
                        }
                        flag_loading=false;
                    }else{
                        flag_loading=true;
                    }

                }catch (Exception e) {
                    // Failed load: the end of the list may ask again
                    flag_loading = false;
                    return null;
                }

                return responseStr;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // While the screen is hidden nothing here runs, so is_first_time_loading also
                // stays true for the next task.
                if(!is_screen_closed) {
                    swiperefresh.setRefreshing(false);
                    // A null result means the request or its JSON failed. A first load with no
                    // articles leaves the cached rows from DiaplayJobsFromDatabase on screen.
                    if (result == null) {
                        Toast.makeText(CAandJobsListActivity.this, "Could not load, check your connection", Toast.LENGTH_SHORT).show();
                    } else if (is_first_time_loading && topic_dataTemp.size() == 0) {

                    } else {
                        // On a first load the adapter is cleared, and because isSwipeToRefresh is
                        // false then, the page is appended to the now-empty list. A swipe replaces
                        // the data; a bottom-of-list load appends.
                        if (is_first_time_loading)
                            adapter.clearData();

                        if (isSwipeToRefresh) {
                            adapter.updateData(topic_dataTemp);
                        } else {
                            adapter.apendData(topic_dataTemp);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    is_first_time_loading = false;
                }
            }

        }
        // From HONEYCOMB on, the task runs on the thread pool, so it does not queue behind other
        // AsyncTasks on the serial executor.
        DownloadTask task = new DownloadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        is_screen_closed = false ;
        // Reloads the cache, which now also holds rows written by earlier tasks, then puts the
        // list back where onPause left it.
        DiaplayJobsFromDatabase();
        list.setSelectionFromTop(firstVisiblePosition, top);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        is_screen_closed = true ;
        firstVisiblePosition = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        // Example: a first row scrolled 30 px above the padding gives top = -30, and
        // setSelectionFromTop(position, -30) restores that offset.
        top = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // The home (up) button closes the screen through onBackPressed.
            this.onBackPressed();

            return false;
        }

        return super.onOptionsItemSelected(item);
    }

}
