package unnamed;

import java.util.Map;

/**
 * Asks the server for the composed (template) stickers.
 */
public class ComposedRequest {
    private Map<String, String> app;
    private String since;

    public ComposedRequest(Map<String, String> app, String since) {
        this.app = app;
        this.since = since;
    }
}
