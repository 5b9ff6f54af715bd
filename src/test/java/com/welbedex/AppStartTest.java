/*
 * Checks start-up under Robolectric. The launcher intent resolves to the home screen, which shows
 * a New design button and an underlined privacy link. Each tap records the activity it would
 * start, without running that activity.
 */
package com.welbedex;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherStartsHomeWhoseNewDesignButtonOpensTheEditor() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welbedex");
        // The manifest's launcher entry must name HomeActivity, so renaming or moving it fails
        // here first.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = startHome();
        assertTrue(home.getApplication() instanceof UIApplication);
        // Both statics are set as the app starts, so a zero means the application class never
        // measured the screen.
        assertTrue(UIApplication.WIDTH > 0 && UIApplication.screenInches > 0);

        View button = home.findViewById(R.id.new_design_button);
        TextView privacy = home.findViewById(R.id.txtPrivacyPolicy);
        assertTrue(button.isShown() && privacy.isShown());
        // Tests only the underline bit, since other paint flags may be set as well.
        assertTrue((privacy.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        tap(button);
        // getNextStartedActivity only reads the recorded intent; the editor is not created here,
        // which openEditor in the base class does.
        assertEquals(EditActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyLinkOpensThePrivacyUrl() {
        HomeActivity home = startHome();
        tap(home.findViewById(R.id.txtPrivacyPolicy));
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected URL is read from the string resource, so the test follows any change to it.
        assertEquals(home.getString(R.string.privacyURL), view.getDataString());
    }
}
