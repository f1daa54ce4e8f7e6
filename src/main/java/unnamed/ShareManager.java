/*
 * A component registered with MainApp that hands out share helpers for emotion content. init must
 * run first: it stores the context the inner launchers use, sets it on ShareUtils and creates the
 * ShareHelper that the file launcher reads. The inner classes are bound to this instance, so every
 * object the factory methods return shares its context and helper. VideoShareTask turns an emotion
 * key into a local video URI from the emotion content provider and shows it through the Facebook
 * share dialog, reporting through an optional ShareCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.emotion.EmotionContentProvider;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

public class ShareManager implements AdComponent {
    public static final int FACEBOOK_REQUEST_CODE = 1;
    private Context context;

    public ShareManager.ShareLauncher newShareLauncher() {
        return new ShareManager.ShareLauncher();
    }

    public ShareManager.VideoShareTask newVideoShareTask() {
        // Each task gets its own callback manager from the factory.
        return new ShareManager.VideoShareTask(CallbackManager.Factory.create());
    }

    public ShareManager.ShareFileLauncher newShareFileLauncher() {
        return new ShareManager.ShareFileLauncher();
    }

    @Override
    public void init(Context context) {
      this.context = context;

        ShareUtils.setContext(context);
        shareHelper = new ShareHelper();

    }

    @Override
    public String getName() {
        return "ShareMgr";
    }

    public static ShareManager getInstance() {
        // Looked up by class from MainApp's component registry, not created here.
        return MainApp.getInstance().getComponent(ShareManager.class);
    }

    private ShareHelper  shareHelper;


    public class ShareLauncher {
        public void share(Activity activity, String emotionKey) {
            EmotionManager.getInstance().getShareHelper();
            // Goes through ShareHelper's static launcher, not the instance that init created.
            ShareHelper.launcher.share(activity, emotionKey, false);
        }
    }


    public class ShareFileLauncher {
        public void shareFile(String emotionKey) {
            // Needs init to have run, since both context and shareHelper are set there.
            shareHelper.fileSharer.shareFile(context, emotionKey);
        }
    }

    // shares an emotion as a video through the given dialog
    public class VideoShareTask implements ShareAction {
        private CallbackManager callbackManager;

        public VideoShareTask(CallbackManager callbackManager) {
            this.callbackManager = callbackManager;
        }

        public CallbackManager share(Activity activity, String emotionKey, ShareDialog shareDialog) {
            return shareWithCallback(activity, emotionKey, null, shareDialog);
        }

        public CallbackManager shareWithCallback(Activity activity, String emotionKey, ShareCallback callback, ShareDialog shareDialog) {
            try {
                // sc is null when the context is null, the key is empty or building the URI
                // throws; canShare then rejects it.
                ShareVideoContent sc = buildContent(context, emotionKey);
                // The callback is registered before canShare is checked, so registration happens
                // even when nothing is shown.
                shareDialog.registerCallback(callbackManager, this);
                if (canShare(sc, shareDialog)) {
                    ShareDialog.show(activity, sc);
                    if (callback != null) {
                        // Success is reported as soon as the dialog is asked to show, before the
                        // user finishes or cancels the share.
                        callback.onSuccess(emotionKey);
                    }
                } else if (callback != null) {
                    // Missing content, a missing dialog or unsupported sharing all report onError
                    // with null, while thrown errors pass the throwable.
                    callback.onError(null);
                }
            } catch (Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }

            // The callback manager is returned whether or not sharing happened.
            return callbackManager;
        }

        public ShareVideoContent buildContent(Context context, String emotionKey) {
            ShareVideoContent sc = null;
            try {
                if (context != null && !TextUtils.isEmpty(emotionKey)) {
                    String srcPath = EmotionContentProvider.provider.getContentUri(context, emotionKey);
                    Uri uri = Uri.parse(srcPath);
                    ShareVideo sv = new ShareVideo.Builder().setLocalUrl(uri).build();
                    sc = new ShareVideoContent.Builder().setVideo(sv).build();
                }
            } catch (Exception e) {
            }
            return sc;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(ShareResult result) {

        }

        @Override
        public void onFailure(Object content) {
        }

        public boolean canShare(Object content, ShareDialog shareDialog) {
            // All three must hold: content was built, a dialog was supplied and ShareUtils reports
            // support.
            return content != null && shareDialog != null && ShareUtils.isSupported();
        }
    }

    public interface ShareCallback {
        /**
         * In VideoShareTask, onSuccess receives the emotion key and onError receives the throwable
         * or null.
         */
        void onSuccess(Object obj);

        void onError(Object obj);
    }


}
