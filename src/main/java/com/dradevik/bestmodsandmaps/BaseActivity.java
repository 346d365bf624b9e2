/*
 * Subclasses call these helpers from their own lifecycle. setDatabaseManagers and initNextDatabase
 * set the Backendless SDK's static URL and app keys, and every later data call and download in the
 * process relies on them. setAppodealCallbacks starts Appodeal and keeps canShowCommercial in step
 * with the interstitial on screen, and showInterestial reads that flag before asking for an ad.
 * The dialogs and the toast show on the activity passed in, and each dialog's positive button acts
 * on that same activity.
 */
package com.dradevik.bestmodsandmaps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.backendless.Backendless;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * What the app's screens share: the Backendless server, ads, analytics and the prompts.
 */
public class BaseActivity extends AppCompatActivity {
    /** False while an interstitial is on screen. */
    protected boolean canShowCommercial;

    /**
     * ExpansionDescriptionActivity builds its download address from Backendless.getUrl(), so this
     * must have run earlier in the process.
     */
    protected void setDatabaseManagers() {
        Backendless.setUrl(getString(R.string.backendless_url));
    }

    protected void initNextDatabase() {
        Backendless.initApp(this, SplashActivity.BACKENDLESS_ID, SplashActivity.BACKENDLESS_REST_KEY);
    }

    protected void setAppodealCallbacks(Activity activity) {
        // Only interstitials are initialized, which is the one ad type showInterestial asks for.
        Appodeal.initialize(activity, getString(R.string.appodeal_app_key), Appodeal.INTERSTITIAL);
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialShown() {
                // While an ad is up the flag stays false, so another showInterestial call does not
                // stack a second ad on top.
                canShowCommercial = false;
            }

            @Override
            public void onInterstitialClosed() {
                canShowCommercial = true;
            }
        });
    }

    protected void showInterestial(Activity activity) {
        // Within this class only onInterstitialClosed sets the flag true. It starts false, so
        // nothing shows before that unless a subclass sets it.
        if (canShowCommercial) {
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
        }
    }

    /** Sends one screen view named after the activity. */
    protected void initGoogleAnalytics(Activity activity) {
        // Each call makes a tracker and sends exactly one hit, e.g. a screen view named
        // MainActivity.
        Tracker tracker = GoogleAnalytics.getInstance(activity).newTracker(getString(R.string.ga_tracking_id));
        tracker.setScreenName(activity.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void showUpdateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setNegativeButton(R.string.answerCancel, null)
                .setPositiveButton(R.string.answerOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .show();
    }

    protected void showExitDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_message)
                .setNegativeButton(R.string.answerNo, null)
                .setPositiveButton(R.string.answerYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                })
                .show();
    }

    protected void showInetRequirementMessage(Context context) {
        Toast.makeText(context, R.string.inet_required, Toast.LENGTH_LONG).show();
    }
}
