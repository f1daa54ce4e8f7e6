package com.rendalia.ime.latin.imgcrop;

import android.app.Activity;

/**
 * The crop step of the photo skin, which the skins tab starts. Its screen is not part of the skins
 * tab's work and is not written yet.
 */
public class CropImageActivity extends Activity {
}
