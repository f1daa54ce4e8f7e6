// Stand-in for the Facebook SDK's share callback (not served), under the names the app
// implements.
package unnamed;

public interface ShareAction {
    void onStart();

    void onComplete(ShareResult result);

    void onFailure(Object content);
}
