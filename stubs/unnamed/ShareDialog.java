// Stand-in for the Facebook share SDK's share dialog (not served), under the names the app calls:
// registerTarget(callbackManager, callback) and the static show(activity, content). No Facebook
// service: showing hands the video to the Facebook app as a send intent with read access to its
// URI.
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private ShareTarget target;
    private ShareAction action;

    public ShareDialog(Activity activity) {
    }

    public void registerTarget(ShareTarget target, ShareAction action) {
        this.target = target;
        this.action = action;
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
