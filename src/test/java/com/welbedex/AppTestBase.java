package com.welbedex;

import android.content.Intent;
import android.view.View;

import com.welbedex.customComponents.CaptureDialog;
import com.welbedex.customComponents.NailArea;
import com.welbedex.helpers.AdsHelper;
import com.welbedex.helpers.PreferencesManager;
import com.welbedex.helpers.WelbeDex;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: Home first, then taps. Resets the app's static state, which
 * outlives one test inside Robolectric's sandbox, and registers the two sounds with the host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    /** The editor that openEditor started, for the host's part of its lifecycle. */
    protected ActivityController<EditActivity> editor;

    @Before
    public void resetApp() {
        // Each sound gets a 500 ms entry so the shadow media player knows the source when the app
        // plays it.
        for (int sound : new int[]{R.raw.click6, R.raw.skljoc2}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.welbedex/" + sound),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // The ads helper may not exist yet, so it is cleared only when present.
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().clear();
        }
        // Nulling the singletons makes the next getInstance build fresh ones for this test.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WelbeDex.class, "ourInstance", null);
        // These are the editor's starting picks: 1 for skin, coat, cutter, brush size and
        // background, and -1 for no nail mask or group.
        WelbeDex.CURRENT_SKIN = WelbeDex.CURRENT_COAT = WelbeDex.CURRENT_CUTTER = WelbeDex.CURRENT_BRUSH_SIZE = 1;
        WelbeDex.CURRENT_NAIL_MASK = WelbeDex.CURRENT_NAIL_GROUP = -1;
        WelbeDex.CURRENT_BACKGROUND_RESOURCE = 1;
        // A flag left set by an earlier test would change how this test's dialogs and shares
        // behave.
        EditActivity.DIALOG_OPEN = false;
        CaptureDialog.SHARE_CLICK = false;
        NailArea.DRAW_MODE = false;
    }

    protected HomeActivity startHome() {
        // setup() takes the activity through create, start and resume; idle then runs what Home
        // posted.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /**
     * Starts the app and taps New design; the editor comes up with window focus, as on a device.
     */
    protected EditActivity openEditor() {
        HomeActivity home = startHome();
        tap(home.findViewById(R.id.new_design_button));
        Intent next = shadowOf(home).getNextStartedActivity();
        // The editor is built from the intent Home actually sent, so its extras match a real
        // launch.
        editor = Robolectric.buildActivity(EditActivity.class, next).setup();
        EditActivity edit = editor.get();
        // Robolectric does not give window focus on its own; this call stands in for the device's.
        edit.onWindowFocusChanged(true);
        idle();
        return edit;
    }

    protected static void tap(View v) {
        // The click listener runs at once; idle then drains the work it posted.
        v.performClick();
        idle();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
