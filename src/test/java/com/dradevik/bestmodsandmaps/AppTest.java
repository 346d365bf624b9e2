/*
 * Robolectric runs the real activities against a BackendlessServer on port 8765, which serves
 * src/main/assets as its files and is stopped after each test. AsyncTasks go to a paused executor,
 * so nothing runs in the background until a test calls runTasks or tasks.runAll, and the main
 * looper is idled by hand between steps. launch goes through SplashActivity as a device does. open
 * then taps a row, and install presses Install and returns what was started for a result.
 * installBlockLauncher makes a BlockLauncher package of a chosen version appear installed.
 */
package com.dradevik.bestmodsandmaps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.StrictMode;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevik.bestmodsandmaps.entity.Expansion;
import com.dradevik.bestmodsandmaps.entity.Expansions;
import com.dradevik.bestmodsandmaps.service.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.*;

import stubs.BackendlessServer;

/** The app against the Backendless stand-in, serving the bundled catalogue's files and holding two mods and a map. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * These are the package names of BlockLauncher Pro and the free version. A test installs
     * either with installBlockLauncher to choose what the app finds.
     */
    static final String PRO = "net.zhuoweizhang.mcpelauncher.pro", FREE = "net.zhuoweizhang.mcpelauncher";
    /**
     * Holds AsyncTask work until a test runs it, so each test decides when background loading
     * happens.
     */
    final PausedExecutorService tasks = new PausedExecutorService();
    BackendlessServer server;

    @Before
    public void startServer() throws Exception {
        // Set before any activity is built, so every AsyncTask that activity starts is queued in
        // tasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Files come from src/main/assets, so a download of files/mods/Jetpack/Jetpack.js returns
        // the bundled script that installModDownloadsScriptAndImportsIt compares against.
        server = new BackendlessServer(8765, new File("src/main/assets"));
        // Slow (1 download) is saved before Jetpack (7), so the screen test shows sorting. Slow
        // has only a German text, and Jetpack has French before English.
        server.save("Expansion", row("SkyIsland", "maps", 3, "en", "Island"));
        server.save("Expansion", row("Slow", "mods", 1, "de", "Langsam"));
        server.save("Expansion", row("Jetpack", "mods", 7, "fr", "Voler", "en", "Fly"));
    }

    @After
    public void stopServer() {
        // Stopping frees port 8765 for the next test's server; stop(0) does not wait for exchanges
        // in progress.
        server.stop();
    }

    /**
     * languageAndText alternates language and short text. For example, "fr", "Voler", "en", "Fly"
     * makes two descriptions, with full texts "Voler, in full" and "Fly, in full". An odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> row(String name, String category, int downloads, String... languageAndText) {
        List<Object> descriptions = new ArrayList<>();
        for (int i = 0; i < languageAndText.length; i += 2) {
            // Each description map is tagged ___class Description so that the SDK reads it as that
            // class.
            descriptions.add(new HashMap<>(Map.of("___class", "Description", "language", languageAndText[i],
                    "shortDescription", languageAndText[i + 1], "fullDescription", languageAndText[i + 1] + ", in full")));
        }
        // The row is wrapped in a HashMap because save puts ___class and objectId into it, which
        // an immutable Map.of would refuse.
        return new HashMap<>(Map.of("name", name, "category", category, "downloadsCount", downloads, "description", descriptions));
    }

    /** Runs the background tasks, each after the main thread has handled what came before, as on a device, where the tabs are laid out long before the catalogue arrives. */
    void runTasks() {
        do {
            // Idling first lets the main thread start what it has posted. The loop ends only after
            // a pass runs no task, so tasks queued by other tasks also run.
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
    }

    /** Starts the app from its launcher, as a tap on its icon or on a push notification does. */
    MainActivity launch(Intent intent) {
        // setup runs create, start and resume. The splash must finish at once, and the intent it
        // started, extras included, builds MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        runTasks();
        return main;
    }

    static ListFragment tab(MainActivity main, int position) {
        // Fragments are taken in the manager's order as tab order: 0 is Mods, 1 is Maps.
        return (ListFragment) main.getSupportFragmentManager().getFragments().get(position);
    }

    static void ok(AlertDialog dialog) {
        // The dialog delivers the click to its listener through a posted message, so the looper is
        // idled for the listener to run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** What the main screen shows: the title, then each tab with its rows. */
    static String screen(MainActivity main) {
        StringBuilder screen = new StringBuilder(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        for (int t = 0; t < tabs.getTabCount(); t++) {
            screen.append("\n[").append(tabs.getTabAt(t).getText()).append("]");
            ListFragment tab = tab(main, t);
            for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
                // Each row is built fresh with no recycled view, so it comes straight from
                // ExpansionsArrayAdapter.getView.
                View row = tab.getListAdapter().getView(i, null, tab.getListView());
                // Each row reads name, colon, short text, then (icon) or (no icon) depending on
                // whether the ImageView's bitmap is null, e.g. Slow: Langsam (no icon).
                screen.append(" ").append(text(row, R.id.name)).append(": ").append(text(row, R.id.description)).append(
                        ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap() == null ? " (no icon)" : " (icon)");
            }
        }
        return screen.toString();
    }

    @Test
    public void browseFillsTabsFromServerMostDownloadedFirst() {
        MainActivity main = launch(new Intent());
        System.out.println(screen(main));
        // Jetpack (7 downloads) comes before Slow (1). Under Robolectric's default English locale,
        // Jetpack shows its English text, and Slow falls back to its only, German, text.
        assertEquals("MCPE Best\n[Mods] Jetpack: Fly (icon) Slow: Langsam (no icon)\n[Maps] SkyIsland: Island (icon)", screen(main));
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar_inet_main).getVisibility());
    }

    @Test
    public void failedLoadShowsInternetMessageAndLoadsAgain() {
        // With the server stopped, the load's connection fails and should lead to the internet
        // toast and another load queued.
        server.stop();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A single pass only, so that the load queued again afterwards is still pending for the
        // assertion below.
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.inet_required), ShadowToast.getTextOfLatestToast());
        assertTrue(tasks.hasQueuedTasks());
    }

    @Test
    public void convertStreamToStringEndsEachLineAndBlanksEmptyOnes() throws Exception {
        // Every line gets \r\n, and a line that is empty or only spaces becomes one space: "a \n\n
        // \nb" gives "a ", " ", " " and "b", each followed by \r\n.
        assertEquals("a \r\n \r\n \r\nb\r\n", MainActivity.convertStreamToString(new ByteArrayInputStream("a \n\n  \nb".getBytes())));
    }

    @Test
    public void sortPutsMostDownloadedFirstInBothCategories() {
        // Both lists start with counts 1, 7, 3, so after sort each must read 7, 3, 1.
        for (String category : new String[]{"mods", "maps"}) {
            ArrayList<Expansion> expansions = new ArrayList<>();
            for (int count : new int[]{1, 7, 3}) {
                expansions.add(new Expansion());
                expansions.get(expansions.size() - 1).downloadsCount = count;
            }
            Expansions.EXPANSIONS_MAP.put(category, expansions);
        }
        Expansions.sort();
        for (List<Expansion> sorted : Expansions.EXPANSIONS_MAP.values()) {
            // Joining the three counts into a string lets one assertion check the whole order,
            // "731".
            assertEquals("731", "" + sorted.get(0).downloadsCount + sorted.get(1).downloadsCount + sorted.get(2).downloadsCount);
        }
    }

    /** Robolectric lists every file below an asset folder; a device lists only the folder's own entries. */
    @Implements(AssetManager.class)
    public static class ShadowDeviceAssetList extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long assetManager, String path) throws IOException {
            // Only the first path segment is kept, and the TreeSet keeps it once, sorted. For
            // example, every file under Jetpack/ reduces to a single Jetpack entry.
            Set<String> entries = new TreeSet<>();
            for (String file : ShadowArscAssetManager10.nativeList(assetManager, path)) entries.add(file.split("/")[0]);
            return entries.toArray(new String[0]);
        }
    }

    @Test
    @Config(shadows = ShadowDeviceAssetList.class)
    public void saveDatabaseUploadsEachBundledExpansion() throws Exception {
        // Emptied so that only the rows saveDatabase uploads are counted.
        server.rows("Expansion").clear();
        // saveDatabase is private, so reflection reaches it.
        Method saveDatabase = MainActivity.class.getDeclaredMethod("saveDatabase");
        saveDatabase.setAccessible(true);
        saveDatabase.invoke(Robolectric.setupActivity(MainActivity.class));
        // The upload finishes off the test thread, so this polls up to 100 times every 50 ms,
        // about five seconds, for the two expected rows.
        for (int i = 0; i < 100 && server.rows("Expansion").size() < 2; i++) Thread.sleep(50);
        Map<Object, String> saved = new HashMap<>();
        // Keyed by name, so a row saved twice under the same name counts once.
        for (Map<String, Object> row : server.rows("Expansion")) saved.put(row.get("name"), row.get("category") + " " + row.get("downloadsCount"));
        // Expects exactly one mods and one maps expansion from the assets, each uploaded with 0
        // downloads.
        assertEquals(Map.of("Jetpack", "mods 0", "SkyIsland", "maps 0"), saved);
    }

    /** The update prompt is on screen; its OK opens this app's store page. */
    static void assertUpdatePromptOpensStore(Activity activity) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_message), shadowOf(prompt).getMessage());
        ok(prompt);
        // The store link carries the app's own package name.
        assertEquals("market://details?id=com.dradevik.bestmodsandmaps", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tappedUpdateNotificationReachesMainThroughSplashWithUpdatePrompt() {
        // A notification tap delivers its data as extras, so UPDATE_APP must survive the hop from
        // SplashActivity to MainActivity.
        assertUpdatePromptOpensStore(launch(new Intent().putExtra("UPDATE_APP", "1")));
    }

    @Test
    public void updatePushOpensUpdatePromptInNewTask() {
        Intent push = new Intent().putExtra("UPDATE_APP", "1");
        // The service turns the start intent's extras into the message. Since a service has no
        // task, the activity it opens must carry FLAG_ACTIVITY_NEW_TASK.
        Intent opened = shadowOf(Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1).get()).getNextStartedActivity();
        assertNotEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertUpdatePromptOpensStore(Robolectric.buildActivity(UpdateAppDialogActivity.class, opened).setup().get());
    }

    @Test
    public void backAsksAndYesFinishesAndLoadsLeftEndQuietly() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Back shows the exit prompt, and its Yes must finish the activity.
        controller.get().onBackPressed();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Runs after destroy to check that loading which finishes after the activity is gone does
        // not throw.
        runTasks();
    }

    @Test
    public void interstitialOnEachResumeButTheTenthAndOneScreenView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup gives the first resume, and nine more pause and resume cycles make ten resumes in
        // all. Nine of them must log a show, while analytics logs MainActivity only once.
        for (int resumes = 1; resumes < 10; resumes++) controller.pause().resume();
        // Counts the Appodeal show log lines, one per Appodeal.show call.
        assertEquals(9, ShadowLog.getLogsForTag("Appodeal").stream().filter(log -> log.msg.startsWith("show")).count());
        assertEquals(1, ShadowLog.getLogsForTag("GoogleAnalytics").stream().filter(log -> log.msg.contains("MainActivity")).count());
    }

    static void installBlockLauncher(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // A PackageInfo with a versionCode is enough for the package manager to report the package
        // as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps a row of the main screen's tab and opens what it starts. */
    ExpansionDescriptionActivity open(int tab, int row) {
        MainActivity main = launch(new Intent());
        ListView list = tab(main, tab).getListView();
        // performItemClick reaches BaseListFragment.onListItemClick, which starts the description
        // activity with the row's category and position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return Robolectric.buildActivity(ExpansionDescriptionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    IntentForResult install(ExpansionDescriptionActivity description) {
        // Cleared so that the result is only what this press starts, or null when nothing was
        // started for a result.
        shadowOf(description).clearNextStartedActivities();
        description.findViewById(R.id.install).performClick();
        runTasks();
        return shadowOf(description).getNextStartedActivityForResult();
    }

    @Test
    public void tappedRowOpensItsDescription() {
        ExpansionDescriptionActivity description = open(0, 1);
        // Row 1 of Mods is Slow, whose only, German, entry supplies the full text.
        assertEquals("Slow: Langsam, in full", text(description.getWindow().getDecorView(), R.id.name) + ": " + text(description.getWindow().getDecorView(), R.id.description));
    }

    @Test
    public void installModDownloadsScriptAndImportsIt() throws Exception {
        installBlockLauncher(FREE, 47);
        IntentForResult imported = install(open(0, 0));
        assertEquals(9999, imported.requestCode);
        assertEquals(FREE + "/" + FREE + ".api.ImportScriptActivity", imported.intent.getComponent().flattenToString());
        // Compares the imported file with the bundled script, so the download through the server
        // must match byte for byte.
        assertEquals(Files.readString(new File("src/main/assets/mods/Jetpack/Jetpack.js").toPath()),
                Files.readString(new File(imported.intent.getData().getPath()).toPath()));
    }

    @Test
    public void installMapImportsTexturepackIntoProBeforeFree() {
        installBlockLauncher(FREE, 47);
        installBlockLauncher(PRO, 47);
        StrictMode.enableDeathOnFileUriExposure();
        IntentForResult imported = install(open(1, 0));
        assertEquals(9998, imported.requestCode);
        // The Pro package is the target, with the import activity class named under the free
        // package.
        assertEquals(PRO + "/" + FREE + ".api.ImportTexturepackActivity", imported.intent.getComponent().flattenToString());
    }

    @Test
    public void installOffersBlockLauncherWhenMissingOrOlderThan47() {
        ExpansionDescriptionActivity description = open(0, 0);
        // With no BlockLauncher installed, Install starts nothing for a result and offers the
        // store instead.
        assertNull(install(description));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        ok(offer);
        assertEquals("https://play.google.com/store/apps/details?id=" + FREE, shadowOf(description).getNextStartedActivity().getDataString());
        // Version 46 is still below 47, so Install starts nothing again and a new offer dialog
        // appears.
        installBlockLauncher(FREE, 46);
        assertNull(install(description));
        assertNotSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void runStartsProBeforeFreeElseSaysItFailed() {
        ExpansionDescriptionActivity description = open(0, 0);
        description.findViewById(R.id.run).performClick();
        // With nothing installed, Run fails and shows the toast.
        assertEquals(description.getString(R.string.blocklauncher_failed), ShadowToast.getTextOfLatestToast());
        installBlockLauncher(FREE, 47);
        description.findViewById(R.id.run).performClick();
        assertEquals(FREE + ".LauncherAppActivity", shadowOf(description).getNextStartedActivity().getComponent().getClassName());
        installBlockLauncher(PRO, 47);
        description.findViewById(R.id.run).performClick();
        // Once Pro is installed as well, it is started in place of the free version.
        assertEquals(PRO + ".LauncherProActivity", shadowOf(description).getNextStartedActivity().getComponent().getClassName());
    }
}
