/*
 * Checks that a saved sticker picture converts to a GIF and to an H.264 MP4 written beside it, and
 * that a file that does not decode gives no video. Native graphics mode makes Bitmap drawing,
 * encoding and decoding run real code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmotionMediaTest {

    @Test
    public void aStickerPictureBecomesAnAnimatedGifAndAnMp4Video() throws Exception {
        EmotionManager em = EmotionManager.getInstance();
        // A 40x30 picture filled with red makes every pixel known, so the decoded GIF's centre
        // pixel at (20, 15) must be exactly red.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File sticker = em.saveBitmap(picture);

        File gif = em.convertToGif(sticker, null);
        // The output sits beside the input, named by adding .gif, and later .mp4, to its path.
        assertEquals(sticker.getPath() + ".gif", gif.getPath());
        assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6, "US-ASCII"));
        Bitmap frame = BitmapFactory.decodeStream(new FileInputStream(gif));
        assertEquals(40, frame.getWidth());
        assertEquals(Color.RED, frame.getPixel(20, 15));

        File mp4 = em.convertToVideo(sticker, null);
        assertEquals(sticker.getPath() + ".mp4", mp4.getPath());
        String head = new String(Files.readAllBytes(mp4.toPath()), "ISO-8859-1");
        // An MP4 starts with an ftyp box whose type sits at bytes 4 to 7 after its 4-byte size;
        // ISO-8859-1 maps each byte to one char so the offsets match.
        assertEquals("ftyp", head.substring(4, 8));
        assertTrue(head.contains("avc1"));
        // jcodec decodes the first frame to confirm that the video keeps the 40x30 size.
        Picture decoded = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getNativeFrame();
        assertEquals(40, decoded.getCroppedWidth());
        assertEquals(30, decoded.getCroppedHeight());
    }

    @Test
    public void aPictureThatDoesNotDecodeGivesNoVideo() throws Exception {
        File broken = new File(EmotionManager.getInstance().getCustomEmotionImageDir(), "broken.png");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});

        // Three bytes are no image, so convertToVideo returns null and writes no .mp4.
        assertNull(EmotionManager.getInstance().convertToVideo(broken, null));
        assertFalse(new File(broken.getPath() + ".mp4").exists());
    }
}
