/*
 * Opens the splash screen LodingActivity twice and reads the pinned shortcuts from the
 * ShortcutManager shadow. The first launch must pin exactly HuojianActivity and
 * ShortGboostActivity; after the shadow is reset, a second launch must pin none, so the first
 * launch leaves a record the second one reads.
 */
package com.telvevik.cleaner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.telvevik.cleaner.activity.HuojianActivity;
import com.telvevik.cleaner.activity.ShortGboostActivity;
import com.telvevik.security.applock.clean.LodingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowShortcutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanerUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Class names of each pinned shortcut's intent target, sorted so the order of pinning does not
     * matter and the two expected names sit at indices 0 and 1.
     */
    private List<String> pinnedTargets() {
        List<String> targets = new ArrayList<>();
        for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            targets.add(info.getIntent().getComponent().getClassName());
        }
        Collections.sort(targets);
        return targets;
    }

    /** The first splash puts the boost and game-boost screens, which nothing else starts, on the home screen; later ones do not ask again. */
    @Test
    public void firstLaunchOnlyPinsTheBoostShortcuts() {
        // Built, run through setup and destroyed, so the pinning must happen within the activity's
        // own lifecycle.
        Robolectric.buildActivity(LodingActivity.class).setup().destroy();
        List<String> targets = pinnedTargets();
        assertEquals(2, targets.size());
        assertEquals(HuojianActivity.class.getName(), targets.get(0));
        assertEquals(ShortGboostActivity.class.getName(), targets.get(1));

        // Clearing the shadow's pins means anything found afterwards was pinned by the second
        // launch.
        ShadowShortcutManager.reset();
        Robolectric.buildActivity(LodingActivity.class).setup().destroy();
        assertTrue(pinnedTargets().isEmpty());
    }
}
