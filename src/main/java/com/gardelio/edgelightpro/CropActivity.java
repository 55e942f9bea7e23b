/*
 * Crops the picture at uri to a 9:16 frame that the user can rotate in 90 degree steps, then saves
 * it as the wallpaper's background image when the set button is tapped. A background task scales
 * the crop to the display's pixel size, writes it as PNG into the files directory and raises the
 * new-image flag that the running wallpaper engine listens for. Only after a successful save is
 * the image turned on and the screen closed.
 */
package com.gardelio.edgelightpro;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends AppCompatActivity {

    /**
     * Read once in onCreate, so it must already hold the image to crop when the activity is
     * created.
     */
    public static Uri uri = null;
    public SharedPreferences prefs;
    CropImageView cropView;
    TextView setTxt;
    Bitmap bitmap;
    ImageView back,rotate;
    int height,width;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // Same preferences file that MainActivity and the wallpaper engine use, so values written
        // here reach the engine's change listener.
        prefs = getSharedPreferences("com.theartofdev.edmodo.cropper", MODE_PRIVATE);

        cropView = findViewById(R.id.cropView);
        cropView.setImageUriAsync(uri);
        cropView.setAspectRatio(9,16);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rotate = findViewById(R.id.rotate);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setRotatedDegrees(cropView.getRotatedDegrees() + 90);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Display size in pixels; the background task scales the crop to these values.
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        setTxt = findViewById(R.id.setTxt);
        setTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken on the UI thread before the task starts; doInBackground reads this field.
                bitmap = cropView.getCroppedImage();
                new SetImageLoader().execute();
            }
        });
    }


    class SetImageLoader extends AsyncTask<Void, Void, Void>{
        ProgressDialog dialog;
        /**
         * Stays false if opening or writing the file throws, which onPostExecute treats as a
         * failed save.
         */
        boolean saved;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CropActivity.this);
            dialog.setMessage("Set Image.....");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {

            String path = getFilesDir() + File.separator + Constants.BACKGROUND_IMAGE_FILENAME;
            FileOutputStream stream;
            try
            {
                stream = new FileOutputStream(new File(path));
                // On displays at least 1900 px high both sides grow by 200 px, the same rule
                // ImageProvider uses when loading; for example, 1080 by 2340 becomes 1280 by 2540.
                if(height >= 1900){
                    width = width + 200;
                    height = height + 200;
                }
                // Scaled to exactly width by height, so the crop takes on the screen's proportions
                // rather than keeping 9:16.
                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
                saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                getSharedPreferences("com.theartofdev.edmodo.cropper", MODE_PRIVATE)
                        .edit()
                        .putBoolean(Constants.PREF_HAS_NEW_IMAGE, true)
                        .apply();
                stream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            dialog.dismiss();

            // A failed save keeps the image setting as it was and stays on this screen.
            if(!saved)
            {
                Toast.makeText(CropActivity.this, "Could not save image", Toast.LENGTH_SHORT).show();
                return;
            }
            prefs.edit().
                    putBoolean(Constants.PREF_ENABLE_IMAGE, true)
                    .apply();

            onBackPressed();
        }
    }
}
