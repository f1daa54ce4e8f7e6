package unnamed;

import java.util.Vector;

/**
 * The server's answer to a {@link ComposedRequest}.
 */
public class ComposedResponse {
    private int status = -1;
    private Vector<ComposedRecord> composed;

    public int getStatus() {
        return status;
    }

    public Vector<ComposedRecord> getComposed() {
        return composed;
    }
}
