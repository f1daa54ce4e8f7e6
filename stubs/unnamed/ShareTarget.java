// Stand-in for the Facebook SDK's callback manager (not served): defaults.build() makes one, as
// the SDK's factory does; a share dialog registers its callback with it.
package unnamed;

public class ShareTarget {
    public static final Factory defaults = new Factory();

    public static class Factory {
        public ShareTarget build() {
            return new ShareTarget();
        }
    }
}
