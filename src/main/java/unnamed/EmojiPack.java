/*
 * Builds a fixed set of multi-line emoji text messages once, when the class loads, and hands them
 * out by category. Each pattern string is cut into pieces by COMMA_REGEX. Pieces that parse as
 * hexadecimal become single Unicode code points, and all other pieces are kept as literal text, so
 * spaces, words and newlines lay out each picture. decodeLines applies this to every string of a
 * category array, the static block stores the resulting lists in categoryMessages, and getMessages
 * reads them from there; categories gives the category order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiPack {

    public enum EmojiCategory {
        HEART, HAPPY_FACE, LEISURE, BLESSING
    }

    /**
     * Filled only in the static block; each value is the decoded list for one category, in the
     * same order as that category's pattern array.
     */
    private static final Map<EmojiCategory, List<String>> categoryMessages = new HashMap<EmojiCategory, List<String>>();
    /**
     * Public and mutable; the static block fills it as HEART, HAPPY_FACE, LEISURE, BLESSING, which
     * matches the enum's declaration order.
     */
    public static final List<EmojiCategory> categories = new ArrayList<EmojiCategory>();

    /**
     * Passed to String.split, which treats it as a regular expression; the character comes from
     * CharUtil.charString(44).
     */
    private static final String COMMA_REGEX = CharUtil.charString(44);

    // Comma-separated entries: hex code points become characters, anything else is kept as text
    private static final String[] heartPattern = {
            "GOOD ,1f60a, MORNING!\n,2601,2728,2728,2601,2728,2728,2601,\n,2728,2728,2728,2728,2728,2728,2728,\n,2728,2728,2728,2728,2728,2728,2728,\n,2601,2728,2728,2728,2728,2728,2601,\n,2601,2601,2728,2728,2728,2601,2601,\n,2601,2601,2601,2728,2601,2601,2601,\n,1f33b, MY SUNSHINE",
            "1f525,1f48b,1f48b,1f525,1f48b,1f48b,1f525,\n,1f48b,1f48b,1f48b,1f48b,1f48b,1f48b,1f48b,\n,1f48b,1f48b,1f48b,1f48b,1f48b,1f48b,1f48b,\n,1f525,1f48b,1f48b,1f48b,1f48b,1f48b,1f525,\n,1f525,1f525,1f48b,1f48b,1f48b,1f525,1f525,\n,1f525,1f525,1f525,1f48b,1f525,1f525,1f525,\n,Miss you so much!",
            "1f4a7,1f494,1f494,1f4a7,1f494,1f494,1f4a7,\n,1f494,1f494,1f494,1f494,1f494,1f494,1f494,\n,1f494,1f494,1f494,1f494,1f494,1f494,1f494,\n,1f4a7,1f494,1f494,1f494,1f494,1f494,1f4a7,\n,1f4a7,1f4a7,1f494,1f494,1f494,1f4a7,1f4a7,\n,1f4a7,1f4a7,1f4a7,1f494,1f4a7,1f4a7,1f4a7",
            "2601,1f49f,1f49f,2601,1f49f,1f49f,2601,\n,1f49f,1f49f,1f49f,1f49f,1f49f,1f49f,1f49f,\n,1f49f,1f49f,1f49f,1f49f,1f49f,1f49f,1f49f,\n,2601,1f49f,1f49f,1f49f,1f49f,1f49f,2601,\n,2601,2601,1f49f,1f49f,1f49f,2601,2601,\n,2601,2601,2601,1f49f,2601,2601,2601",
            "1f334,1f343,1f33a,1f33a,1f343,1f334,\n,1f49b,1f33b,1f33b,1f33b,1f33b,1f49a,\n,1f33b,1f33b,   ,1f60d,  ,1f33b,1f33b,\n,1f33b, Love YOU,1f33b, \n,1f33b,1f33b,   ,1f339,  ,1f33b,1f33b,\n,1f49a,1f33b,1f33b,1f33b,1f33b,1f49b,\n,1f334,1f343,1f33a,1f33a,1f343,1f334",
            "    ,1f49d,1f49d,     ,1f49d,1f49d,    ,\n,1f49d,1f361,1f361,1f49d,1f361,1f361,1f49d,\n,1f49d,1f361,1f361,1f361,1f361,1f361,1f49d,\n,1f49d,   Miss you!   ,1f49d, \n,     ,1f49d,1f361,1f361,1f361,1f49d,     ,\n,          ,1f49d,1f361,1f49d,          ,\n,               ,1f49d,               "
    };

    /**
     * An empty piece, as between two adjacent separators here, fails to parse, is appended as an
     * empty string and so adds nothing to the message.
     */
    private static final String[] happyFacePattern = {
            "1f44d,2728,2728,,2728,\n,1f389,1f60a,1f44f,1f601,1f44f,1f603,1f389,\n,Congratulations!",
            "1f469,1f4ac,Cool,1f4ab,\n,1f45a,1f44f,1f4a5,\n,1f456,\n,1f460,1f460",
            "Good Night ,1f4a4,1f319,\n,1f60a, Sweet Dream\n,1f320,1f320,1f320,1f320,1f320,1f320,1f320",
            "1f3a9,\n,1f601,\n,1f455,1f44d,Great!,\n,1f456",
            "2601,1f60a,2601,2601,1f60a,2601,1f601,2601,\n,2601,1f60a,2601,2601,1f60a,2601,2601,2601,\n,2601,1f60a,1f60a,1f60a,1f60a,2601,1f60a,2601,\n,2601,1f60a,2601,2601,1f60a,2601,1f60a,2601,\n,2601,1f60a,2601,2601,1f60a,2601,1f60a,2601",
            "1f490,1f490,1f609,1f60a,1f490,1f490,\n,2615, Cheer Up  ,1f375,\n,1f342, ,2728, )) ,2728,    ,1f342,\n,1f342,2503,  ,((, ,*, ,2523,2513, ,1f342,\n,1f342,2503,*,1f497, ,2523,251b, ,1f342,\n,1f342,2517,2501,2501,251b,     ,1f342,\n,1f382,  For YOU  ,1f370,\n,1f490,1f490,1f60c,1f61a,1f490,1f490"
    };

    /**
     * Words such as "coming!" contain letters outside the hex digits, so they fail to parse and
     * stay as text.
     */
    private static final String[] leisurePattern = {
            "1f3c3,1f684,1f4a8,,1f4a8,1f4a8,\n,coming!",
            "1f340,1f340,1f340,1f340,1f340,1f340,1f340,1f340,\n,1f340,1f467,1f466,1f374,1f34e,1f36a,1f452,1f340,\n,1f340,1f457,1f455,1f374,1f376,1f355,1f392,1f340,\n,1f340,1f463,1f463,1f340,1f340,1f340,1f340,1f340,\n,Go for a picnic",
            "I'm at work!\n,1f4bb,1f47f,1f4bb,1f616,1f4bb,1f612,1f4bb,1f602,\n,1f62d,1f4bb,1f602,1f4bb,1f616,1f4bb,1f631,1f4bb",
            "2728,1f451,1f3a9,1f451,1f3a9,1f451,1f3a9,2728,\n,1f3b6,1f601,1f601,1f601,1f601,1f601,1f601,1f3b6,\n,1f44f,1f457,1f455,1f457,1f455,1f457,1f455,1f44f,\n,1f3a4,1f3b6,1f3ba,1f3b6,1f3b5,1f4e2,1f3b6,1f3b8,\n,Party Time!",
            "1f61a, Sweet Home ,2728,\n,1f3e0,2764,1f3e0,1f483,1f49b,1f3c3,1f3b6,1f3b6",
            "1f343,1f343,1f6b6,1f343,1f343,1f343,1f343,1f343,\n,1f343,1f343,1f343,1f343,1f343,1f343,1f343,1f6b6,\n,1f343,1f343,26bd,1f3c3,1f343,1f343,1f343,1f343,\n,1f343,1f343,1f343,1f343,1f3c3,1f6b6,1f343,1f343"
    };

    /**
     * Pieces made only of spaces fail to parse and are appended unchanged, which is how rows in
     * these pictures are indented.
     */
    private static final String[] blessingPattern = {
            "1f388, Happy Birthday!\n,     ,1f525,      ,1f525,      ,1f525,\n,     ,1f49f,      ,1f49f,      ,1f49f,\n,     ,1f49f,      ,1f49f,      ,1f49f,\n,1f370,1f370,1f370,1f370,1f370,1f370,1f370,1f370,\n,1f370,1f370,1f370,1f370,1f370,1f370,1f370,1f370,\n,1f370,1f370,1f370,1f370,1f370,1f370,1f370,1f370,\n,1f370,1f370,1f370,1f370,1f370,1f370,1f370,1f370,\n,1f451,1f451,1f451,1f451,1f451,1f451,1f451,1f451",
            "1f31f,3002,2764,3002,1f609,3002,1f340,\n,3002,2728, ,3002,1f389,3002,1f31f,\n,2728,3002,ff3c,ff5c,ff0f,3002,1f4ab,\n,Happy New Year\n,1f31f,3002,ff0f,ff5c,ff3c,3002,1f37b,\n,3002,1f340,3002, ,1f378,3002,1f389,3002,\n, ,1f31f,3002, ,1f4ab,3002, ,1f3b6, ,1f4a5",
            "2728,         ,1f31f,     ,2728,\n,              ,1f384,\n,     ,2728,    ,1f384,1f384,      ,2728,\n,2728,       ,1f384,1f43b,1f384,   ,2728,\n,       ,1f384,1f43b,1f380,1f384,  ,2728,\n,     ,1f384,1f380,1f384,1f43b,1f384,\n,   ,2728,  ,1f384,1f384,1f380,1f384,\n,  ,1f384,1f384,1f43b,1f384,1f384,  ,2728,\n,     ,1f384,1f384,1f380,1f384,1f43b,1f384,\n,  ,1f384,1f43b,1f384,1f384,1f380,1f384,1f384,\n,2728, ,1f384,1f380,1f384,1f384,1f43b,1f384,2728,\n,   ,1f384,1f384,1f43b,1f384,1f384,1f380,1f384,\n,1f384,1f43b,1f384,1f380,1f43b,1f384,1f384,1f384,\n,1f381,MERRY CHRISTMAS,1f381",
            "2728,1f388,2728,1f388,2728,1f388,2728,\n,1f388,1f31f,1f389,1f382,1f389,1f31f,1f388,\n,2728,1f389,1f381,1f31f,1f381,1f389,2728,\n,2728,1f31f,1f31f,2728,1f31f,2728,2728,\n,    ,2728,1f31f,1f31f,1f31f,2728,\n,        ,2728,1f31f,2728,\n,2728,        ,1f31f,        ,2728,\n,            ,1f525,\n,        ,1f497,2764,1f497,\n,   ,1f497,2764,2764,2764,1f497",
            "              ,2728,\n,              ,1f38d,\n,        ,1f383,1f383,1f383,1f383,1f383,\n,   ,1f383,1f525,1f383,1f383,1f383,1f525,1f383,\n,1f383,1f383,1f383,1f383,1f383,1f383,1f383,1f383,\n,1f383,1f525,1f525,1f525,1f525,1f525,1f525,1f383,\n,   ,1f383,1f525,1f525,1f525,1f525,1f525,1f383,\n,        ,1f383,1f383,1f383,1f383,1f383",
            "2600,2600,2600,2600,2600,2600,2600,\n,2600,1f339,1f339,2600,1f339,1f339,2600,\n,1f339,2600,2600,1f339,2600,2600,1f339,\n,1f339,MISS ,2600, YOU,1f339,\n,2600,1f339,2600,2600,2600,1f339,2600,\n,2600,2600,1f339,2600,1f339,2600,2600,\n,2600,2600,2600,1f339,2600,2600,2600,\n,1f340,1f340, HAPPY ,1f340,1f340,\n,VALENTINE'S DAY\n,1f319,1f319,1f319,1f339,1f319,1f319,1f319,\n,1f319,1f319,1f339,1f319,1f339,1f319,1f319,\n,1f319,1f339,1f319,1f319,1f319,1f339,1f319,\n,1f339,LOVE ,1f319, YOU,1f339,\n,1f339,1f319,1f319,1f339,1f319,1f319,1f339,\n,1f319,1f339,1f339,1f319,1f339,1f339,1f319,\n,1f319,1f319,1f319,1f319,1f319,1f319,1f319"
    };

    static {
        // This block runs after the pattern arrays are assigned because static initializers run in
        // textual order; placed above them, decodeLines would get null arrays and throw
        // NullPointerException.
        categories.add(EmojiCategory.HEART);
        categories.add(EmojiCategory.HAPPY_FACE);
        categories.add(EmojiCategory.LEISURE);
        categories.add(EmojiCategory.BLESSING);
        categoryMessages.put(EmojiCategory.HEART, decodeLines(heartPattern));
        categoryMessages.put(EmojiCategory.HAPPY_FACE, decodeLines(happyFacePattern));
        categoryMessages.put(EmojiCategory.LEISURE, decodeLines(leisurePattern));
        categoryMessages.put(EmojiCategory.BLESSING, decodeLines(blessingPattern));
    }

    /**
     * A piece such as "2601" parses as hexadecimal 0x2601 and is appended as that single code
     * point. A piece such as " MY SUNSHINE" or "\n" throws NumberFormatException and is appended
     * unchanged. A text piece written only in hex digits, such as "cafe", would become a code
     * point instead of staying text. String.split also drops trailing empty pieces.
     */
    private static String decodeEmoji(String line) {
        StringBuilder sb = new StringBuilder();
        for (String emoji : line.split(COMMA_REGEX)) {
            try {
                int d = Integer.parseInt(emoji, 16);
                // A parsed value beyond the Unicode range makes appendCodePoint throw
                // IllegalArgumentException, which is not caught here and would fail the class's
                // static initialization.
                sb.appendCodePoint(d);
            } catch (NumberFormatException e) {
                sb.append(emoji);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes what every
     * later caller sees. All four enum values have an entry after class load, while a null
     * argument gives null.
     */
    public static List<String> getMessages(EmojiCategory emojiCategory) {
        return categoryMessages.get(emojiCategory);
    }

    /**
     * Keeps input order, so message i of a category is the decoding of pattern string i.
     */
    private static List<String> decodeLines(String[] strings) {
        List<String> decodeLines = new ArrayList<String>();
        for (String s : strings) {
            decodeLines.add(decodeEmoji(s));
        }
        return decodeLines;
    }
}
