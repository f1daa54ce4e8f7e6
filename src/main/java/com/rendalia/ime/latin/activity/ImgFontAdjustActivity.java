package com.rendalia.ime.latin.activity;

import android.app.Activity;

/**
 * The adjust step of the photo skin, after the crop. Its screen is not part of the skins tab's work
 * and is not written yet.
 */
public class ImgFontAdjustActivity extends Activity {
}
