/*
 * Covers the capture dialog opened from the editor's top-right button: saving a framed PNG with
 * and without storage permission, sharing an image through the app's content provider, the
 * new-design reset, the logo's text share and the provider's refusal of names outside the cache.
 * Each test starts from openEditor, so shared statics come from the base class's reset, and the
 * share manager singleton is cleared here as well. Permission answers are fed straight into
 * onRequestPermissionsResult, and alerts are answered with answerYes, which reads the message
 * before tapping.
 */
package com.welbedex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welbedex.customComponents.CaptureDialog;
import com.welbedex.helpers.Nail;
import com.welbedex.helpers.WelbeDex;
import com.welbedex.helpers.share.ShareManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15-19 and 21: the capture dialog's save, shares and new design, the logo's text share
 * and CachedFileProvider.
 */
public class CaptureShareTest extends AppTestBase {

    @Before
    public void resetShare() {
        // The share manager is a static singleton that outlives a test in the sandbox; without
        // clearing it, one test could see another's share state.
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
    }

    @Test
    public void saveWithPermissionWritesFramedPng() throws Exception {
        EditActivity edit = openEditor();
        // With the permission already granted, the save goes straight to writing, with no request
        // as in the denied test.
        shadowOf(edit.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        tap(openCapture(edit).findViewById(R.id.save));
        // The PNG is written on a background thread; its toast comes after.
        String saved = edit.getString(R.string.ImageSavedToGalleryMessage);
        // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
        // round so the toast posted after the write is shown; the loop stops early once the text
        // matches.
        for (int i = 0; i < 250 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        // A finished save leaves the share-click flag false.
        assertFalse(CaptureDialog.SHARE_CLICK);

        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // The sandbox's pictures directory starts empty, so exactly one file means the dialog
        // wrote once.
        assertEquals(1, files.length);
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(files[0]));
        Bitmap frame = BitmapFactory.decodeResource(edit.getResources(), R.drawable.ram);
        // The PNG has the frame drawable's size, so the design is drawn into the frame's bounds.
        assertEquals(frame.getWidth(), png.getWidth());
        assertEquals(frame.getHeight(), png.getHeight());
        // The pixel at (5, 5) matches the frame, so its border survives; the pixel at (300, 300)
        // differs, so the design covers the middle.
        assertEquals(frame.getPixel(5, 5), png.getPixel(5, 5));
        assertNotEquals(frame.getPixel(300, 300), png.getPixel(300, 300));
    }

    @Test
    public void deniedSaveAsksAgainThenOffersSettings() {
        EditActivity edit = openEditor();
        tap(openCapture(edit).findViewById(R.id.save));
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        // deny() answers with this same request code, so the activity takes the same branch it
        // took for the request.
        assertEquals(102, asked.requestCode);
        // The flag is set while the request is pending and cleared by the denial below.
        assertTrue(CaptureDialog.SHARE_CLICK);

        // With a rationale to show, a denial brings up an explanation alert whose Yes asks again,
        // so a new request object replaces the first.
        shadowOf(edit.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        deny(edit);
        assertFalse(CaptureDialog.SHARE_CLICK);
        assertEquals(edit.getString(R.string.permission_storage_save), answerYes());
        assertNotSame(asked, shadowOf(edit).getLastRequestedPermission());

        // Without a rationale, Yes on the alert instead starts the app's details page in settings
        // for a result, with the package in the data URI.
        shadowOf(edit.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        deny(edit);
        assertEquals(edit.getString(R.string.permission_storage_save_settings), answerYes());
        Intent settings = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.welbedex", settings.getDataString());
    }

    @Test
    public void shareSendsReadablePngAndReportsOnceOnReturn() throws Exception {
        EditActivity edit = openEditor();
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing a package of that name lets the share button find its target; without it the
        // button toasts, as the insta button does below.
        shadowOf(edit.getPackageManager()).installPackage(twitter);

        // Back, then again: the native ad view moves from the first dialog to the second.
        tap(openCapture(edit).findViewById(R.id.backButton));
        CaptureDialog second = openCapture(edit);
        // Exactly one child: the moved view, neither missing nor added twice.
        assertEquals(1, ((ViewGroup) second.findViewById(R.id.native_holder)).getChildCount());
        tap(second.findViewById(R.id.twitter));
        Intent sent = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/png", sent.getType());
        assertEquals("com.twitter.android", sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's provider authority, so the receiving app
        // reads it through the resolver rather than from a file path.
        assertTrue(uri.toString().startsWith("content://com.welbedex.provider/"));
        assertEquals("image/png", edit.getContentResolver().getType(uri));
        // Left open: closing the provider's descriptor needs java.io opened to Robolectric.
        assertEquals(600, BitmapFactory.decodeStream(edit.getContentResolver().openInputStream(uri)).getWidth());

        // The user comes back from the other app.
        editor.pause().stop();
        // A cancelled result, then restart and resume, is how the editor sees the user return;
        // both flags are cleared after it.
        shadowOf(edit).receiveResult(sent, Activity.RESULT_CANCELED, null);
        editor.restart().start().resume();
        idle();
        assertFalse(CaptureDialog.SHARE_CLICK);
        assertFalse(EditActivity.DIALOG_OPEN);

        // A missing app toasts; a later pause and resume reports nothing more.
        CaptureDialog again = openCapture(edit);
        tap(again.findViewById(R.id.insta));
        assertEquals(edit.getString(R.string.NoInstagramInstalledMessage), ShadowToast.getTextOfLatestToast());
        // With the target app missing, nothing is started; only the toast is shown.
        assertNull(shadowOf(edit).getNextStartedActivity());
        tap(again.findViewById(R.id.save));
        editor.pause().resume();
        // Without the permission, saving sets the flag as in the denied test, and a plain pause
        // and resume leaves it set.
        assertTrue(CaptureDialog.SHARE_CLICK);
    }

    @Test
    public void editorAnswersAgainAfterLeavingWithTheCaptureDialogOpen() {
        EditActivity edit = openEditor();
        openCapture(edit);
        // Leaving and returning while the dialog is still shown must not block the editor: a coat
        // tap afterwards still opens a nail.
        editor.pause().stop().restart().start().resume();
        tap(edit.topCoatContainer.findViewWithTag(2));
        // 700 ms of looper time lets the delayed steps of opening a nail run before currentState
        // is read; 1 is the open-nail state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(1, edit.currentState);
    }

    @Test
    public void providerServesCachedPngOnly() throws Exception {
        EditActivity edit = openEditor();
        // One file in the cache and one in its parent; only the first may be served.
        File[] files = {new File(edit.getCacheDir(), "a.png"), new File(edit.getCacheDir().getParentFile(), "b.png")};
        for (File f : files) {
            new FileOutputStream(f).write(new byte[]{1, 2, 3});
        }
        try (Cursor c = edit.getContentResolver().query(Uri.parse("content://com.welbedex.provider/a.png"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The size column reports the three bytes written above.
            assertEquals(3, c.getLong(c.getColumnIndex(android.provider.MediaStore.MediaColumns.SIZE)));
        }
        // %2F decodes to a slash, so the name resolves to ../b.png, the file in the cache's
        // parent; query must give an empty cursor and opening must throw FileNotFoundException.
        Uri escape = Uri.parse("content://com.welbedex.provider/..%2Fb.png");
        try (Cursor c = edit.getContentResolver().query(escape, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        try {
            edit.getContentResolver().openInputStream(escape);
            fail("a name outside the cache was served");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void newDesignClearsEveryNailAndCoat() {
        EditActivity edit = openEditor();
        // Child 0 opens nail 0, whose look and stroke are checked below.
        tap(edit.topCoatContainer.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Action 0 is ACTION_DOWN, so the down lands at (30, 20) and the move and up at (30,
            // 60): one vertical stroke, hence one path.
            edit.nailArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 30, action == 0 ? 20 : 60, 0));
        }
        tap(edit.buttonBack);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        tap(edit.option2);
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.firstRecycleView);
        idle();
        // The tappable view is the preview image's parent; position 1 is the second coat, so
        // CURRENT_COAT becomes 2.
        tap((View) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.previewImageView).getParent());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(2, WelbeDex.CURRENT_COAT);
        assertNotNull(WelbeDex.getInstance().nails.get(0).currentLook);
        assertEquals(1, WelbeDex.getInstance().nails.get(0).nailArea.paths.size());

        CaptureDialog capture = openCapture(edit);
        tap(capture.findViewById(R.id.newButton));
        // New design asks first; Yes sets the coat back to 1, clears each nail's look and strokes
        // and closes the dialog.
        answerYes();
        assertFalse(EditActivity.DIALOG_OPEN);
        assertEquals(1, WelbeDex.CURRENT_COAT);
        for (Nail nail : WelbeDex.getInstance().nails) {
            assertNull(nail.currentLook);
            // A nail that was never opened may have no area at all, so null also counts as
            // cleared.
            assertTrue(nail.nailArea == null || nail.nailArea.paths.isEmpty());
        }
    }

    @Test
    public void logoSharesTextToMatchingAppOrToastsError() {
        EditActivity edit = openEditor();
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(text, textApp("com.example.notes"));
        // The only app that answers text/plain is not one the editor shares to, so nothing starts
        // and the error toast appears.
        tap(edit.preview);
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(edit.getString(R.string.ErrorMessage), ShadowToast.getTextOfLatestToast());

        // Once that package also answers, the tap starts a chooser wrapping a send intent aimed at
        // it, carrying the share text.
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(text, textApp("com.facebook.katana"));
        tap(edit.preview);
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", target.getPackage());
        assertEquals(edit.getString(R.string.ShareText), target.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static CaptureDialog openCapture(EditActivity edit) {
        tap(edit.upRight);
        CaptureDialog dialog = (CaptureDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // getLatestDialog returns the dialog shown most recently, so the cast fails if another
        // dialog came up instead.
        return dialog;
    }

    private static void deny(EditActivity edit) {
        // Calls the activity's callback directly with one denied storage result, as the system
        // does after a refusal.
        edit.onRequestPermissionsResult(102, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED});
    }

    /** Taps Yes on the latest alert and gives back its message. */
    private static CharSequence answerYes() {
        // The message is read before the tap, since Yes may close this alert or bring up another.
        CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE));
        return message;
    }

    private static ResolveInfo textApp(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // A minimal ResolveInfo: a package and an activity name are enough for the shadow package
        // manager to list it for the intent.
        info.activityInfo.name = pkg + ".Share";
        return info;
    }
}
