/*
 * String keys for the shared preferences that the activities and the wallpaper engine share, plus
 * the file name, under the app's files directory, that the cropped background image is saved to
 * and loaded from.
 */
package com.gardelio.edgelightpro;

public class Constants
{
    public static final String BACKGROUND_IMAGE_FILENAME = "bg.png";
    public static final String PREF_ENABLE_NOTCH = "enablenotch";
    public static final String PREF_RADIUS_TOP = "radiustop";
    public static final String PREF_RADIUS_BOTTOM = "radiusbottom";
    public static final String PREF_ENABLE_IMAGE = "enableimage";
    /**
     * CropActivity sets this after saving a new image; the engine's listener then reloads the
     * image and sets it back to false.
     */
    public static final String PREF_HAS_NEW_IMAGE = "hasnewimage";

    /**
     * Stored as half the notch width; the engine doubles it when it builds the outline.
     */
    public static final String PREF_NOTCH_WIDTH = "notchwidth";
    public static final String PREF_NOTCH_HEIGHT = "notchheight";
    public static final String PREF_NOTCH_RADIUS_TOP = "notchradiustop";
    public static final String PREF_NOTCH_RADIUS_BOTTOM = "notchradiusbottom";
    // out of 100
    public static final String PREF_NOTCH_FULLNESS_BOTTOM = "notchfullnessbottom";

    // sizes are out of 100
    public static final String PREF_IMAGE_VISIBILITY_LOCKED= "imagevisibilitylocked";
    public static final String PREF_IMAGE_VISIBILITY_UNLOCKED = "imagevisibilityunlocked";
    // sizes are out of 100
    public static final String PREF_IMAGE_DESATURATION_LOCKED = "imagedesaturationlocked";
    public static final String PREF_IMAGE_DESATURATION_UNLOCKED = "imagedesaturationunlocked";

    public static final String PREF_BORDER_SIZE = "bordersize";
    public static final String PREF_BORDER_SIZE_LOCKSCREEN = "bordersizelockscreen";
    public static final String PREF_CYCLE_SPEED = "cyclespeed";
}
