/*
 * Checks whether the external launcher app, in its pro or free package, is installed and recent
 * enough, then hands it script or texture-pack files or starts it. Each public call queries the
 * PackageManager again, and the pro package is preferred whenever it is present. Imports send an
 * explicit intent with a file Uri and a request code through the wrapping activity, so for those
 * calls the stored context must be an ExpansionDescriptionActivity. Launching needs only a plain
 * Context.
 */
package com.dradevik.bestmodsandmaps;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;

public class BlockLauncherOperations {
    private static final String pkg="net.zhuoweizhang.mcpelauncher.pro";
    private static final String cls="net.zhuoweizhang.mcpelauncher.pro.LauncherProActivity";
    private static final String pkg_free="net.zhuoweizhang.mcpelauncher";
    private static final String cls_free="net.zhuoweizhang.mcpelauncher.LauncherAppActivity";
    private static final String pkg_api = "net.zhuoweizhang.mcpelauncher.api";
    /**
     * Used for package queries, dialogs and starting activities; both import methods cast it to
     * ExpansionDescriptionActivity.
     */
    private Context mContext;



    public BlockLauncherOperations(Context context) {
        mContext = context;
    }

    /**
     * Shows the install offer when the launcher is missing or its version is too low, and also
     * when no activity answers the import intent.
     */
    public void installScript(File file) {
        if(!isAPIAvailable() ) {
            showOffer();
        } else {
            try {
                if(Build.VERSION.SDK_INT >= 24) {
                    // Allow passing a file:// Uri to the launcher on API 24+
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent bl = new Intent("net.zhuoweizhang.mcpelauncher.action.IMPORT_SCRIPT");
                bl.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                bl.setData(Uri.fromFile(file));
                // Targets the api subpackage's import activity inside whichever package isPro
                // picks; the result returns to the calling activity under request code 9999, which
                // tells it apart from the texture-pack import's 9998.
                bl.setClassName(isPro()?pkg:pkg_free, pkg_api + ".ImportScriptActivity");
                ((ExpansionDescriptionActivity)mContext).startActivityForResult(bl, 9999);
            }
            catch(ActivityNotFoundException e) {
                showOffer();
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must press a button: cancel only closes it, and OK
     * opens the free launcher's store page. The message is offerMessage1, the app name and "!",
     * then offerMessage2 and offerMessage3, with a blank line between each part.
     */
    private void showOffer() {
        AlertDialog.Builder offer = new AlertDialog.Builder(mContext);
        String offerMessage = mContext.getResources().getString(R.string.offerMessage1) + mContext.getResources().getString(R.string.app_name)
                + "!" + "\n\n" + mContext.getResources().getString(R.string.offerMessage2) + "\n\n" + mContext.getResources().getString(R.string.offerMessage3);
        offer.setMessage(offerMessage)
                .setTitle(R.string.offerTitle)
                .setCancelable(false)
                .setNegativeButton(R.string.answerCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(mContext.getResources().getString(R.string.answerOk),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.zhuoweizhang.mcpelauncher"));
                                mContext.startActivity(i);
                            }
                        });
        AlertDialog alert = offer.create();
        alert.show();
    }
    /**
     * Unlike installScript, this does nothing when the launcher is unavailable, and it only shows
     * a toast when no activity accepts the intent.
     */
    public void installTexturepack(File file) {
        if(isAPIAvailable()) {
            try {
                // Same reflective StrictMode call as in installScript; a failure is only printed
                // and the intent is still sent.
                if(Build.VERSION.SDK_INT >= 24) {
                    try {
                        StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent bl = new Intent(Intent.ACTION_VIEW);
                bl.setData(Uri.fromFile(file));
                bl.setClassName(isPro()?pkg:pkg_free, pkg_api + ".ImportTexturepackActivity");
                ((ExpansionDescriptionActivity)mContext).startActivityForResult(bl, 9998);
            }
            catch(ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.blocklauncher_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * True only for an installed launcher whose versionCode is at least 47. That is the pro
     * package's code if pro is installed, otherwise the free one's; getVersion gives -1 when the
     * package is not installed or the lookup fails.
     */
    public boolean isAPIAvailable() {
        return (isInstalled() ) && getVersion() != -1 && getVersion() >= 47;
    }

    /**
     * Tries the pro package first, then the free one; the result is false only when both lookups
     * throw NameNotFoundException.
     */
    private boolean isInstalled() {
        PackageManager pm = mContext.getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                pm.getPackageInfo(pkg_free, 0);
            } catch (PackageManager.NameNotFoundException e2) {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * True only when the pro package resolves; the free package is not checked.
     */
    private boolean isPro() {
        boolean result = false;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
            if (packageInfo != null) result = true;
        } catch(PackageManager.NameNotFoundException ex) {}

        return result;
    }

    /**
     * Returns false without trying anything when neither package is installed. With pro installed,
     * a pro start that throws (for example, pro present but its activity missing) falls back to
     * the free launcher.
     */
    public boolean run() {
        if(!isInstalled()) return false;
        return isPro() ? runPro() || runFree() : runFree();
    }

    /**
     * NEW_TASK lets the start work from a non-activity context; any RuntimeException from
     * startActivity, such as ActivityNotFoundException, is printed and reported as false.
     */
    private boolean runPro() {
        boolean result;
        Intent in = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            in.setComponent(new ComponentName(pkg, cls));
            mContext.startActivity(in);
            result = true;
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Same as runPro, but for the free package's launcher activity.
     */
    private boolean runFree() {
        boolean result;
        Intent in = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            in.setComponent(new ComponentName(pkg_free, cls_free));
            mContext.startActivity(in);
            result = true;
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Returns the pro package's versionCode when pro is installed, otherwise the free one's;
     * returns -1 when neither is installed or the lookup throws.
     */
    public int getVersion() {
        if(!isInstalled()) return -1;
        int version = -1;
        PackageInfo pInfo = null;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            pInfo = packageManager.getPackageInfo(isPro() ? pkg : pkg_free, 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
