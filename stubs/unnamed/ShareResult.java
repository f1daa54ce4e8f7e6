// Stand-in for the Facebook share SDK's share result (not served): the app only receives it.
package unnamed;

public class ShareResult {
}
