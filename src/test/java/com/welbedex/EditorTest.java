/*
 * Drives the editor through taps and synthetic touches: opening a nail from the hand, strokes with
 * undo and redo, brush size and colour, sticker gestures, copy to all, clean, and picks of skin,
 * coat, shape and background. Most tests start with openNail, which opens the editor and taps a
 * coat. After that, slide runs 700 ms of looper time so delayed steps finish before state is read.
 * Dialog rows are chosen through pick, and touches through touch, which builds events with one or
 * more pointers. Results are checked on WelbeDex's statics, the nail area's paths and images, and
 * bitmaps compared with decoded drawables.
 */
package com.welbedex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbedex.customComponents.NailArea;
import com.welbedex.helpers.MaskableFrameLayout;
import com.welbedex.helpers.Nail;
import com.welbedex.helpers.WelbeDex;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * The editor's jobs: open a nail, paint, brush, colour, stickers, clean, copy to all, hand picks.
 */
public class EditorTest extends AppTestBase {

    @Test
    public void openNailAndBackShowsMaskedSnapshot() {
        EditActivity edit = openNail(1);
        Nail nail = WelbeDex.getInstance().nails.get(1);
        // currentState is 1 while a nail is open and 0 on the hand, as the back steps below show.
        assertEquals(1, edit.currentState);
        assertSame(nail, edit.currentNail);
        View frame = (View) edit.nailArea.getParent();
        assertTrue(frame instanceof MaskableFrameLayout);
        // The nail area sits in a mask frame inside the finger container, which clips its drawing
        // to the nail shape.
        assertSame(edit.fingerContainer, frame.getParent());
        // An open nail starts with one image of type 1; the clean test shows that image is kept
        // when strokes and stickers go.
        assertEquals(1, edit.nailArea.countImagesByType(1));
        // A stroke over the corner, which the mask must cut off.
        stroke(edit.nailArea, 2, 2);

        tap(edit.buttonBack);
        slide();
        assertEquals(0, edit.currentState);
        Bitmap look = nail.currentLook;
        // Back stores the snapshot on the nail and shows that same bitmap object on the hand view
        // tagged 1.
        assertSame(look, bitmap(((ImageView) edit.handContainer.findViewWithTag(1)).getDrawable()));
        // The stroke began at (2, 2), yet (0, 0) is fully transparent, so the mask cut the corner;
        // the centre keeps colour.
        assertEquals(0, Color.alpha(look.getPixel(0, 0)));
        assertTrue(Color.alpha(look.getPixel(look.getWidth() / 2, look.getHeight() / 2)) > 0);

        tap(edit.handContainer.findViewWithTag(1));
        slide();
        assertEquals(1, edit.currentState);
        // The system back closes a nail as the back button does and shows the coats again.
        edit.onBackPressed();
        slide();
        assertEquals(0, edit.currentState);
        assertEquals(View.VISIBLE, edit.topCoatContainer.getVisibility());
    }

    @Test
    public void strokeUndoRedo() {
        EditActivity edit = openNail(2);
        NailArea area = edit.nailArea;
        stroke(area);
        assertEquals(1, area.paths.size());
        tap(edit.upperImage);
        // Undo moves the last path from paths to undonePaths; redo moves it back.
        assertEquals(0, area.paths.size());
        assertEquals(1, area.undonePaths.size());
        tap(edit.downImage);
        assertEquals(1, area.paths.size());
        assertEquals(0, area.undonePaths.size());
        tap(edit.upperImage);
        stroke(area);
        assertEquals(1, area.paths.size());
        // A new stroke after an undo empties undonePaths, so the undone path can no longer be
        // redone.
        assertEquals(0, area.undonePaths.size());
    }

    @Test
    public void brushSizeAndPolishColourPaintTheNextStroke() {
        EditActivity edit = openNail(2);
        tap(edit.option2);
        // Row 1 of the brush list is the second size: CURRENT_BRUSH_SIZE becomes 2 and the brush2
        // icon is shown.
        pick(R.id.firstRecycleView, 1);
        assertEquals(2, WelbeDex.CURRENT_BRUSH_SIZE);
        assertTrue(shows(edit.firstElement.getDrawable(), "brush2"));

        tap(edit.option1);
        pick(R.id.firstRecycleView, 1);
        // Row 1 of the first list picks group 1; row 1 of the second list picks that group's
        // second colour, whose hex string gives the expected value.
        pick(R.id.secondRecycleView, 1);
        int colour = Color.parseColor("#" + WelbeDex.getInstance().groups.get(1).colors.get(1).hexa);
        assertEquals(colour, WelbeDex.CURRENT_BRUSH_COLOR);
        // Each chosen colour is also recorded in usedColors.
        assertTrue(WelbeDex.getInstance().usedColors.contains(colour));

        stroke(edit.nailArea);
        Paint paint = edit.nailArea.paints.get(0);
        assertEquals(colour, paint.getColor());
        // Brush size 2 draws 20 dp, so the width is 20 times the density: 40 px at the xhdpi
        // qualifier.
        assertEquals(20 * edit.getResources().getDisplayMetrics().density, paint.getStrokeWidth(), 0.01f);

        // The stroke shows through the top coat: the look at a point on it differs once undone.
        NailArea area = edit.nailArea;
        // The point is offset by the area's left and top and lies 15 px along the diagonal stroke,
        // which runs from the centre to 30 px down and right.
        int x = area.getLeft() + area.getWidth() / 2 + 15, y = area.getTop() + area.getHeight() / 2 + 15;
        tap(edit.buttonBack);
        slide();
        Bitmap painted = WelbeDex.getInstance().nails.get(2).currentLook;
        tap(edit.handContainer.findViewWithTag(2));
        slide();
        tap(edit.upperImage);
        tap(edit.buttonBack);
        slide();
        // The look after the undo differs at that point, so the stroke showed in the snapshot
        // through the top coat.
        assertNotEquals(painted.getPixel(x, y), WelbeDex.getInstance().nails.get(2).currentLook.getPixel(x, y));
    }

    @Test
    public void imagesFromFilesAndBitmapsLoadAndCopy() throws Exception {
        EditActivity edit = openNail(2);
        NailArea area = edit.nailArea;
        Bitmap pic = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.RED);
        File png = new File(edit.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            pic.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A grid with a zero dimension is one cell, so the image from the path loads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getPath());
        area.init(paths, new int[]{0, 2});
        idle();
        // A bitmap-backed image next to the one from a path, so the copy meets both kinds.
        area.addImage(pic, 0, null);

        // Copies of images from a path or a bitmap get a picture of their own.
        NailArea copy = new NailArea(edit);
        copy.copyComponents(area);
        // The copy holds as many images as the source, each with a bitmap of its own.
        assertEquals(3, copy.getNumOfImages());
        for (int i = 0; i < 3; i++) {
            assertNotNull(bitmap(area.getImage(i).getDrawable()));
            assertNotNull(bitmap(copy.getImage(i).getDrawable()));
        }
    }

    @Test
    public void stickerDragScaleRotateAndUndo() {
        EditActivity edit = openNail(2);
        tap(edit.option3);
        pick(R.id.firstRecycleView, 1);
        pick(R.id.secondRecycleView, 0);
        NailArea area = edit.nailArea;
        assertEquals(1, area.countImagesByType(0));
        NailArea.Img img = area.getLastImageByType(0);
        // The starting centre and scale, kept to compare after each gesture.
        float x = img.centerX, y = img.centerY, scale = img.scaleX;

        touch(area, MotionEvent.ACTION_DOWN, x, y);
        touch(area, MotionEvent.ACTION_MOVE, x + 10, y - 10);
        touch(area, MotionEvent.ACTION_UP, x + 10, y - 10);
        // One pointer moves the sticker by the finger's offset: +10 in x and -10 in y.
        assertEquals(x + 10, img.centerX, 0.01f);
        assertEquals(y - 10, img.centerY, 0.01f);

        x += 10;
        y -= 10;
        touch(area, MotionEvent.ACTION_DOWN, x - 10, y);
        // Pointer index 1 goes in the action's index bits; the second finger goes down at x + 10
        // while the first is at x - 10, 20 px apart horizontally.
        touch(area, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
        touch(area, MotionEvent.ACTION_MOVE, x, y - 15, x, y + 15);
        // The fingers move to (x, y - 15) and (x, y + 15): 30 px apart, 1.5 times the first 20,
        // turned from horizontal to vertical, a quarter turn of PI/2, with the midpoint still at
        // x.
        assertEquals(scale * 1.5f, img.scaleX, 0.01f);
        assertEquals(Math.PI / 2, img.angle, 0.01);
        assertEquals(x, img.centerX, 0.01f);

        touch(area, MotionEvent.ACTION_DOWN, x, y);
        touch(area, MotionEvent.ACTION_MOVE, x + 5000, y);
        // A 5000 px move leaves the centre where it was, so a drag that far is not applied.
        assertEquals(x, img.centerX, 0.01f);

        tap(edit.upperImage);
        // Undo removes the sticker as it removes strokes.
        assertEquals(0, area.countImagesByType(0));
    }

    @Test
    public void copyToAllAndCleanAfterYes() {
        EditActivity edit = openNail(2);
        stroke(edit.nailArea);
        tap(edit.option3);
        pick(R.id.firstRecycleView, 0);
        pick(R.id.secondRecycleView, 0);
        tap(edit.upRight);
        // In the nail view, upRight asks to copy to all; Yes gives every nail the stroke, the
        // sticker and a fresh look.
        yes();
        for (Nail nail : WelbeDex.getInstance().nails) {
            assertEquals(1, nail.nailArea.paths.size());
            assertEquals(1, nail.nailArea.countImagesByType(0));
            assertNotNull(nail.currentLook);
        }

        tap(edit.option4);
        yes();
        assertEquals(0, edit.nailArea.paths.size());
        assertEquals(0, edit.nailArea.countImagesByType(0));
        // Clean removes strokes and stickers but keeps the type 1 image.
        assertEquals(1, edit.nailArea.countImagesByType(1));
        // With nothing left to clean, no question is asked.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        tap(edit.option4);
        // No new alert: the latest is still the one answered above.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void handPicksChangeSkinCoatShapeAndBackground() {
        EditActivity edit = openNail(0);
        tap(edit.buttonBack);
        slide();
        // The first snapshot, compared below with the look after the coat changes.
        Bitmap look = WelbeDex.getInstance().nails.get(0).currentLook;

        tap(edit.option1);
        pick(R.id.firstRecycleView, 1);
        assertEquals(2, WelbeDex.CURRENT_SKIN);
        // Row 1 of the skin list gives skin 2, shown both on the option button and as the hand's
        // background.
        assertTrue(shows(edit.option1.getDrawable(), "skin2_icon"));
        assertTrue(shows(edit.hand.getBackground(), "hand2"));

        tap(edit.option2);
        pick(R.id.firstRecycleView, 1);
        assertCoats(edit, "tc2s1");
        Bitmap recoated = WelbeDex.getInstance().nails.get(0).currentLook;
        // A coat pick redraws the stored look as a new bitmap, and the hand view shows that new
        // object.
        assertFalse(recoated.sameAs(look));
        assertSame(recoated, bitmap(((ImageView) edit.handContainer.findViewWithTag(0)).getDrawable()));

        tap(edit.option3);
        pick(R.id.firstRecycleView, 2);
        // The shape pick stores the mask's drawable id; the coats then follow both picks, going
        // from tc2s1 to tc2s3.
        assertEquals(edit.getResources().getIdentifier("shape3mask", "drawable", "com.welbedex"), WelbeDex.CURRENT_NAIL_MASK);
        assertCoats(edit, "tc2s3");

        tap(edit.option4);
        pick(R.id.firstRecycleView, 1);
        // Background row 1 puts bg2 behind the whole container.
        assertTrue(shows(edit.findViewById(R.id.container).getBackground(), "bg2"));
    }

    private EditActivity openNail(int index) {
        EditActivity edit = openEditor();
        // Coat views are tagged with the nail indexes 0 to 4.
        tap(edit.topCoatContainer.findViewWithTag(index));
        slide();
        return edit;
    }

    private static void slide() {
        // Runs 700 ms of delayed main-looper work, enough for a nail to open or close.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
    }

    /** Taps a row of a list in the open dialog. */
    private static void pick(int list, int position) {
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(list);
        idle();
        // Finds the view holder after idle, since the list lays out its rows only after the dialog
        // is shown.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        View img = row.findViewById(R.id.imgQueue);
        // Rows that have an imgQueue view are tapped there; otherwise the tappable view is the
        // preview image's parent.
        tap(img != null ? img : (View) row.findViewById(R.id.previewImageView).getParent());
        // Also waits 700 ms, so delayed work started by a pick is done before the caller checks.
        slide();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the answer's work has run before the caller checks.
        idle();
    }

    private static void stroke(NailArea area) {
        // Starts the stroke at the area's centre.
        stroke(area, area.getWidth() / 2f, area.getHeight() / 2f);
    }

    private static void stroke(NailArea area, float x, float y) {
        touch(area, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 3; i++) {
            // Three moves of 10 px on each axis, ending 30 px down and right of the start.
            touch(area, MotionEvent.ACTION_MOVE, x + 10 * i, y + 10 * i);
        }
        touch(area, MotionEvent.ACTION_UP, x + 30, y + 30);
        idle();
    }

    /** Sends an event with one pointer per (x, y) pair. */
    private static void touch(View v, int action, float... xy) {
        // Each (x, y) pair is one pointer; an odd trailing value is dropped by the integer
        // division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids equal their indexes; the event has precision 1 on both axes and no meta
        // state, buttons, device, edge flags, source or flags.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void assertCoats(EditActivity edit, String name) {
        for (int i = 0; i < 5; i++) {
            assertTrue(shows(((ImageView) edit.topCoatContainer.findViewWithTag(i)).getDrawable(), name));
        }
    }

    private static Bitmap bitmap(Drawable d) {
        // A drawable that is not a BitmapDrawable throws ClassCastException, failing the test.
        return ((BitmapDrawable) d).getBitmap();
    }

    private static boolean shows(Drawable d, String name) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // sameAs compares size, config and every pixel against the named drawable decoded afresh
        // from the app's resources.
        return bitmap(d).sameAs(BitmapFactory.decodeResource(res, res.getIdentifier(name, "drawable", "com.welbedex")));
    }
}
