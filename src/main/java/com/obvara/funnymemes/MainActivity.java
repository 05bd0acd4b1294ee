/*
 * Shows a paged grid of meme images fetched from the web services and opens a detail screen when a
 * thumbnail is tapped. setupScreen starts a getWallpapers task that posts the page number and
 * gallery type, then parses the JSON off the UI thread. onPostExecute appends GridItems to
 * mGridData and updates the shared paging state: page, noMorePictures, loadingMore and loadFailed.
 * The scroll listener reads that state to request the next page when the last row appears. Menu
 * items clear the grid and switch between the all, latest and popular lists, and onCreate also
 * schedules an hourly alarm broadcast to AlarmReceiver.
 */
package com.obvara.funnymemes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvara.funnymemes.Constants.AppConstant;
import com.obvara.funnymemes.Utils.AlarmReceiver;
import com.obvara.funnymemes.Utils.GridItem;
import com.obvara.funnymemes.Utils.GridViewAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Replaced by each task with the array parsed from the latest response.
     */
    JSONArray wallpapers = null;

    // JSON node names
    private static final String TAG_WALLPAPERS = "funnymemes";
    private static final String TAG_WALLPAPER = "funnymemes";
    private static final String TAG_NAME = "wp_name";

    /**
     * Column count is set from screen width in onCreate.
     */
    static GridView mGridView;
    private ProgressBar mProgressBar;
    private GridViewAdapter mGridAdapter;
    /**
     * Backing list handed to the adapter; each finished load appends to it.
     */
    private ArrayList<GridItem> mGridData;

    /**
     * Index of the next page to request for the all list. It is sent as the "pagina" form field
     * and rises by one after every load that got a response.
     */
    int page = 0;
    /**
     * 1 stops scroll-triggered paging. It is set by the list type in doInBackground and by an
     * empty page in onPostExecute.
     */
    int noMorePictures = 0;
    /**
     * Guards against starting a second scroll load while one is in flight; cleared in
     * onPostExecute.
     */
    boolean loadingMore = false;
    /**
     * Set when the last request threw an IOException, so onScroll won't retry until the user
     * scrolls again.
     */
    boolean loadFailed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences(AppConstant.PREFS_NAME, Context.MODE_PRIVATE);

        setContentView(R.layout.screen_activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mProgressBar = findViewById(R.id.progressBar);

        MobileAds.initialize(getApplicationContext(), AppConstant.ADD_APP_ID);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mGridView = findViewById(R.id.gridView);
        mGridData = new ArrayList<>();
        mGridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, mGridData);
        mGridView.setAdapter(mGridAdapter);

        // One column per 150dp of screen width
        final float scale = getResources().getDisplayMetrics().density;
        // Example: at density 2.0 a column needs 300 px, so a 1080 px wide screen gets 1080 / 300
        // = 3.6, truncated to 3 columns.
        final float pixels = 150 * scale;
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int columns = (int) (screenWidth / pixels);

        mGridView.setNumColumns(columns);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
               //Get item at position
               GridItem item = (GridItem) parent.getItemAtPosition(position);

               Intent intent = new Intent(MainActivity.this, DetailsActivity.class);

               ImageView imageView = v.findViewById(R.id.grid_item_image);
               // Pass the thumbnail's position and size along with the image url
               int[] screenLocation = new int[2];
               imageView.getLocationOnScreen(screenLocation);
               // DetailsActivity receives the thumbnail's on-screen rectangle and its grid
               // position together with the image URL.
               intent.putExtra( "left", screenLocation[0] ).
                       putExtra( "top", screenLocation[1] ).
                       putExtra( "width", imageView.getWidth() ).
                       putExtra( "height", imageView.getHeight() ).
                       putExtra( "position", position).
                       putExtra( "image", item.getImage());

               // Start DetailsActivity
               startActivity(intent);


           }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A failed page is asked for again once the user scrolls, not on every layout.
                loadFailed = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // Subtracting 10 on both sides cancels out, so the test passes only when
                // firstVisibleItem + visibleItemCount equals totalItemCount. Example: first 40,
                // visible 10, total 50 gives 40 == 40, so the next page loads.
                int lastInScreen = firstVisibleItem + visibleItemCount-10;
                // page > 0 holds only after one load has completed without an IOException, so
                // scrolling cannot page before the first result arrives.
                if((lastInScreen == totalItemCount-10) && !loadingMore && !loadFailed && page > 0){
                    loadingMore = true;
                    if (noMorePictures == 0)
                    {
                        setupScreen(1);
                    }

                }
            }
        });


        // On first launch CHECK is also written as 1, so the update check in SettingsActivity
        // starts switched on. Each write uses its own editor.
        if(settings.getInt("FIRST_TIME", 0)==0)
        {
            settings.edit().putInt("FIRST_TIME", 1).apply();
            settings.edit().putInt("CHECK", 1).apply();
        }

        // Scheduling periodic notification checks
        scheduleAlarm();

        // A launch intent carrying the "LATEST" key opens the latest list; any other launch starts
        // with the paged all list.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            if(extras.containsKey("LATEST"))
            {
                setupScreen(2);
            }
            else
                setupScreen(1);
        }
        else
        {
            setupScreen(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("APPLog", "Hauria de mostrar anuncis");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean response = true;

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings and send screens open with no transition animation.
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            this.overridePendingTransition(0, 0);

        } else if (id == R.id.action_send) {
            Intent intent = new Intent(this, SendImageActivity.class);
            startActivity(intent);
            this.overridePendingTransition(0, 0);

        }  else if (id == R.id.action_all) {
            // Going back to the all list resets page to 0 so numbering and paging restart from the
            // first page. Latest and popular leave page as it is.
            mGridAdapter.clear();
            mGridAdapter.notifyDataSetChanged();
            page = 0;
            setupScreen(1);
        } else if (id == R.id.action_latest) {
             mGridAdapter.clear();
             mGridAdapter.notifyDataSetChanged();
             setupScreen(2);
         } else if (id == R.id.action_popular) {
            mGridAdapter.clear();
            mGridAdapter.notifyDataSetChanged();
            setupScreen(3);
        } else {
            if (id == R.id.action_share) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
            // Share and any unmatched item also fall through to the superclass, whose result is
            // returned.
            response = super.onOptionsItemSelected(item);
        }

        return response;
    }


    /**
     * Using the same request code with FLAG_UPDATE_CURRENT gives the same PendingIntent on each
     * launch. AlarmManager replaces an alarm already set for that intent, so repeated onCreate
     * calls keep a single hourly alarm rather than adding more.
     */
    public void scheduleAlarm()
    {
        // Construct an intent that will execute the AlarmReceiver
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, 12345, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Setup periodic alarm every hour from this point onwards
        long firstMillis = System.currentTimeMillis(); // alarm is set right away
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // First parameter is the type: ELAPSED_REALTIME, ELAPSED_REALTIME_WAKEUP, RTC_WAKEUP
        // Interval can be INTERVAL_FIFTEEN_MINUTES, INTERVAL_HALF_HOUR, INTERVAL_HOUR, INTERVAL_DAY
       alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis,
               AlarmManager.INTERVAL_HOUR, pIntent);
    }


    // Loads the gallery: 1 = all (paged), 2 = latest, 3 = popular
    public void setupScreen(int wsType)
    {
        // The task hides the bar again in onPostExecute.
        mProgressBar.setVisibility(View.VISIBLE);
        switch (wsType)
        {
            case 2:
            {
                setTitle(R.string.action_latest);
                // Latest and popular always post page "0". The second argument picks the endpoint
                // in doInBackground.
                new getWallpapers().execute(new String[]{"0", "2"});
            }break;
            case 3:
            {
                setTitle(R.string.action_popular);
                new getWallpapers().execute(new String[]{"0", "3"});
            }break;
            default:
            {
                setTitle(R.string.app_name);
                new getWallpapers().execute(new String[]{String.valueOf(page), "1"});
            }break;
        }
    }

    /**
     * Runs one gallery request. doInBackground fills myWallpapersArrayList on a worker thread, and
     * onPostExecute turns those entries into grid items on the UI thread.
     */
    private class getWallpapers extends AsyncTask<String, Void, Void> {

        String jsonStr = "";
        /**
         * True only when the HTTP call threw an IOException. JSON errors leave it false.
         */
        boolean failed = false;

        SharedPreferences settings = getSharedPreferences(AppConstant.PREFS_NAME, Context.MODE_PRIVATE);

        @Override
        protected Void doInBackground(String... arg) {

            String type = AppConstant.GalleryType;
            String currentPage = arg[0];
            String wallpaperType = arg[1];
            String URL = "";
            switch(wallpaperType)
            {
                case "1": {
                    URL = AppConstant.WS_WALLPAPERS;
                    // The all list is paged, so scrolling may fetch more. Latest and popular set 1
                    // because each returns one batch.
                    noMorePictures = 0;
                } break;
                case "2": {
                    URL = AppConstant.WS_LATEST;
                    noMorePictures = 1;
                } break;
                case "3": {
                    URL = AppConstant.WS_POPULAR;
                    noMorePictures = 1;
                } break;
                default: {
                    URL = AppConstant.WS_WALLPAPERS;
                    noMorePictures = 0;
                } break;
            }

            OkHttpClient client = new OkHttpClient();

            // The server receives the fixed gallery type and the requested page as form fields.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("type", type)
                    .add("pagina", currentPage)
                    .build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            // Making a request to url and getting response

            try {
                Response response = client.newCall(request).execute();
                jsonStr = response.body().string();
                jsonStr = jsonStr.trim();

                if (jsonStr != null) {
                    try {
                        // Expected shape: an object whose "funnymemes" array holds objects, each
                        // with a nested "funnymemes" object carrying "wp_name".
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Getting JSON Array node
                        wallpapers = jsonObj.getJSONArray(TAG_WALLPAPERS);

                        // looping through All wallpapers
                        for (int i = 0; i < wallpapers.length(); i++) {
                            JSONObject c = wallpapers.getJSONObject(i);

                            JSONObject wallpaper = c.getJSONObject(TAG_WALLPAPER);

                            String name = wallpaper.getString(TAG_NAME);

                            // tmp hashmap for single wallpaper
                            HashMap<String, String> wallpaperFields = new HashMap<>();

                            // adding each child node to HashMap key => value
                            wallpaperFields.put(TAG_NAME, name);

                            // adding wallpaper to wallpaper list
                            myWallpapersArrayList.add(wallpaperFields);
                        }
                    } catch (JSONException e) {
                        // Entries parsed before the bad element stay in the list. failed stays
                        // false, so this still counts as a successful load and page advances.
                        e.printStackTrace();
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // Marks the load failed so onPostExecute shows a toast, keeps page unchanged and
                // sets loadFailed.
                failed = true;
            }


                return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            String name = "";
            // count starts at the number of items expected from earlier pages and goes up by one
            // per new item, so it shows whether this page added anything.
            int count = page * AppConstant.itemsPerPage;
            // looping through all wallpapers
            for (HashMap<String, String> map : myWallpapersArrayList) {
                for (Map.Entry<String, String> entry : map.entrySet()) {

                    // getting name
                    if(entry.getKey() == TAG_NAME) {
                        name = entry.getValue();
                    }
                }
                GridItem item = new GridItem();
                // The grid item URL is the image base URL followed by the returned file name.
                item.setImage(AppConstant.IMG_URL + name);
                mGridData.add(item);
                count++;
             }

            mGridAdapter.setGridData(mGridData);

            // Only a successful empty answer ends paging. Example: page 2 starts count at 100;
            // zero items leave it at 100, so noMorePictures becomes 1. A partial page of 30 items
            // gives 130 and paging continues.
            if (count == (page * AppConstant.itemsPerPage) && !failed){
                noMorePictures = 1;

            }

            if (failed) Toast.makeText(MainActivity.this, R.string.page_not_loaded, Toast.LENGTH_SHORT).show();

            // Copying failed here blocks onScroll from retrying until onScrollStateChanged clears
            // it.
            loadFailed = failed;
            loadingMore = false;

            // page advances after every load that got an answer, including latest and popular,
            // which are not paged. A failed request leaves it, so the next scroll asks again.
            if (!failed) page = page + 1;
            mProgressBar.setVisibility(View.GONE);
        }


        /**
         * Filled in doInBackground and read in onPostExecute. Each task instance owns its own
         * list.
         */
        ArrayList<HashMap<String, String>> myWallpapersArrayList = new ArrayList<>();
    }
}
