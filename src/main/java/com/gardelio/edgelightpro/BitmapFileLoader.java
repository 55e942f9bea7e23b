package com.gardelio.edgelightpro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes an image file downsampled, then resizes it to fit inside the requested box with its
 * aspect ratio kept.
 */
public class BitmapFileLoader
{
    public static Bitmap loadFromUri(Uri filePath, float reqWidth, float reqHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // pixels, so the size is known before any pixel memory is used.
        BitmapFactory.decodeFile(filePath.getPath(), options);

        int height = options.outHeight;
        int width = options.outWidth;

        float imgRatio = (float)width / (float)height;
        float reqRatio = reqWidth / reqHeight;

        // Determine how much to scale image such that some smaller dimension
        // equals the required value (other dimension will be bigger).
        if(height > reqHeight || width > reqWidth)
        {
            // Example: a 1000x3000 image and a 1080x2120 box have ratios 0.33 and 0.51, so height
            // becomes 2120 and width 706.
            if(imgRatio < reqRatio)
            {
                // image is relatively tall and thin
                float scale = reqHeight / height;
                width = (int)(width * scale);
                height = (int)reqHeight;
            }
            else if(imgRatio > reqRatio)
            {
                // image is relatively wide and short
                float scale = reqWidth / width;
                width = (int)reqWidth;
                height = (int)(height * scale);
            }
            else
            {
                // image is correct ratio
                height = (int)reqHeight;
                width = (int)reqWidth;
            }
        }

        // The fitted size is passed here, not the request, so sampling is chosen against the final
        // target.
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Load bitmap
        options.inJustDecodeBounds = false;
        options.inDither=true; //optional
        options.inPurgeable=true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inInputShareable=true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        options.inTempStorage=new byte[16 * 1024]; // This is the temporary storage which has been initiated to use for decoding.
        Bitmap bmp = BitmapFactory.decodeFile(filePath.getPath(), options);

        // Sampling reduces only by whole factors, so this exact resize is still needed.
        return createScaledBitmap(bmp, width, height);
    }

    /**
     * Starts from the rounded smaller of the two ratios, then grows until the decoded pixel count
     * is at most twice the target's. Example: 4000x3000 to 1000x750 gives 4, since 12,000,000 / 16
     * = 750,000 is within 1,500,000.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        while ((width * height) / (float)(sampleSize * sampleSize) > reqWidth * reqHeight * 2)
            sampleSize++;

        return sampleSize;
    }


    /**
     * Only shrinks. A bitmap already inside width x height keeps its size. Example: 1500x900 into
     * 1000x1000 has a ratio of 1.5 and becomes 1000x600.
     */
    public static Bitmap createScaledBitmap(Bitmap bmp, int width, int height)
    {
        int scaledWidth = bmp.getWidth();
        int scaledHeight = bmp.getHeight();

        // Is the bitmap too big in either dimension?
        float heightRatio = ((float)scaledHeight) / (float)height;
        float widthRatio = ((float)scaledWidth) / (float)width;
        if(heightRatio > 1.f || widthRatio > 1.f)
        {
            // The bitmap is too big - scale down to fit the screen, keeping the aspect ratio.
            float ratio = Math.max(heightRatio, widthRatio);
            scaledWidth = (int)(scaledWidth / ratio);
            scaledHeight = (int)(scaledHeight / ratio);
        }

        return Bitmap.createScaledBitmap(bmp, scaledWidth, scaledHeight, true);
    }
}
