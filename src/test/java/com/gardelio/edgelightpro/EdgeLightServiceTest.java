/*
 * Drives EdgeLightService's engine through WallpaperHost and checks single pixels of the frame it
 * draws: black corners and notch, an opaque border, a transparent middle, the notch setting and
 * landscape turn, and how a saved image appears. Before each test, MainActivity's first run writes
 * the default preferences. Changes are made with commit() so the next frame sees them.
 */
package com.gardelio.edgelightpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EdgeLightServiceTest
{
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened after MainActivity has run, so it holds the defaults.
     */
    private SharedPreferences prefs;

    @Before
    public void writeDefaults()
    {
        // The launcher's first run writes the defaults; its intro is let play out.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the intro finish, so its queued tasks do not take the place of wallpaper frames in
        // nextFrame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        prefs = app.getSharedPreferences("com.theartofdev.edmodo.cropper", Context.MODE_PRIVATE);
    }

    private void setLocked(boolean locked)
    {
        // Switches the shadowed KeyguardManager's restricted input mode; these tests use it as the
        // lock state.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
    }

    /** Saves a background of one colour the way CropActivity leaves it. */
    private void saveImage(int color) throws Exception
    {
        // One plain colour makes any sampled pixel predictable.
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try(FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), Constants.BACKGROUND_IMAGE_FILENAME)))
        {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Allows 3 steps per channel for rounding when filters and scaling are applied; alpha is not
     * compared.
     */
    private static void assertColor(int expected, int actual)
    {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 3
            && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
            && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    @Test
    public void drawsBlackCornersAndNotchAndAGrownBorderUntilHidden() throws Exception
    {
        WallpaperHost host = new WallpaperHost(1080, 2340);
        // The border starts 300 ms after showing and has grown in a second later.
        Thread.sleep(1400);
        // The first task is expected to be the frame that was queued when the wallpaper became
        // visible.
        host.nextFrame();

        assertEquals(Color.BLACK, host.frame.getPixel(0, 0));
        assertEquals(Color.BLACK, host.frame.getPixel(1079, 2339));
        // The middle of the top edge lies inside the notch.
        assertEquals(Color.BLACK, host.frame.getPixel(540, 30));
        // Three pixels in from the left edge at mid height falls on the border: opaque and not
        // black.
        int border = host.frame.getPixel(3, 1170);
        assertEquals(255, Color.alpha(border));
        assertNotEquals(Color.BLACK, border);
        // No image by default, so the inside stays transparent.
        assertEquals(0, Color.alpha(host.frame.getPixel(540, 1170)));

        // The colour the engine reports to the system must match this value within the tolerance.
        assertColor(0xFF8E44AD, host.engine.onComputeColors().getPrimaryColor().toArgb());

        host.engine.onVisibilityChanged(false);
        // Once hidden, no further frame is queued on the looper.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void notchFollowsItsSettingAndIsLeftOutInLandscape()
    {
        WallpaperHost host = new WallpaperHost(1080, 2340);
        prefs.edit().putBoolean(Constants.PREF_ENABLE_NOTCH, false).commit();
        host.nextFrame();
        assertEquals(0, Color.alpha(host.frame.getPixel(540, 30)));

        prefs.edit().putBoolean(Constants.PREF_ENABLE_NOTCH, true).commit();
        // Hides the portrait engine so its frames stop competing with the landscape host's.
        host.engine.onVisibilityChanged(false);
        RuntimeEnvironment.setQualifiers("+land");
        WallpaperHost landscape = new WallpaperHost(2340, 1080);
        landscape.nextFrame();
        // The portrait outline is turned onto the landscape surface: black corners, no notch at
        // the middle of the left edge, and the whole width inside.
        assertEquals(Color.BLACK, landscape.frame.getPixel(0, 0));
        assertEquals(Color.BLACK, landscape.frame.getPixel(2339, 1079));
        // Where the portrait notch would land if drawn unturned; it must be transparent.
        assertEquals(0, Color.alpha(landscape.frame.getPixel(30, 540)));
        assertEquals(0, Color.alpha(landscape.frame.getPixel(2200, 540)));
    }

    @Test
    public void newImageFlagLoadsTheSavedImageAndIsReset() throws Exception
    {
        WallpaperHost host = new WallpaperHost(1080, 2340);
        prefs.edit().putBoolean(Constants.PREF_ENABLE_IMAGE, true).commit();
        saveImage(Color.WHITE);
        host.nextFrame();
        // The file exists, but the engine has not loaded it yet, so the middle stays transparent.
        assertEquals(0, Color.alpha(host.frame.getPixel(540, 1170)));

        prefs.edit().putBoolean(Constants.PREF_HAS_NEW_IMAGE, true).commit();
        // Already false right after the commit, so the engine clears the flag as soon as it sees
        // it.
        assertFalse(prefs.getBoolean(Constants.PREF_HAS_NEW_IMAGE, true));
        host.nextFrame();
        assertEquals(255, Color.alpha(host.frame.getPixel(540, 1170)));
    }

    @Test
    public void imageIsDimmedAndDesaturatedByLockState() throws Exception
    {
        saveImage(Color.rgb(200, 100, 50));
        prefs.edit().putBoolean(Constants.PREF_ENABLE_IMAGE, true).commit();
        // Locked before the host is made, so even the first frame uses the locked settings.
        setLocked(true);
        WallpaperHost host = new WallpaperHost(1080, 2340);
        host.nextFrame();
        // Locked defaults: visibility 100, desaturation 0.
        assertColor(Color.rgb(200, 100, 50), host.frame.getPixel(540, 1170));

        setLocked(false);
        host.nextFrame();
        // Gives the locked-to-unlocked change time to finish before the frame is checked.
        Thread.sleep(600);
        host.nextFrame();
        // Unlocked defaults: saturation 0.5, then brightness 0.4.
        assertColor(Color.rgb(64, 44, 34), host.frame.getPixel(540, 1170));
    }
}
