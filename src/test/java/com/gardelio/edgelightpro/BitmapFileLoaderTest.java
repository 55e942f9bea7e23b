/*
 * Checks how BitmapFileLoader.loadFromUri scales an image. Each case writes a blank PNG of a
 * chosen size to a temporary file, loads it through a file Uri into a 1080x2120 box, and checks
 * the resulting width and height.
 */
package com.gardelio.edgelightpro;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapFileLoaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Bitmap load(int width, int height) throws Exception
    {
        File file = folder.newFile();
        try(FileOutputStream out = new FileOutputStream(file))
        {
            // The pixels are left blank because only the size matters; the PNG quality argument
            // has no effect on lossless PNG.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return BitmapFileLoader.loadFromUri(Uri.fromFile(file), 1080, 2120);
    }

    @Test
    public void fitsLargeImagesInsideTheBoxAndOnlyShrinks() throws Exception
    {
        // 4240 exceeds 2120, so the scale is 2120/4240 = 0.5, giving 500x2120.
        Bitmap tall = load(1000, 4240);
        assertEquals(500, tall.getWidth());
        assertEquals(2120, tall.getHeight());

        // The width limits here: 1080/4320 = 0.25, giving 1080x250.
        Bitmap wide = load(4320, 1000);
        assertEquals(1080, wide.getWidth());
        assertEquals(250, wide.getHeight());

        // Fits inside the box already, so it is returned at its own size and never enlarged.
        Bitmap small = load(500, 300);
        assertEquals(500, small.getWidth());
        assertEquals(300, small.getHeight());
    }
}
