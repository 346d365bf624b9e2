/*
 * Main screen: sets up the toolbar and a tabbed pager, then loads the mods and maps lists from
 * Backendless on a background task. Fragments register OnLoadListener callbacks by category key.
 * When the load finishes, the lists go into Expansions.EXPANSIONS_MAP, each listener is told to
 * refresh, and one icon download starts per item, each updating its own row when done. An empty
 * result shows a message and starts a new load. Resume counts decide when an interstitial is
 * shown.
 */
package com.dradevik.bestmodsandmaps;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.dradevik.bestmodsandmaps.entity.Description;
import com.dradevik.bestmodsandmaps.entity.Expansion;
import com.dradevik.bestmodsandmaps.entity.Expansions;
import com.dradevik.bestmodsandmaps.fragments.OnLoadListener;
import com.dradevik.bestmodsandmaps.fragments.TabsPagerAdapter;
import com.dradevik.bestmodsandmaps.service.MyFirebaseMessagingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static MainActivity mainActivity;
    private TabsPagerAdapter tabsPagerAdapter;
    private ViewPager viewPager;
    DownloadDatabaseTask downloadDatabaseTask;

    private final boolean IS_NEED_SAVE = false;
    private final boolean IS_NEED_FULL_UPLOAD = false;
    private final boolean IS_NEED_ONLY_UPDATE_TEXTS = false;
    ProgressBar progressBarInetChecker;
    private HashMap<String, OnLoadListener> onLoadListeners;
    /**
     * Counts onResume calls for the interstitial rule in onResume.
     */
    private int  showInterestialCounter = 0;

    /**
     * Works only after onCreate has created the map; registering a key a second time replaces the
     * earlier listener.
     */
    public void registerCallBack(String key, OnLoadListener onLoadListener) {
        onLoadListeners.put(key, onLoadListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setDatabaseManagers();
        initNextDatabase();
        if (IS_NEED_SAVE) {
            try {
                saveDatabase();
            } catch (IOException e) {
                Log.e("MY_LOGS2", "saveDatabase failed", e);
            }
        }
        setAppodealCallbacks(this);
        canShowCommercial = true;
        startService(new Intent(this, MyFirebaseMessagingService.class));
        // Must exist before any fragment calls registerCallBack and before the load task's
        // onPostExecute reads it.
        onLoadListeners = new HashMap<>(2);
        progressBarInetChecker = findViewById(R.id.progress_bar_inet_main);
        mainActivity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("MCPE Best");
        setSupportActionBar(toolbar);
        initGoogleAnalytics(this);
        initTabs();
        // The field holds the current load task so the retry path can replace it.
        downloadDatabaseTask = (DownloadDatabaseTask) new DownloadDatabaseTask().execute();

        // An UPDATE_APP extra in the launching intent shows the update dialog over the main
        // screen.
        if (getIntent() != null && getIntent().getStringExtra("UPDATE_APP") != null) {
            showUpdateDialog(this);
        }
    }


    @Override
    public void onBackPressed() {
        showExitDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The interstitial shows on every resume except each tenth: counts 1 to 9 show it, 10
        // skips it, and 11 shows it again. The first resume after onCreate gives count 1.
        showInterestialCounter++;
        if((showInterestialCounter % 10) != 0) {
            showInterestial(this);
        }
    }

    protected void initTabs() {

        tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(tabsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Builds one Expansion per subfolder of the mods and maps asset folders, with one Description
     * per language folder read from lang/LANGUAGE/short.txt and full.txt. Each Expansion is saved
     * to Backendless asynchronously. Other top-level asset folders are skipped, and save faults
     * are only logged.
     */
    private void saveDatabase() throws IOException {
        AssetManager aMan = getAssets();
        String[] categories = aMan.list("");
        Expansion expansion;
        ArrayList<Description> descriptions;
        for (String category : categories) {
            String[] expansionNames = aMan.list(category);
            if (category.equals(Expansions.CATEGORY_MODS) || category.equals(Expansions.CATEGORY_MAPS)) {
                for (String name : expansionNames) {
                    expansion = new Expansion();
                    expansion.name = name;
                    expansion.category = category;
                    // New entries start with zero downloads.
                    expansion.downloadsCount = 0;
                    String[] languageList = aMan.list(category + "/" + name + "/lang");
                    descriptions = new ArrayList<>();
                    for (String language : languageList) {
                        Description description = new Description();
                        description.setExpansionName(name);
                        description.setLanguage(language);
                        InputStream isShort = aMan.open(category + "/" + name + "/lang/" + language + "/short.txt");
                        description.setShortDescription(convertStreamToString(isShort));
                        isShort.close();
                        InputStream isFull = aMan.open(category + "/" + name + "/lang/" + language + "/full.txt");
                        description.setFullDescription(convertStreamToString(isFull));
                        isFull.close();
                        descriptions.add(description);
                    }
                    expansion.description = descriptions;
                    Backendless.Persistence.of(Expansion.class).save(expansion, new AsyncCallback<Expansion>() {
                        @Override
                        public void handleResponse(Expansion response) {
                        }

                        @Override
                        public void handleFault(BackendlessFault fault) {
                            Log.d("MY_LOGS2", fault.getMessage());
                        }
                    });

                }
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened or does not decode as an image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Reads line by line and ends every line with CRLF; a line that is empty or only whitespace
     * becomes one space plus CRLF. Example: "a\n\n b" gives "a\r\n \r\n b\r\n". Closing the reader
     * also closes the caller's stream.
     */
    static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() > 0) {
                    sb.append(line);
                    sb.append("\r\n");
                } else {
                    sb.append(" \r\n");
                }
            }
        } catch (NullPointerException e) {
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Downloads one icon off the UI thread; position is the item's index within its category list
     * and is used to refresh that row.
     */
    protected class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        Expansion expansion;
        int position;

        public DownloadImageTask(Expansion expansion, int position) {
            this.expansion = expansion;
            this.position = position;
        }

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap icon = null;
            try {
                // Any failure, such as a bad URL or a network error, is logged and leaves the icon
                // null.
                InputStream in = new URL(url).openStream();
                icon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return icon;
        }

        /**
         * Runs on the UI thread and expects a listener registered for the expansion's category;
         * otherwise get returns null and the call throws.
         */
        protected void onPostExecute(Bitmap result) {
            expansion.icon = result;
            onLoadListeners.get(expansion.category).updateImage(position);
        }
    }

    private class DownloadDatabaseTask extends AsyncTask<Void, Void, ArrayList<List<Expansion>>> {

        @Override
        protected ArrayList<List<Expansion>> doInBackground(Void... voids) {
            // Ends up either empty or holding exactly two lists: mods at index 0 and maps at index
            // 1.
            ArrayList<List<Expansion>> expansions = new ArrayList<>(2);

            try {
                String whereClause = "category = 'mods'";

                DataQueryBuilder queryBuilder = DataQueryBuilder.create();
                queryBuilder.setWhereClause(whereClause);

                // Blocking queries; the same builder is reused with only the where clause changed.
                List<Expansion> mods = Backendless.Persistence.of(Expansion.class).find(queryBuilder);
                whereClause = "category = 'maps'";
                queryBuilder.setWhereClause(whereClause);
                List<Expansion> maps = Backendless.Persistence.of(Expansion.class).find(queryBuilder);
                // Both lists are added only after both queries succeed, so if the maps query
                // throws, the result stays empty even though mods loaded.
                expansions.add(mods);
                expansions.add(maps);
            } catch (Exception e) {
            }
            return expansions;
        }

        @Override
        protected void onPostExecute(ArrayList<List<Expansion>> expansions) {
            Log.d("DEBUG", "onPostExecute: " + expansions);
            // A successful load always has size 2; size 0 means a query threw.
            if (expansions.size() != 0) {
                progressBarInetChecker.setVisibility(View.GONE);
                Expansions.EXPANSIONS_MAP = new HashMap<>();
                // These casts require the query results to be ArrayLists.
                Expansions.EXPANSIONS_MAP.put(Expansions.CATEGORY_MODS, (ArrayList<Expansion>)expansions.get(0));
                Expansions.EXPANSIONS_MAP.put(Expansions.CATEGORY_MAPS, (ArrayList<Expansion>) expansions.get(1));
                Expansions.sort();
                // Both category listeners must already be registered, or get returns null here.
                onLoadListeners.get(Expansions.CATEGORY_MODS).updateList();
                onLoadListeners.get(Expansions.CATEGORY_MAPS).updateList();
                for (int j = 0; j < expansions.size(); j++) {
                    for (int i = 0; i < expansions.get(j).size(); i++) {
                        // Starts one task per item, so mods count plus maps count downloads in
                        // total. The URL is the Backendless base URL, app id, REST key, then
                        // files/CATEGORY/NAME/icon/minecraft_icon.png.
                        new DownloadImageTask(expansions.get(j).get(i), i).execute(Backendless.getUrl() + "/" +
                                SplashActivity.BACKENDLESS_ID +
                                "/" + SplashActivity.BACKENDLESS_REST_KEY + "/files/" + expansions.get(j).get(i).category + "/" + expansions.get(j).get(i).name + "/icon/minecraft_icon.png");
                    }
                }
            } else {
                // No data loaded: notify the user and retry
                downloadDatabaseTask.cancel(true);
                // A new load starts at once after the message, and this repeats on every empty
                // result with no delay or retry limit.
                showInetRequirementMessage(MainActivity.this);
                downloadDatabaseTask =(DownloadDatabaseTask) new DownloadDatabaseTask().execute();
            }
        }
    }
}
