/*
 * Launch screen. If this app's wallpaper is already the active live wallpaper, it forwards
 * straight to SettingsActivity and finishes. Otherwise it writes default settings, plays an intro
 * animation and offers a button that opens the system live wallpaper preview for EdgeLightService.
 * When the window regains focus after that preview, it checks again and forwards to settings once
 * the wallpaper has been set.
 */
package com.gardelio.edgelightpro;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

public class MainActivity extends Activity
{
    /**
     * True only on the intro branch, so the focus check runs only after the defaults and the intro
     * were set up.
     */
    boolean m_setup;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        m_setup = false;

        WallpaperManager mgr = WallpaperManager.getInstance(this);
        WallpaperInfo info = mgr.getWallpaperInfo();

        // getWallpaperInfo gives null when the current wallpaper is not a live wallpaper.
        if(info != null && info.getPackageName().equals(getPackageName()))
        {
            Intent prefs = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(prefs);
            finish();
        }
        else
        {
            // Write default settings, as the load value when setting not yet set is probably 0.
            SharedPreferences.Editor editor = getSharedPreferences("com.theartofdev.edmodo.cropper", MODE_PRIVATE).edit();
            // Every launch that reaches this branch rewrites all of these keys, replacing any
            // values set earlier.
            editor.putInt(Constants.PREF_CYCLE_SPEED, 10);
            editor.putInt(Constants.PREF_BORDER_SIZE, 20);
            editor.putInt(Constants.PREF_BORDER_SIZE_LOCKSCREEN, 20);
            editor.putInt(Constants.PREF_RADIUS_BOTTOM, 76);
            editor.putInt(Constants.PREF_RADIUS_TOP, 96);
            editor.putBoolean(Constants.PREF_ENABLE_NOTCH, true);
            editor.putBoolean(Constants.PREF_ENABLE_IMAGE, false);
            // Half the notch width; the engine doubles it to 316 px.
            editor.putInt(Constants.PREF_NOTCH_WIDTH, 158);
            editor.putInt(Constants.PREF_NOTCH_HEIGHT, 80);
            editor.putInt(Constants.PREF_NOTCH_RADIUS_TOP, 28);
            editor.putInt(Constants.PREF_NOTCH_RADIUS_BOTTOM, 50);
            // With a bottom radius of 50, this gives a bottom curve offset of (1 - 0.82) * 50 = 9
            // px in the engine.
            editor.putInt(Constants.PREF_NOTCH_FULLNESS_BOTTOM, 82);
            // sizes are out of 100
            editor.putInt(Constants.PREF_IMAGE_VISIBILITY_LOCKED, 100);
            editor.putInt(Constants.PREF_IMAGE_VISIBILITY_UNLOCKED, 40);
            // sizes are out of 100
            editor.putInt(Constants.PREF_IMAGE_DESATURATION_LOCKED, 0);
            editor.putInt(Constants.PREF_IMAGE_DESATURATION_UNLOCKED, 50);
            editor.apply();

            m_setup = true;

            // Order: the background fades from transparent to black after a 300 ms delay over 1 s,
            // then the title fades in while rising 50 px, then the button fades in, about 3.3 s in
            // all.
            AnimatorSet anims = new AnimatorSet();
            // ArgbEvaluator blends each colour channel separately; animating the raw ints would
            // pass through unrelated colours.
            ObjectAnimator showBackground = ObjectAnimator
                .ofObject(getWindow().getDecorView(), "backgroundColor", new ArgbEvaluator(), Integer.valueOf(Color.TRANSPARENT), Integer.valueOf(Color.BLACK));
            showBackground.setInterpolator(new DecelerateInterpolator());
            showBackground.setStartDelay(300);
            showBackground.setDuration(1000);
            ObjectAnimator showTitle = ObjectAnimator
                .ofFloat(findViewById(R.id.intro_title), "alpha", 0.f, 1.f)
                .setDuration(1000);
            // With a single value, the animation starts from the title's current translationY.
            ObjectAnimator moveTitle = ObjectAnimator
                .ofFloat(findViewById(R.id.intro_title), "translationY", -50)
                .setDuration(1000);
            ObjectAnimator showButton = ObjectAnimator
                .ofFloat(findViewById(R.id.intro_button), "alpha", 0.f, 1.f)
                .setDuration(1000);
            anims.play(showBackground);
            anims.play(showTitle).after(showBackground);
            anims.play(moveTitle).with(showTitle);
            anims.play(showButton).after(showTitle);
            anims.start();

            findViewById(R.id.intro_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The component extra makes the system open this app's wallpaper preview
                    // directly.
                    startActivity(
                        new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                            .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(MainActivity.this, EdgeLightService.class))
                    );

                    overridePendingTransition(R.anim.introfadein, R.anim.introfadeout);
                }
            });
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Focus returns when the wallpaper preview closes; only then is it known whether the user
        // applied the wallpaper.
        if(hasFocus && m_setup)
        {
            WallpaperManager mgr = WallpaperManager.getInstance(this);
            WallpaperInfo info = mgr.getWallpaperInfo();

            if(info != null && info.getPackageName().equals(getPackageName()))
            {
                Intent prefs = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(prefs);
                finish();
            }
        }
    }
}
