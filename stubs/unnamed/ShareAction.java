// Stand-in for the Facebook SDK's share callback (com.facebook.FacebookCallback of a share result,
// not served), under the names the app implements; they are not the SDK's onSuccess, onCancel and
// onError, so the type keeps the app's name.
package unnamed;

public interface ShareAction {
    void onStart();

    void onComplete(ShareResult result);

    void onFailure(Object content);
}
