package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notes the texts committed into the editor.
 */
public class CommitTracker {
    static final Logger LOG = LoggerFactory.getLogger("CommitTracker");

    public static void onCommit(String text) {
        LOG.debug("commit: " + text);
    }
}
