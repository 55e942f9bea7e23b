/*
 * Builds a three-colour image, hands it to CropActivity the same way SettingsActivity does,
 * presses rotate and then set, and checks the result. The saved file must match the screen size,
 * and its colours must show both the turn and the centred crop. The test also checks the
 * preference flags the wallpaper reads and that the activity finishes.
 */
package com.gardelio.edgelightpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest
{
    @Test
    public void rotateThenSetSavesTheTurnedCropForTheWallpaper() throws Exception
    {
        // Runs AsyncTask work inline, so the image load only waits for its onPostExecute to be
        // posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Wide image: a green strip at the left, then red to the middle, blue on the right. Turned
        // 90 degrees it is 200x400 with green on top; the centred 9:16 frame (200x355) cuts the
        // green strip off.
        Bitmap picked = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        Canvas left = new Canvas(picked);
        // The first clip leaves the left half for red; the second narrows it to the left 20
        // columns for green.
        left.clipRect(0, 0, 200, 200);
        left.drawColor(Color.RED);
        left.clipRect(0, 0, 20, 200);
        left.drawColor(Color.GREEN);
        File file = File.createTempFile("picked", ".png");
        try(FileOutputStream out = new FileOutputStream(file))
        {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CropActivity.uri = Uri.fromFile(file);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        // Delivers the loaded bitmap to the crop view before the buttons are pressed.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.rotate).performClick();
        crop.findViewById(R.id.setTxt).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Read from the app's files directory, where the wallpaper also looks for it.
        Bitmap saved = BitmapFactory.decodeFile(new File(crop.getFilesDir(), Constants.BACKGROUND_IMAGE_FILENAME).getPath());
        DisplayMetrics screen = crop.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, saved.getWidth());
        assertEquals(screen.heightPixels, saved.getHeight());
        // The turned image is 200x400, with red in rows 0-199 and blue below. The frame is 200 x
        // 200*16/9 = 355 tall, so its top is (400-355)/2 = 22, past the green rows 0-19; its top
        // edge is therefore red.
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, 2));
        // The frame ends at row 377, inside the blue half.
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 3));

        SharedPreferences prefs = crop.getSharedPreferences("com.theartofdev.edmodo.cropper", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(Constants.PREF_HAS_NEW_IMAGE, false));
        assertTrue(prefs.getBoolean(Constants.PREF_ENABLE_IMAGE, false));
        // The activity closes itself after saving, returning to the previous screen.
        assertTrue(crop.isFinishing());
    }
}
