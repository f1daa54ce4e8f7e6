/*
 * Checks the emoji use history kept in the xUtils DbUtils database. recordUse answers SAVED the
 * first time a code is used and UPDATED on later uses of the same code, counting the uses up in
 * one row. loadRecent returns at most the given number of rows, newest first, so each test writes
 * with recordUse and reads back with loadRecent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.lidroid.xutils.DbUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiHistoryTest {
    private final DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());

    @Test
    public void recordUseSavesFirstUseThenCountsUp() {
        assertEquals(EmojiHistory.SAVED, EmojiHistory.recordUse(db, 0x1F600));
        // The creation time of the first save is kept so the later check can show that an update
        // leaves it unchanged.
        long createAt = EmojiHistory.loadRecent(db, 10).get(0).getCreateAt();

        assertEquals(EmojiHistory.UPDATED, EmojiHistory.recordUse(db, 0x1F600));
        List<EmojiHistory> rows = EmojiHistory.loadRecent(db, 10);
        assertEquals(1, rows.size());
        assertEquals(0x1F600, rows.get(0).getCode());
        assertEquals(2, rows.get(0).getUseCount());
        assertEquals(createAt, rows.get(0).getCreateAt());
    }

    @Test
    public void loadRecentGivesAtMostMaxNewestFirstAndReuseDoesNotMoveUp() {
        EmojiHistory.recordUse(db, 1);
        EmojiHistory.recordUse(db, 2);
        EmojiHistory.recordUse(db, 3);
        // Code 1 is reused last, yet the top two rows stay 3 then 2, so a reuse does not move a
        // row up and the limit of 2 leaves code 1 out.
        EmojiHistory.recordUse(db, 1);

        List<EmojiHistory> rows = EmojiHistory.loadRecent(db, 2);
        assertEquals(2, rows.size());
        assertEquals(3, rows.get(0).getCode());
        assertEquals(2, rows.get(1).getCode());
    }
}
