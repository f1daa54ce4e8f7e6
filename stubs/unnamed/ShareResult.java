// Stand-in for the Facebook share SDK's share result (com.facebook.share.Sharer.Result, not
// served), the argument of ShareAction.onComplete: the app only receives it.
package unnamed;

public class ShareResult {
}
