/*
 * A started service that periodically offers skins that are not yet installed through
 * notifications. onStartCommand reads the first delay and repeat interval from the remote
 * PushConfig, falling back to the default config, and posts a self-rescheduling runnable on the
 * main-thread handler. Each run looks at the head of the stored push_skin_pack and push_skin_name
 * lists and shows a notification whose tap broadcasts PUSH_SKIN with the skin id to
 * PushSkinReceiver. It then drops that head entry and saves both lists. onDestroy and
 * START_STICKY_COMPATIBILITY keep the service running.
 */
package com.rendalia.skin.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.rendalia.ime.MainApp;
import com.mob.skeyboard.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.Analytics;
import unnamed.AppComponents;
import unnamed.IaDispatcher;
import unnamed.ImeSetup;
import unnamed.PushConfig;
import unnamed.SkinManager;

/**
 * SkinPushService
 * 皮肤推送服务
 */
public class SkinPushService extends Service {
    private static final Logger logger = LoggerFactory.getLogger("SkinPushService");
    /**
     * This action and extra key are shared with PushSkinReceiver, which checks the action and
     * reads the skin id under this key.
     */
    public static final String PUSH_SKIN = "com.mob.skeyboard.PUSH_SKIN";
    public static final String PUSH_SKIN_ID = "id";

    /**
     * The handler is created on the thread that constructs the service, the main thread, so the
     * push runnable runs there.
     */
    public Handler handler = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The service starts itself again as soon as it is destroyed, so the push loop keeps going in
     * the new instance; this one's loop ends here.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        Intent service = new Intent();
        service.setClass(this, SkinPushService.class);
        startService(service);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("onStartCommand");
        final PushConfig remoteConfig = AppComponents.getInstance().getPushConfig();
        // Both values are taken from the remote config when it exists and otherwise both come from
        // the default; postDelayed uses them as milliseconds.
        long firstDelayTime = remoteConfig != null ? remoteConfig.getFirstDelay() : AppComponents.getDefaultPushConfig().getFirstDelay();
        final long repeatTime = remoteConfig != null ? remoteConfig.getRepeatInterval() : AppComponents.getDefaultPushConfig().getRepeatInterval();
        // Each onStartCommand replaces the self-repeating runnable on the handler, so a service
        // started again keeps one loop.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        final List<String> push_skin_packs = IaDispatcher.getList("push_skin_pack");
                        logger.debug("push_skin_pack size:" + push_skin_packs.size());
                        final List<String> push_skin_names = IaDispatcher.getList("push_skin_name");
                        logger.debug("push_skin_name size:" + push_skin_names.size());
                        Resources res = MainApp.getInstance().getResources();

                        // Only the head entry is examined. When it names an installed skin, or
                        // skin pushes are disabled, neither list changes, so the same head entry
                        // is checked again on the next run.
                        if (push_skin_packs.size() != 0 && !SkinManager.getInstance().isSkinInstalled(MainApp.getInstance(), push_skin_packs.get(0))) {
                            if (AppComponents.getInstance().isSkinPushEnabled()) {
                                Analytics.instance.reportPushSkinShow(SkinManager.getInstance().getSkinId(push_skin_packs.get(0)));
                                Intent intent = new Intent(PUSH_SKIN);
                                intent.setClass(SkinPushService.this, PushSkinReceiver.class);
                                intent.putExtra(PUSH_SKIN_ID, SkinManager.getInstance().getSkinId(push_skin_packs.get(0)));
                                // A request code taken from the current time gives each
                                // notification its own PendingIntent, and FLAG_CANCEL_CURRENT
                                // replaces any earlier one with that code, so each notification
                                // keeps its own id extra.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast
                                        (MainApp.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                // The two lists are treated as parallel: index 0 of push_skin_name
                                // is read whenever push_skin_pack is non-empty and its head passes
                                // the checks above.
                                Notification notif = new Notification(R.drawable.ic_launcher_keyboard, MainApp.getInstance().getString(R.string.u6), System.currentTimeMillis());
                                RemoteViews contentView;
                                if (ImeSetup.getInstance().useNewLayout()) {
                                    contentView = new RemoteViews(MainApp.getInstance().getPackageName(), R.layout.g6);
                                } else {
                                    contentView = new RemoteViews(MainApp.getInstance().getPackageName(), R.layout.g7);
                                }
                                logger.debug("push_skin_pack.get(0) :" + push_skin_packs.get(0));
                                logger.debug("id :" + SkinManager.getInstance().getSkinId(push_skin_packs.get(0)));
                                logger.debug("push_skin_name.get(0) :" + push_skin_names.get(0));

                                contentView.setImageViewBitmap(R.id.ut, BitmapFactory.decodeResource(res, R.drawable.ic_launcher_keyboard));
                                contentView.setTextViewText(R.id.gs, (MainApp.getInstance().getResources().getString(R.string.jt)) + " " + push_skin_names.get(0) + " " + (MainApp.getInstance().getResources().getString(R.string.ju)));
                                contentView.setTextViewText(R.id.uv, MainApp.getInstance().getResources().getString(R.string.jr));
                                contentView.setTextViewText(R.id.uu, MainApp.getInstance().getResources().getString(R.string.js));
                                notif.contentView = contentView;
                                notif.contentIntent = pendingIntent;
                                // FLAG_AUTO_CANCEL removes the notification once it is tapped.
                                notif.flags = Notification.FLAG_AUTO_CANCEL;
                                NotificationManager manager = (NotificationManager) MainApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
                                // Using the current time as the notification id keeps each push as
                                // a separate notification instead of replacing the previous one.
                                manager.notify((int) System.currentTimeMillis(), notif);
                                // Both heads are removed together and written back, which keeps
                                // the lists aligned; the next run offers the following entry.
                                push_skin_packs.remove(0);
                                push_skin_names.remove(0);
                                IaDispatcher.putList("push_skin_pack", push_skin_packs);
                                IaDispatcher.putList("push_skin_name", push_skin_names);
                            }
                        }

                        // The runnable reposts itself after every run, whether or not a
                        // notification was shown, so the loop continues until the handler is
                        // cleared by onDestroy or by a new onStartCommand.
                        handler.postDelayed(this, repeatTime);
                    }
                }, firstDelayTime);
        // Asks the system to recreate the service after its process is killed, without
        // redelivering the last intent.
        return START_STICKY_COMPATIBILITY;

    }
}
