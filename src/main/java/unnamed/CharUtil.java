package unnamed;

/**
 * Character helpers.
 */
public class CharUtil {

    /**
     * The one-character (or surrogate pair) string of a code point.
     */
    public static String charString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }
}
