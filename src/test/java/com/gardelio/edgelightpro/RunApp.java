/*
 * Runs no checks; it only renders the launcher screen and then about one and a half seconds of
 * wallpaper frames, so both can be inspected as image files. The fixed qualifiers give a 1080x2340
 * px screen at xxhdpi, the same size as the wallpaper host here.
 */
package com.gardelio.edgelightpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, the host here: `mvn test -Dtest=RunApp`. Starts MainActivity
 * as the launcher does and the wallpaper's engine as the wallpaper host does, then writes the
 * screen and the wallpaper's last frame as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class RunApp
{
    @Test
    public void run() throws Exception
    {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Launched with the launcher's main action and category, as a tap on the app icon would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Lets the intro play to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View screen = main.getWindow().getDecorView();
        // Uses the decor view's laid-out size, which setup() has already produced.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        save(shot, "screen.png");

        WallpaperHost host = new WallpaperHost(1080, 2340);
        // Thirty frames 50 ms apart cover about 1.5 s, past the 1.3 s the border needs to grow in.
        for(int i = 0; i < 30; i++)
        {
            Thread.sleep(50);
            host.nextFrame();
        }
        save(host.frame, "wallpaper.png");
    }

    private static void save(Bitmap bitmap, String name) throws Exception
    {
        // Relative to the working directory; target must already exist, or FileOutputStream
        // throws.
        File file = new File("target", name).getAbsoluteFile();
        try(FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
