/*
 * Loads the saved background image from the files directory, scaled toward the display's pixel
 * size, or returns null when no image has been saved; hasImage only checks that the file exists.
 */
package com.gardelio.edgelightpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

public class ImageProvider
{
    public Bitmap getImage(Context context)
    {
        String path = context.getFilesDir() + File.separator + Constants.BACKGROUND_IMAGE_FILENAME;
        File file = new File(path);

        if(!file.exists())
            return null;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Same 200 px enlargement for displays at least 1900 px high that CropActivity applies
        // when saving.
        if(height >= 1900){
            width = width + 200;
            height = height + 200;
        }

        return BitmapFileLoader.loadFromUri(Uri.fromFile(file), width, height);
    }

    public boolean hasImage(Context context)
    {
        return new File(context.getFilesDir() + File.separator + Constants.BACKGROUND_IMAGE_FILENAME).exists();
    }
}
