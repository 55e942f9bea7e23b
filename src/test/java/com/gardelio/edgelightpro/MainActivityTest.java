/*
 * Checks MainActivity's three paths. On first run it writes the default preferences and waits on
 * an intro button that opens the live-wallpaper picker. When EdgeLightService is already the
 * wallpaper, it goes straight to settings. When its window regains focus after the picker closes,
 * it opens settings only if the wallpaper was applied.
 */
package com.gardelio.edgelightpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The shadow's setWallpaperComponent needs this permission; afterwards WallpaperManager
     * reports EdgeLightService as the current live wallpaper.
     */
    private void applyWallpaper() throws Exception
    {
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, EdgeLightService.class));
    }

    @Test
    public void firstRunWritesDefaultsAndOpensPicker()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The wallpaper reads the file that CropActivity and EdgeLightService open.
        SharedPreferences prefs = app.getSharedPreferences("com.theartofdev.edmodo.cropper", Context.MODE_PRIVATE);
        // Sample values from the first-run defaults; an unwritten key would read 0 or false
        // instead.
        assertEquals(96, prefs.getInt(Constants.PREF_RADIUS_TOP, 0));
        assertEquals(158, prefs.getInt(Constants.PREF_NOTCH_WIDTH, 0));
        assertTrue(prefs.getBoolean(Constants.PREF_ENABLE_NOTCH, false));

        main.findViewById(R.id.intro_button).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent picker = shadow.getNextStartedActivity();
        // The picker intent names this service as the wallpaper to preview.
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        assertEquals(new ComponentName(app, EdgeLightService.class),
            picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        assertEquals(R.anim.introfadein, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.introfadeout, shadow.getPendingTransitionExitAnimationResourceId());
        // Stays open so it can react when the picker closes.
        assertFalse(main.isFinishing());
    }

    @Test
    public void activeWallpaperOpensSettings() throws Exception
    {
        applyWallpaper();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Settings replaces it rather than stacking on top of it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void focusAfterPickerOpensSettingsOnlyOnceApplied() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // Picker closed without applying it.
        main.onWindowFocusChanged(true);
        assertNull(shadowOf(main).getNextStartedActivity());

        applyWallpaper();
        main.onWindowFocusChanged(true);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
