/*
 * Stand-in for the crop view of the android-image-cropper library, which no registry here serves.
 * Written from CropActivity's calls alone: it loads an image, turns it by the rotation, shows it
 * with everything outside the crop frame dimmed, and cuts that frame out.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View
{
    private Bitmap image;
    private Bitmap turned;
    private int rotatedDegrees;
    private int aspectX = 1;
    private int aspectY = 1;
    private final Paint dimPaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dimPaint.setColor(0xA0000000);
    }

    /**
     * Decodes the whole image at full size, with no downsampling and no EXIF orientation; the
     * library's loader samples large images down and turns them by their EXIF data.
     */
    public void setImageUriAsync(final Uri uri)
    {
        new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(Void... voids)
            {
                try(InputStream in = getContext().getContentResolver().openInputStream(uri))
                {
                    return BitmapFactory.decodeStream(in);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                image = bitmap;
                turn();
            }
        }.execute();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY)
    {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        invalidate();
    }

    public int getRotatedDegrees()
    {
        return rotatedDegrees;
    }

    public void setRotatedDegrees(int degrees)
    {
        rotatedDegrees = (degrees % 360 + 360) % 360;
        turn();
    }

    /**
     * The largest centred frame of the aspect ratio cut from the turned image; null until the
     * image has loaded.
     */
    public Bitmap getCroppedImage()
    {
        if(turned == null)
            return null;
        // Always the centred frame: this stub has no touch handling, so unlike the library's view
        // the crop window cannot be moved or resized.
        Rect frame = frame(turned.getWidth(), turned.getHeight());
        return Bitmap.createBitmap(turned, frame.left, frame.top, frame.width(), frame.height());
    }

    private void turn()
    {
        if(image != null)
        {
            Matrix rotation = new Matrix();
            rotation.postRotate(rotatedDegrees);
            turned = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rotation, true);
        }
        invalidate();
    }

    private Rect frame(int width, int height)
    {
        int frameWidth = width;
        int frameHeight = width * aspectY / aspectX;
        if(frameHeight > height)
        {
            frameHeight = height;
            frameWidth = height * aspectX / aspectY;
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(turned == null)
            return;
        // The turned image fitted inside the view and centred, then dimmed outside the frame.
        float scale = Math.min((float)getWidth() / turned.getWidth(), (float)getHeight() / turned.getHeight());
        canvas.translate((getWidth() - turned.getWidth() * scale) / 2, (getHeight() - turned.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(turned, 0, 0, null);
        canvas.clipOutRect(frame(turned.getWidth(), turned.getHeight()));
        canvas.drawRect(0, 0, turned.getWidth(), turned.getHeight(), dimPaint);
    }
}
