package unnamed;

/**
 * A text emoji to commit: its text and how (0 and 1 inline, 2 on its own line).
 */
public class EmojiContent {
    private String text;
    private int type;

    public EmojiContent(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
