/*
 * Checks that SettingsActivity binds every control to its preference: each bar shows the stored
 * default and stores a new value, the image switch depends on a saved file and follows
 * CropActivity, and the image pick either opens CropActivity or does nothing. All tests read the
 * same preferences file that the activity writes.
 */
package com.gardelio.edgelightpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    /**
     * Kept in the same order as BAR_KEYS; index i pairs a bar with its key.
     */
    private static final int[] BARS = {
        R.id.border_size, R.id.border_size_lockscreen, R.id.cycle_speed, R.id.radius_top, R.id.radius_bottom,
        R.id.notch_width, R.id.notch_height, R.id.notch_radius_top, R.id.notch_radius_bottom, R.id.notch_fullness_bottom,
        R.id.image_visibility_locked, R.id.image_visibility_unlocked, R.id.image_desaturation_locked, R.id.image_desaturation_unlocked};
    private static final String[] BAR_KEYS = {
        Constants.PREF_BORDER_SIZE, Constants.PREF_BORDER_SIZE_LOCKSCREEN, Constants.PREF_CYCLE_SPEED, Constants.PREF_RADIUS_TOP, Constants.PREF_RADIUS_BOTTOM,
        Constants.PREF_NOTCH_WIDTH, Constants.PREF_NOTCH_HEIGHT, Constants.PREF_NOTCH_RADIUS_TOP, Constants.PREF_NOTCH_RADIUS_BOTTOM, Constants.PREF_NOTCH_FULLNESS_BOTTOM,
        Constants.PREF_IMAGE_VISIBILITY_LOCKED, Constants.PREF_IMAGE_VISIBILITY_UNLOCKED, Constants.PREF_IMAGE_DESATURATION_LOCKED, Constants.PREF_IMAGE_DESATURATION_UNLOCKED};

    /**
     * Must be the same file name the app opens, or the asserts read an empty store.
     */
    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("com.theartofdev.edmodo.cropper", Context.MODE_PRIVATE);
    }

    @Test
    public void everyControlShowsAndStoresItsSetting()
    {
        // MainActivity's defaults, as the launcher writes them before settings open.
        Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences prefs = prefs(settings);

        for(int i = 0; i < BARS.length; i++)
        {
            SeekBar bar = settings.findViewById(BARS[i]);
            // A missing key reads -1 while the bar would show 0, so a default that was never
            // written fails here; the key is the message.
            assertEquals(BAR_KEYS[i], prefs.getInt(BAR_KEYS[i], -1), bar.getProgress());
            // Each bar gets a different value, up to 14, so one key written by the wrong bar would
            // be caught.
            bar.setProgress(i + 1);
            assertEquals(BAR_KEYS[i], i + 1, prefs.getInt(BAR_KEYS[i], -1));
        }
        CompoundButton notch = settings.findViewById(R.id.enable_notch);
        assertTrue(notch.isChecked());
        notch.setChecked(false);
        // A default of true means only a stored false can pass.
        assertFalse(prefs.getBoolean(Constants.PREF_ENABLE_NOTCH, true));
    }

    @Test
    public void imageSwitchNeedsASavedImageAndFollowsCrop() throws Exception
    {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        CompoundButton image = settings.findViewById(R.id.enable_image);
        // A fresh files directory has no background image, so the switch is disabled.
        assertFalse(image.isEnabled());

        // What CropActivity leaves behind when it saves.
        controller.pause();
        // An empty file is enough for the switch to become enabled.
        new File(settings.getFilesDir(), Constants.BACKGROUND_IMAGE_FILENAME).createNewFile();
        prefs(settings).edit().putBoolean(Constants.PREF_ENABLE_IMAGE, true).apply();
        // onResume refreshes the switch from the file and the stored flag.
        controller.resume();

        assertTrue(image.isEnabled());
        assertTrue(image.isChecked());
        image.setChecked(false);
        assertFalse(prefs(settings).getBoolean(Constants.PREF_ENABLE_IMAGE, true));
    }

    @Test
    public void pickedImageOpensCropAndCancelStartsNothing()
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.choose_image).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Cleared so a value left by another test cannot hide a wrong write.
        CropActivity.uri = null;
        shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNull(CropActivity.uri);

        // Never opened; only its identity is checked.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(CropActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The very object from the result must be handed on.
        assertSame(picked, CropActivity.uri);
    }
}
