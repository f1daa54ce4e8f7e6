/*
 * Checks the bundled emoji message pack: four categories of six messages each, whose messages come
 * back as emoji characters mixed with their plain text and line breaks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EmojiPackTest {

    /**
     * Builds the expected text for one code point; toChars gives a surrogate pair for values above
     * 0xFFFF such as these.
     */
    private static String cp(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    @Test
    public void everyCategoryDecodesHexToEmojiAndKeepsText() {
        assertEquals(4, EmojiPack.categories.size());
        for (EmojiPack.EmojiCategory category : EmojiPack.categories) {
            assertEquals(6, EmojiPack.getMessages(category).size());
        }
        assertEquals(cp(0x1f3c3) + cp(0x1f684) + cp(0x1f4a8) + cp(0x1f4a8) + cp(0x1f4a8) + "\ncoming!",
                EmojiPack.getMessages(EmojiPack.EmojiCategory.LEISURE).get(0));
        assertEquals(cp(0x1f3a9) + "\n" + cp(0x1f601) + "\n" + cp(0x1f455) + cp(0x1f44d) + "Great!\n" + cp(0x1f456),
                EmojiPack.getMessages(EmojiPack.EmojiCategory.HAPPY_FACE).get(3));
    }
}
