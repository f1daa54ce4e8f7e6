/*
 * Checks that the AppIdHolder singleton's fetchId returns the application id
 * com.rendalia.ime.latin.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppIdHolderTest {

    @Test
    public void fetchIdReturnsTheAppId() {
        assertEquals("com.rendalia.ime.latin", AppIdHolder.getInstance().fetchId());
    }
}
