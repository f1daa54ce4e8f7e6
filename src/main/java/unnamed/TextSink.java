package unnamed;

/**
 * Where committed text and media go: the editor the keyboard types into.
 */
public interface TextSink {
    void commitText(String text);
}
