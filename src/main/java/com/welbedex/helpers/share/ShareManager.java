package com.welbedex.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Singleton that sends one picture, with a message, link and title, to another app and tells the
 * activity how the share ended. The picture goes through the cache folder, where
 * CachedFileProvider serves it.
 */
public class ShareManager {

    /**
     * Told the outcome of a share; socialNetworkName is the target package, null for the chooser.
     */
    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean success, String socialNetworkName);
    }

    /**
     * The name is fixed, so each share overwrites the previous picture. The content URI in
     * createShareIntent points to this same file.
     */
    private static final String FILE_NAME = "share.png";
    private static ShareManager instance;

    private Activity activity;
    private Bitmap bitmap;
    private String link, message, title;
    // Set once a share intent was started, cleared when onResume reports it.
    private boolean shareSent = false;
    private String sentTo;

    /**
     * activity and bitmap are null until initShareManager runs, so it must be called before any
     * share.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Keeps what the next share sends. The activity is told the outcome when it implements
     * IShareTaskStatus.
     */
    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    /**
     * Shares to one app. When it is not installed, the failure is reported at once.
     */
    public void shareViaSocialNetworks(String packageName) {
        try {
            // Checking the package first means a missing app fails before any file is written.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            report(false, packageName);
            return;
        }
        Intent intent = createShareIntent();
        intent.setPackage(packageName);
        start(intent, packageName);
    }

    /**
     * Shares through the system chooser, to any app that takes an image.
     */
    public void shareViaSocialNetworks() {
        start(Intent.createChooser(createShareIntent(), title), null);
    }

    /**
     * Reports a sent share once, when the user comes back to the activity.
     */
    public void onResume() {
        // Any return to the activity after a started share is reported as a success. Whether the
        // user actually finished the share is not known.
        if (shareSent) {
            shareSent = false;
            report(true, sentTo);
        }
    }

    private Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // The URI's authority is the package name plus ".provider", and its path is the file that
        // start() writes into the cache folder.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + activity.getPackageName() + ".provider/" + FILE_NAME));
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Writes the bitmap as a PNG into the cache folder, then starts the share.
     */
    private void start(Intent intent, String name) {
        try {
            // The picture is written before the intent starts, so the target app can read it as
            // soon as it opens.
            FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), FILE_NAME));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            report(false, name);
            return;
        }
        // EditActivity's onActivityResult clears its dialog flag for request code 1000.
        activity.startActivityForResult(intent, 1000);
        // The share is marked as sent only once the intent has started. A failed write returns
        // earlier and leaves these fields as they were.
        sentTo = name;
        shareSent = true;
    }

    private void report(boolean success, String name) {
        // Activities that do not implement IShareTaskStatus get no report.
        if (activity instanceof IShareTaskStatus) {
            ((IShareTaskStatus) activity).onShareTaskFinished(success, name);
        }
    }
}
