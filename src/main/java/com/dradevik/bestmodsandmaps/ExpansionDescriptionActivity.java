/*
 * Opens the expansion that BaseListFragment names by category and list position. It looks the
 * expansion up again in the static Expansions.EXPANSIONS_MAP, which must still hold that list in
 * the same order. Install runs DownloadFileTask: the file is fetched on a background thread, then
 * on the main thread handed to BlockLauncherOperations as a script or a texture pack, depending on
 * the category. Run asks BlockLauncherOperations to start BlockLauncher and shows a toast when it
 * reports failure.
 */
package com.dradevik.bestmodsandmaps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.backendless.Backendless;
import com.dradevik.bestmodsandmaps.entity.Description;
import com.dradevik.bestmodsandmaps.entity.Expansion;
import com.dradevik.bestmodsandmaps.entity.Expansions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * One expansion of Expansions.EXPANSIONS_MAP, by category and index, with buttons that install it
 * into BlockLauncher and start BlockLauncher.
 */
public class ExpansionDescriptionActivity extends BaseActivity {
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_POSITION = "position";
    private Expansion expansion;
    private BlockLauncherOperations blockLauncherOperations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expansion_description);
        // The category must be a key of the map, and the position indexes its list. A missing
        // position extra defaults to 0.
        expansion = Expansions.EXPANSIONS_MAP.get(getIntent().getStringExtra(EXTRA_CATEGORY))
                .get(getIntent().getIntExtra(EXTRA_POSITION, 0));
        blockLauncherOperations = new BlockLauncherOperations(this);
        // This is null when the expansion has no descriptions, which leaves the text below empty.
        Description description = Description.forDevice(expansion.description);
        ((ImageView) findViewById(R.id.icon)).setImageBitmap(expansion.icon);
        ((TextView) findViewById(R.id.name)).setText(expansion.name);
        ((TextView) findViewById(R.id.description)).setText(description == null ? "" : description.getFullDescription());
        findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DownloadFileTask().execute();
            }
        });
        findViewById(R.id.run).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!blockLauncherOperations.run()) {
                    Toast.makeText(ExpansionDescriptionActivity.this, R.string.blocklauncher_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** Downloads files/<category>/<name>/<name>.js for a mod, .zip for a map, then installs it. */
    private class DownloadFileTask extends AsyncTask<Void, Void, File> {
        /**
         * Fixed when the task is built on the main thread, and read again in onPostExecute to
         * choose how to install.
         */
        private final boolean isMod = Expansions.CATEGORY_MODS.equals(expansion.category);

        @Override
        protected File doInBackground(Void... voids) {
            // e.g. Jetpack in mods gives Jetpack.js, and SkyIsland in maps gives SkyIsland.zip.
            // The name serves as both the folder and the file below.
            String fileName = expansion.name + (isMod ? ".js" : ".zip");
            // FileOutputStream overwrites any earlier download of the same name in the app's
            // external files folder.
            File file = new File(getExternalFilesDir(null), fileName);
            // e.g. <url>/<id>/<key>/files/mods/Jetpack/Jetpack.js.
            try (InputStream in = new URL(Backendless.getUrl() + "/" + SplashActivity.BACKENDLESS_ID + "/"
                    + SplashActivity.BACKENDLESS_REST_KEY + "/files/" + expansion.category + "/"
                    + expansion.name + "/" + fileName).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // The loop stops at -1, the end of the stream. A blocking read into a non-empty
                // buffer does not return 0.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return file;
            } catch (IOException e) {
                Log.e("Error", "download failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                showInetRequirementMessage(ExpansionDescriptionActivity.this);
            } else if (isMod) {
                blockLauncherOperations.installScript(file);
            } else {
                blockLauncherOperations.installTexturepack(file);
            }
        }
    }
}
