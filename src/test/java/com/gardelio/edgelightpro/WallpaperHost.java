/*
 * Stands in for the system's wallpaper host in tests. It feeds EdgeLightService's engine a Surface
 * that draws into one Bitmap and shows it, after which each nextFrame runs one queued main-looper
 * task. Tests then read pixels straight from frame.
 */
package com.gardelio.edgelightpro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;

/**
 * Does the wallpaper host's part for EdgeLightService: creates its engine, hands it a surface that
 * draws into a Bitmap, shows it, and runs its frames one at a time.
 */
class WallpaperHost
{
    /**
     * Every frame draws into this same bitmap; the host never clears it between frames.
     */
    final Bitmap frame;
    final WallpaperService.Engine engine;

    WallpaperHost(int width, int height)
    {
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Each lock hands out a new Canvas over frame, and posting does nothing, so what the
        // engine drew stays in frame.
        final Surface surface = new Surface()
        {
            @Override
            public Canvas lockHardwareCanvas() { return new Canvas(frame); }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {}
        };
        // The engine asks its holder for the surface alone.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
            new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);

        engine = Robolectric.setupService(EdgeLightService.class).onCreateEngine();
        // Called in the order a host uses: create, then size, then show; showing is what starts
        // the frames.
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        engine.onVisibilityChanged(true);
    }

    /** Runs the next queued task on the main looper; while visible that is the next frame. */
    void nextFrame()
    {
        shadowOf(Looper.getMainLooper()).runOneTask();
    }
}
