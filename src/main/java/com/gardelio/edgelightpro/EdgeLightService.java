/*
 * Live wallpaper that draws a colour-cycling border along a rounded outline of the screen, with an
 * optional notch cut into the top, and paints everything outside the outline black. It can also
 * show a saved background image whose brightness and saturation differ between the lock screen and
 * the unlocked state. onSurfaceChanged builds the paints, gradient and outline, loads the image,
 * and registers a preference listener that rebuilds the outline or reloads the image when settings
 * change. onVisibilityChanged records when the wallpaper appeared and the lock state, then starts
 * a loop in which each draw posts itself again until the wallpaper is hidden or destroyed.
 */
package com.gardelio.edgelightpro;

import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;

public class EdgeLightService extends WallpaperService
{
    @Override
    public Engine onCreateEngine() { return new EdgeLightEngine(); }

    /**
     * Holds all drawing state for one wallpaper instance; geometry is kept in portrait terms and
     * rotated at draw time.
     */
    private class EdgeLightEngine extends Engine
    {
        public SharedPreferences prefs;
        private SurfaceHolder holder;
        private SweepGradient grad;
        private Paint blackFillPaint;
        private Paint borderPaint;
        private Paint imagePaint;
        /**
         * Portrait width: in landscape this and surfaceHeight hold the swapped surface size, so
         * the outline is always built upright.
         */
        private int surfaceWidth;
        private int surfaceHeight;
        private Handler handler;
        private Path path;
        private Path invPath;
        private SharedPreferences.OnSharedPreferenceChangeListener listener;
        private Bitmap backgroundImage;

        // true if rotated to landscape
        private boolean rotated;

        /**
         * System.nanoTime when the wallpaper last became visible; the border grows in from 300 ms
         * after this.
         */
        private long showTime = 0;
        private boolean visible;

        private boolean locked;
        // set to true if already unlocked when the wallpaper became visible, in which case
        // the unlocked look applies immediately.
        // Else false, and it'll transition smoothly
        private boolean unlockedInstantly;

        /**
         * System.nanoTime of the last locked-to-unlocked change seen by updateLockState; reset to
         * 0 when visibility starts unlocked.
         */
        private long unlockTime = 0;

        private ColorMatrix colorMatrix;
        private ColorMatrix darken;
        private ColorMatrixColorFilter colorFilter;

        private Runnable drawWallpaper = new Runnable()
        {
            @Override
            public void run() { draw(); }
        };

        public EdgeLightEngine()
        {
            // Handler() binds to the looper of the thread that constructs the engine, so every
            // posted draw runs on that thread.
            handler = new Handler();
        }

        @Override
        public WallpaperColors onComputeColors()
        {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            return WallpaperColors.fromBitmap(icon);
        }

        @Override
        public void onCreate(SurfaceHolder holder)
        {
            super.onCreate(holder);
            this.holder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            super.onSurfaceChanged(holder, format, width, height);

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                surfaceWidth = height;
                surfaceHeight = width;
                rotated = true;
            }
            else
            {
                surfaceWidth = width;
                surfaceHeight = height;
                rotated = false;
            }

            blackFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            blackFillPaint.setStyle(Paint.Style.FILL);
            blackFillPaint.setColor(Color.BLACK);

            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);

            imagePaint = new Paint();
            imagePaint.setColor(Color.WHITE);

            colorMatrix = new ColorMatrix();
            darken = new ColorMatrix();
            colorMatrix.postConcat(darken);
            colorFilter = new ColorMatrixColorFilter(colorMatrix);
            imagePaint.setColorFilter(colorFilter);

            // The colour list starts and ends with blue, so the sweep has no seam where it wraps
            // around.
            grad = new SweepGradient(surfaceWidth / 2, surfaceHeight / 2, new int[]{Color.BLUE, Color.RED, Color.GREEN, Color.BLUE}, null);
            borderPaint.setShader(grad);

            prefs = EdgeLightService.this.getSharedPreferences("com.theartofdev.edmodo.cropper", Context.MODE_PRIVATE);
            listener = new SharedPreferences.OnSharedPreferenceChangeListener()
            {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
                {
                    if(   key.equals(Constants.PREF_ENABLE_NOTCH)
                       || key.equals(Constants.PREF_RADIUS_TOP)
                       || key.equals(Constants.PREF_RADIUS_BOTTOM)
                       || key.equals(Constants.PREF_NOTCH_WIDTH)
                       || key.equals(Constants.PREF_NOTCH_HEIGHT)
                       || key.equals(Constants.PREF_NOTCH_RADIUS_TOP)
                       || key.equals(Constants.PREF_NOTCH_RADIUS_BOTTOM)
                       || key.equals(Constants.PREF_NOTCH_FULLNESS_BOTTOM))
                    {
                        synchronized(this)
                        {
                            makePath();
                        }
                    }
                    else if(key.equals(Constants.PREF_HAS_NEW_IMAGE) && prefs.getBoolean(Constants.PREF_HAS_NEW_IMAGE, false))
                    {
                        // Writing false fires the listener again for this same key; the value
                        // check in the condition keeps that second call from reloading the image.
                        prefs.edit().putBoolean(Constants.PREF_HAS_NEW_IMAGE, false).apply();
                        updateBackgroundImage();
                    }

                    // Note: could check for Constants.PREF_CYCLE_SPEED, but it doesn't change the shape.
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(listener);

            makePath();

            updateBackgroundImage();
        }

        /**
         * Builds the outline starting on the right edge and running left along the top past an
         * optional notch, then down the left side, along the bottom and up the right side; each
         * corner is a quadratic curve whose control point sits at the square corner.
         */
        public void makePath()
        {
            float radiusTop = prefs.getInt(Constants.PREF_RADIUS_TOP, 0);
            float radiusBottom = prefs.getInt(Constants.PREF_RADIUS_BOTTOM, 0);
            float notchHeight = prefs.getInt(Constants.PREF_NOTCH_HEIGHT, 0);
            // The stored value is half the notch width; for example, 158 gives 316.
            float notchWidth = 2*prefs.getInt(Constants.PREF_NOTCH_WIDTH, 0);
            float notchRadiusTop = prefs.getInt(Constants.PREF_NOTCH_RADIUS_TOP, 0);
            float notchRadiusBottom = prefs.getInt(Constants.PREF_NOTCH_RADIUS_BOTTOM, 0);
            float notchFullness = prefs.getInt(Constants.PREF_NOTCH_FULLNESS_BOTTOM, 0) / 100.f;

            // With the start at (w - 1, radiusTop - 1), the sides land at x = -1 and
            // x = surfaceWidth + 1, and the top and bottom at y = -1 and y = surfaceHeight + 1, just
            // past the screen edges. Example: 1080 wide gives w = 1082.
            final float h = (float)surfaceHeight + 2;
            final float w = (float)surfaceWidth + 2;

            // Length of the straight top edge between the corners; the notch is centred in it.
            // Defaults on 1080 wide: topEdgeLength 890, notch 316, notchX 287.
            final float topEdgeLength = w - (radiusTop + radiusTop);
            final float notchX = (topEdgeLength - notchWidth) / 2;

            // Offset of the notch's bottom curve control points from the square corner toward the
            // chord: fullness 100 gives 0 and a full round corner, 50 puts the control point on
            // the straight diagonal, and lower values bend the curve inward; the defaults give (1
            // - 0.82) * 50 = 9.
            float notchBottomRadiusInv = (1.f - notchFullness) * notchRadiusBottom;

            path = new Path();
            path.moveTo(w - 1, radiusTop - 1);
            // Top-right quarter-circle.
            path.rQuadTo(0, -radiusTop, -radiusTop, -radiusTop);

            // Only in portrait with the notch enabled; horizontal runs in this branch add up to 2
            // * notchX + notchWidth = topEdgeLength, so the path reaches the top-left corner
            // exactly where the plain branch does.
            if(!rotated && prefs.getBoolean(Constants.PREF_ENABLE_NOTCH, false))
            {
                // notch top-right quarter-circle
                path.rLineTo(-notchX + notchRadiusTop, 0);
                path.rQuadTo(-notchRadiusTop, 0, -notchRadiusTop, notchRadiusTop);

                // The two curves already cover notchRadiusTop and notchRadiusBottom vertically;
                // the defaults leave 80 - 28 - 50 = 2 px of straight drop.
                path.rLineTo(0, notchHeight - notchRadiusTop - notchRadiusBottom);

                path.rQuadTo(-notchBottomRadiusInv, notchRadiusBottom - notchBottomRadiusInv, -notchRadiusBottom, notchRadiusBottom);
                // Flat bottom of the notch between its two lower curves, 316 - 2 * 50 = 216 px
                // with the defaults.
                path.rLineTo(-notchWidth + notchRadiusBottom + notchRadiusBottom, 0);
                path.rQuadTo(notchBottomRadiusInv - notchRadiusBottom, -notchBottomRadiusInv, -notchRadiusBottom, -notchRadiusBottom);

                path.rLineTo(0, -notchHeight + notchRadiusTop + notchRadiusBottom);
                path.rQuadTo(0, -notchRadiusTop, -notchRadiusTop, -notchRadiusTop);
                path.rLineTo(-notchX + notchRadiusTop, 0);
            }
            else
            {
                // top path when notch disabled
                path.rLineTo(-topEdgeLength, 0);
            }

            // close top-left quarter-circle
            path.rQuadTo(-radiusTop, 0, -radiusTop, radiusTop);

            path.rLineTo(0, h - (radiusTop + radiusBottom));
            // Bottom-left quarter-circle.
            path.rQuadTo(0, radiusBottom, radiusBottom, radiusBottom);
            // go to right of path
            path.rLineTo(w - (radiusBottom + radiusBottom), 0);
            // Bottom-right quarter-circle.
            path.rQuadTo(radiusBottom, 0, radiusBottom, -radiusBottom);
            // go to top of path
            path.rLineTo(0, -h + (radiusTop + radiusBottom));
            // close the path (right side of path)
            path.close();

            // A copy filled with INVERSE_EVEN_ODD covers everything outside the outline, which
            // draw paints black to mask the corners and the notch.
            invPath = new Path(path);
            invPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        }

        public void draw()
        {
            // ignore while hidden; becoming visible starts drawing again
            if(!visible)
                return;

            updateLockState();

            final Canvas canvas = holder.getSurface().lockHardwareCanvas();

            // Rotating by -90 and shifting down by surfaceWidth maps portrait point (x, y) to (y,
            // surfaceWidth - x), so the portrait outline fills the landscape surface.
            if(rotated)
            {
                Matrix orientationAdjustment = new Matrix();
                orientationAdjustment.preRotate(-90.f);
                orientationAdjustment.postTranslate(0, surfaceWidth);
                canvas.setMatrix(orientationAdjustment);
            }

            long tick = System.nanoTime();
            // Milliseconds since the point 300 ms after showing; negative during those first 300
            // ms, e.g. 800 ms after showing gives 500.
            final int t = (int)((tick - (showTime + 300000000)) / 1000000);

            final int timeConstant = Math.max(Math.min(t, 1000), 0);

            float borderSize = lerp(prefs.getInt(Constants.PREF_BORDER_SIZE_LOCKSCREEN, 20), prefs.getInt(Constants.PREF_BORDER_SIZE, 20), unlockProgress());

            OvershootInterpolator interp = new OvershootInterpolator();
            // The overshoot curve rises past 1 before settling at 1, so the border briefly swells
            // beyond its set width.
            float showInterpolation = interp.getInterpolation(timeConstant / 1000.f);
            borderSize *= showInterpolation;

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            final Matrix gradTransform = new Matrix();

            if(backgroundImage != null && prefs.getBoolean(Constants.PREF_ENABLE_IMAGE, false))
            {
                // Integer division centres the image; an image larger than the surface gets a
                // negative offset, e.g. 1280 wide on a 1080 surface gives -100.
                final float bgX = (surfaceWidth - backgroundImage.getWidth()) / 2;
                final float bgY = (surfaceHeight - backgroundImage.getHeight()) / 2;
                // draw backgroundImage
                {
                    final float saturationLocked = 1.f - prefs.getInt(Constants.PREF_IMAGE_DESATURATION_LOCKED, 50) / 100.f;
                    final float saturationUnlocked = 1.f - prefs.getInt(Constants.PREF_IMAGE_DESATURATION_UNLOCKED, 50) / 100.f;
                    final float brightnessLocked = prefs.getInt(Constants.PREF_IMAGE_VISIBILITY_LOCKED, 50) / 100.f;
                    final float brightnessUnlocked = prefs.getInt(Constants.PREF_IMAGE_VISIBILITY_UNLOCKED, 50) / 100.f;

                    final float brightness = lerp(brightnessLocked, brightnessUnlocked, unlockProgress());
                    // setSaturation resets colorMatrix before setting it, so appending darken
                    // below does not build up across frames.
                    colorMatrix.setSaturation(lerp(saturationLocked, saturationUnlocked, unlockProgress()));

                    // darken
                    darken.setScale(brightness, brightness, brightness, 1);
                    // Scales red, green and blue by brightness and leaves alpha as is; the
                    // defaults give 1.0 locked and 0.4 unlocked.
                    colorMatrix.postConcat(new ColorMatrix(darken));
                    imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

                    canvas.drawBitmap(backgroundImage, bgX, bgY, imagePaint);
                }
            }

            final double cycleSpeed = prefs.getInt(Constants.PREF_CYCLE_SPEED, 10);
            // A higher speed gives a smaller divisor; the default 10 gives 11^1.3 ≈ 22.6, about 44
            // degrees of rotation per second.
            final double divisor = Math.pow(21.f - cycleSpeed, 1.3);

            final double gradRotation = t / divisor;
            gradTransform.reset();
            gradTransform.preRotate((float)gradRotation, surfaceWidth / 2, surfaceHeight / 2);
            grad.setLocalMatrix(gradTransform);

            borderPaint.setStrokeWidth(borderSize);

            // A stroke width of 0 would still draw a hairline, so the border is skipped while it
            // is effectively zero, such as in the first 300 ms.
            if(borderSize > 0.001f)
                canvas.drawPath(path, borderPaint);

            // Drawn after the border, so the black fill hides the stroke's outer half and only the
            // inner half stays visible.
            canvas.drawPath(invPath, blackFillPaint);

            holder.getSurface().unlockCanvasAndPost(canvas);

            // Each frame schedules the next; the loop ends when draw sees visible is false or the
            // callbacks are removed.
            handler.post(drawWallpaper);
        }

        /**
         * Decodes the image on the calling thread; the field becomes null when no image file
         * exists.
         */
        public void updateBackgroundImage()
        {
            ImageProvider p = new ImageProvider();
            backgroundImage = p.getImage(getApplicationContext());
        }

        private float lerp(float a, float b, float t)
        {
            return a + t * (b-a);
        }

        /**
         * Returns 0 while locked and 1 when the wallpaper appeared already unlocked; otherwise it
         * ramps up from the unlock time, over 120 ms when the unlock came within 200 ms of showing
         * and over 500 ms otherwise, e.g. 250 ms into the slow ramp gives 0.5.
         */
        private float unlockProgress()
        {
            if(locked)
                return 0.f;
            if(unlockedInstantly)
                return 1.f;

            // unlocked shortly after becoming visible
            if(unlockTime - showTime < 200000000)
                return Math.min(1.f, ((System.nanoTime() - unlockTime) / 1000000 / 120.f));

            // 0.5 seconds
            return Math.min(1.f, ((System.nanoTime() - unlockTime) / 1000000 / 500.f));
        }

        /**
         * Only the locked-to-unlocked edge records unlockTime, so repeated calls while unlocked
         * keep the first time.
         */
        private void updateLockState()
        {
            KeyguardManager km = (KeyguardManager)getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            boolean keyguardLocked = km.inKeyguardRestrictedInputMode();
            if(keyguardLocked)
            {
                locked = true;
            }
            else
            {
                if(locked)
                {
                    locked = false;
                    unlockTime = System.nanoTime();
                }
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            this.visible = visible;
            if(visible)
            {
                showTime = System.nanoTime();

                updateLockState();
                // Decided once per showing: being unlocked at this point skips the unlock
                // transition altogether.
                unlockedInstantly = !locked;
                if(unlockedInstantly)
                    unlockTime = 0;

                handler.post(drawWallpaper);
            }
            else
            {
                handler.removeCallbacks(drawWallpaper);
            }
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            handler.removeCallbacks(drawWallpaper);
        }
    }
}
