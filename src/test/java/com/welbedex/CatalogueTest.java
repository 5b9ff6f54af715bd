/*
 * Checks what the editor loads from its bundled assets on opening, that the tutorial shows only on
 * the first editor run, and that PreferencesManager replaces stored string lists. The counts and
 * names asserted are those of the assets' catalogue.
 */
package com.welbedex;

import android.widget.ImageView;

import com.welbedex.helpers.Nail;
import com.welbedex.helpers.PreferencesManager;
import com.welbedex.helpers.WelbeDex;
import com.welbedex.models.Group;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CatalogueTest extends AppTestBase {

    @Test
    public void editorLoadsTheCatalogueFromAssets() {
        EditActivity edit = openEditor();
        WelbeDex dex = WelbeDex.getInstance();
        // The counts and first names come from the asset files, so editing the catalogue means
        // updating these numbers.
        assertEquals(3, dex.shapes.size());
        assertEquals("skin1", dex.skins.get(0).name);
        assertEquals(3, dex.coats.size());
        assertEquals(400, WelbeDex.handWidth);
        assertEquals(5, dex.nails.size());
        for (int i = 0; i < 5; i++) {
            Nail nail = dex.nails.get(i);
            // Each nail's position equals its index in the list.
            assertEquals(i, nail.position);
            assertTrue(nail.width > 0);
        }
        // every group holds its own colours, the last one too (flushed at the end of the file)
        assertEquals(3, dex.groups.size());
        assertEquals("Cherry", dex.groups.get(0).colors.get(0).name);
        assertEquals("Navy", dex.groups.get(1).colors.get(0).name);
        for (Group group : dex.groups) {
            assertEquals(3, group.colors.size());
        }
        // five coats on the hand, the current nail is the middle one
        assertEquals(dex.nails.get(2), edit.currentNail);
        for (int i = 0; i < 5; i++) {
            assertTrue(((ImageView) edit.topCoatContainer.findViewWithTag(i)).getDrawable() != null);
        }
    }

    @Test
    public void tutorialShowsOnTheFirstRunOnly() {
        EditActivity first = openEditor();
        // five coats and the blinking tutorial
        assertEquals(6, first.topCoatContainer.getChildCount());
        assertFalse(PreferencesManager.getInstance(first).getBooleanValue(PreferencesManager.SHOW_TUT, true));
        // Preferences persist within the test, so the second editor reads the stored false and
        // adds no tutorial, leaving five children.
        first.onBackPressed();

        EditActivity second = openEditor();
        assertEquals(5, second.topCoatContainer.getChildCount());
    }

    @Test
    public void stringListsReplaceTheirOldItems() {
        PreferencesManager prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setStringList("k", new ArrayList<>(Arrays.asList("a", "b", "c")));
        // After a three-item list is replaced by a one-item list, no key k1 remains and only the
        // new item reads back.
        prefs.setStringList("k", new ArrayList<>(Arrays.asList("x")));
        assertEquals(Arrays.asList("x"), prefs.getStringList("k"));
        assertFalse(prefs.isContain("k1"));
        prefs.setStringList("k", new ArrayList<>(Arrays.asList("y")));
        assertEquals(Arrays.asList("y"), prefs.getStringList("k"));
        // A key never written reads as an empty list, not as null.
        assertTrue(prefs.getStringList("missing").isEmpty());
    }
}
