/*
 * Checks the sticker image use history in the DbUtils database. recordUse counts up an existing
 * row only when both the local path and the item path match, and it keeps that row's first id and
 * name. loadRecent returns at most the given number of rows, newest first.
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
public class ImageHistoryTest {
    private final DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());

    @Test
    public void recordUseMatchesOnBothPathsAndCountsUp() {
        assertEquals(ImageHistory.SAVED, ImageHistory.recordUse(db, "/l/a.png", "p/a.png", "7", "cat"));
        // Same local path but a different item path gives a new row, so a match needs both paths.
        assertEquals(ImageHistory.SAVED, ImageHistory.recordUse(db, "/l/a.png", "p/b.png", "8", "dog"));
        // This use counts up the first row; the id "9" and name "new" are not stored, as the
        // checks on "7" and "cat" show.
        assertEquals(ImageHistory.UPDATED, ImageHistory.recordUse(db, "/l/a.png", "p/a.png", "9", "new"));

        List<ImageHistory> rows = ImageHistory.loadRecent(db, 10);
        assertEquals(2, rows.size());
        // The updated row comes second: the later row was saved after it, and an update does not
        // move it up.
        ImageHistory first = rows.get(1);
        assertEquals("p/a.png", first.getItemPath());
        assertEquals(2, first.getUseCount());
        assertEquals("7", first.getItemId());
        assertEquals("cat", first.getName());
        assertEquals(1, rows.get(0).getUseCount());
    }

    @Test
    public void loadRecentGivesAtMostMaxNewestFirst() {
        ImageHistory.recordUse(db, "/l/1", "p/1", "1", "one");
        ImageHistory.recordUse(db, "/l/2", "p/2", "2", "two");
        ImageHistory.recordUse(db, "/l/3", "p/3", "3", "three");

        List<ImageHistory> rows = ImageHistory.loadRecent(db, 2);
        assertEquals(2, rows.size());
        assertEquals("p/3", rows.get(0).getItemPath());
        assertEquals("p/2", rows.get(1).getItemPath());
    }
}
