// Stand-in for the Facebook share SDK's share dialog, com.facebook.share.widget.ShareDialog (not
// served), with the members the app calls: registerCallback(callbackManager, callback) and the
// static show(activity, content). No Facebook service: showing hands the video to the Facebook app
// as a send intent with read access to its URI.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareVideoContent;

import unnamed.ShareAction;

public class ShareDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private CallbackManager callbackManager;
    private ShareAction callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, ShareAction callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public static void show(Activity activity, ShareVideoContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("video/*")
                .setPackage(FACEBOOK_PACKAGE)
                .putExtra(Intent.EXTRA_STREAM, content.getVideo().getLocalUrl())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
