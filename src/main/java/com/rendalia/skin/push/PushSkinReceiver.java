/*
 * Handles a tap on a skin push notification. For every received intent it reports a click with the
 * skin id extra and records the current time under push_time_internal. Only for the PUSH_SKIN
 * action does it apply that skin through SkinManager and open MainActivity.
 */
package com.rendalia.skin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.activity.MainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.Analytics;
import unnamed.PrefsHelper;
import unnamed.SkinManager;

/**
 * PushSkinReceiver
 * push广播接收器
 */

public class PushSkinReceiver extends BroadcastReceiver {
    private static final Logger logger = LoggerFactory.getLogger("PushSkinReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String id = intent.getStringExtra(SkinPushService.PUSH_SKIN_ID);
        Analytics.instance.reportPushSkinClick(id);
        PrefsHelper.putLong("push_time_internal", System.currentTimeMillis());
        logger.debug("action:" + action);
        logger.debug("time:" + System.currentTimeMillis());
        if (action.equals(SkinPushService.PUSH_SKIN)) {
            SkinManager.getInstance().applyPushSkin(true, id);
            MainActivity.launch(MainApp.getInstance(), 0);
        }
    }
}
