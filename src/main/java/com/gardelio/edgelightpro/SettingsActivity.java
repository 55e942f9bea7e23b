/*
 * Binds each seek bar and switch on the settings screen to one int or boolean preference. Each
 * control starts at the stored value, or 0 or false when none is stored, and every change is
 * written back at once with apply(), so there is no save step. A successful image pick hands its
 * Uri to CropActivity through that class's static field and then starts it. onResume reads the
 * image switch again, since CropActivity may have saved a file and changed the setting while this
 * screen was paused.
 */
package com.gardelio.edgelightpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Shows every setting the wallpaper reads and stores each change at once under its Constants key,
 * so a running wallpaper follows it. Also picks the background image that CropActivity crops.
 */
public class SettingsActivity extends Activity
{
    /**
     * Checked in onActivityResult, so only the chooser's result starts cropping.
     */
    private static final int REQUEST_IMAGE = 1;

    SharedPreferences prefs;
    /**
     * Kept in a field because onResume must refresh it; the other controls are reached only
     * through their own listeners.
     */
    CompoundButton enableImage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The same file that EdgeLightService and CropActivity open.
        prefs = getSharedPreferences("com.theartofdev.edmodo.cropper", MODE_PRIVATE);

        // Each bind reads the stored value before it attaches its listener, so filling the
        // controls writes nothing back.
        bindSeekBar(R.id.border_size, Constants.PREF_BORDER_SIZE);
        bindSeekBar(R.id.border_size_lockscreen, Constants.PREF_BORDER_SIZE_LOCKSCREEN);
        bindSeekBar(R.id.cycle_speed, Constants.PREF_CYCLE_SPEED);
        bindSeekBar(R.id.radius_top, Constants.PREF_RADIUS_TOP);
        bindSeekBar(R.id.radius_bottom, Constants.PREF_RADIUS_BOTTOM);
        bindSwitch(R.id.enable_notch, Constants.PREF_ENABLE_NOTCH);
        // The bar holds half the notch width, as it is stored.
        bindSeekBar(R.id.notch_width, Constants.PREF_NOTCH_WIDTH);
        bindSeekBar(R.id.notch_height, Constants.PREF_NOTCH_HEIGHT);
        bindSeekBar(R.id.notch_radius_top, Constants.PREF_NOTCH_RADIUS_TOP);
        bindSeekBar(R.id.notch_radius_bottom, Constants.PREF_NOTCH_RADIUS_BOTTOM);
        bindSeekBar(R.id.notch_fullness_bottom, Constants.PREF_NOTCH_FULLNESS_BOTTOM);
        enableImage = bindSwitch(R.id.enable_image, Constants.PREF_ENABLE_IMAGE);
        bindSeekBar(R.id.image_visibility_locked, Constants.PREF_IMAGE_VISIBILITY_LOCKED);
        bindSeekBar(R.id.image_visibility_unlocked, Constants.PREF_IMAGE_VISIBILITY_UNLOCKED);
        bindSeekBar(R.id.image_desaturation_locked, Constants.PREF_IMAGE_DESATURATION_LOCKED);
        bindSeekBar(R.id.image_desaturation_unlocked, Constants.PREF_IMAGE_DESATURATION_UNLOCKED);

        findViewById(R.id.choose_image).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The pick returns to onActivityResult under REQUEST_IMAGE; a cancelled pick
                // returns there too and is ignored.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // CropActivity turns the image on when it saves one, and the switch needs a saved image.
        enableImage.setEnabled(new ImageProvider().hasImage(this));
        // setChecked fires the listener only when the state actually changes, and the listener
        // then stores the value just read, so nothing new is written.
        enableImage.setChecked(prefs.getBoolean(Constants.PREF_ENABLE_IMAGE, false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or a result without a Uri, starts nothing and leaves CropActivity.uri
        // as it was.
        if(requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            // The Uri travels in this static field, not in the Intent.
            CropActivity.uri = data.getData();
            startActivity(new Intent(SettingsActivity.this, CropActivity.class));
        }
    }

    private void bindSeekBar(int id, final String key)
    {
        SeekBar bar = findViewById(id);
        // SeekBar clamps an out-of-range value for display only; because the listener is not
        // attached yet, the stored value stays untouched until the bar moves.
        bar.setProgress(prefs.getInt(key, 0));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // fromUser is ignored, so progress set from code is stored as well, and every step
                // of a drag costs one apply().
                prefs.edit().putInt(key, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    private CompoundButton bindSwitch(int id, final String key)
    {
        CompoundButton button = findViewById(id);
        // Works like the seek bars: false when the key is missing, and read before the listener is
        // attached.
        button.setChecked(prefs.getBoolean(key, false));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
        return button;
    }
}
