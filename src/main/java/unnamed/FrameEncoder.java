/*
 * Turns an array of bitmaps into either an MP4 video or a looping GIF. writeVideo trims the first
 * frame's size to even sides, flattens each frame's alpha onto white and hands jcodec one RGB
 * picture per frame. writeGif writes the GIF header and a fixed 6x6x6 palette by hand. For each
 * frame it then maps pixels to palette indices, compresses them through lzw and BitWriter, and
 * splits the result into sub-blocks with writeBlocks. Both methods take their size from frames[0]
 * and scale every frame to it.
 */
package unnamed;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a run of frames as a looping animated GIF, or as an H.264 MP4 video through jcodec, which
 * runs on Android as on any JVM.
 */
public class FrameEncoder {
    /** Palette index of a see-through pixel; 0..215 are a 6x6x6 colour cube. */
    private static final int TRANSPARENT = 216;

    public static void writeVideo(File dest, Bitmap[] frames, int fps) throws IOException {
        // yuv 4:2:0 wants even sides
        int w = Math.max(2, frames[0].getWidth() & ~1);
        // Clearing the low bit rounds an odd side down, so 101 becomes 100; the max keeps a
        // 1-pixel side at 2.
        int h = Math.max(2, frames[0].getHeight() & ~1);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(dest, fps);
        int[] argb = new int[w * h];
        for (Bitmap frame : frames) {
            Bitmap.createScaledBitmap(frame, w, h, true).getPixels(argb, 0, w, 0, 0, w, h);
            Picture pic = Picture.create(w, h, ColorSpace.RGB);
            byte[] rgb = pic.getPlaneData(0);
            for (int i = 0; i < argb.length; i++) {
                // jcodec keeps samples as signed bytes, value - 128; see-through pixels go white
                int c = argb[i];
                // The unsigned shift takes alpha as 0..255 from the top byte.
                int a = c >>> 24;
                rgb[3 * i] = (byte) (blendOnWhite((c >> 16) & 0xff, a) - 128);
                rgb[3 * i + 1] = (byte) (blendOnWhite((c >> 8) & 0xff, a) - 128);
                rgb[3 * i + 2] = (byte) (blendOnWhite(c & 0xff, a) - 128);
            }
            encoder.encodeNativeFrame(pic);
        }
        encoder.finish();
    }

    private static int blendOnWhite(int c, int a) {
        // Mixes a channel with white by alpha: a=255 keeps c, a=0 gives 255, and c=0 with a=128
        // gives (0 + 255*127)/255 = 127.
        return (c * a + 255 * (255 - a)) / 255;
    }

    public static void writeGif(File dest, Bitmap[] frames, int delayMs) throws IOException {
        int w = frames[0].getWidth();
        int h = frames[0].getHeight();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(out, w);
            writeShort(out, h);
            // Bits: table present, 8-bit colour resolution, and size field 7, meaning 2^(7+1)
            // entries.
            out.write(0xf7); // global colour table of 256 entries
            // Background colour index 0, then pixel aspect ratio 0, meaning none given.
            out.write(0);
            out.write(0);
            for (int i = 0; i < 256; i++) {
                // Index i splits into r=i/36, g=i/6%6, b=i%6, each scaled by 51 to 0..255, so 215
                // is white; entries 216..255 are filled with black.
                out.write(i < TRANSPARENT ? i / 36 * 51 : 0);
                out.write(i < TRANSPARENT ? i / 6 % 6 * 51 : 0);
                out.write(i < TRANSPARENT ? i % 6 * 51 : 0);
            }
            // NETSCAPE2.0 block: loop forever
            out.write(new byte[]{0x21, (byte) 0xff, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            // Sub-block of 3 bytes: id 1, loop count 0 as a little-endian short, then the block
            // terminator.
            out.write(new byte[]{3, 1, 0, 0, 0});
            int[] argb = new int[w * h];
            byte[] indexed = new byte[w * h];
            for (Bitmap frame : frames) {
                Bitmap.createScaledBitmap(frame, w, h, true).getPixels(argb, 0, w, 0, 0, w, h);
                for (int i = 0; i < argb.length; i++) {
                    indexed[i] = (byte) paletteIndex(argb[i]);
                }
                // graphic control: clear to background after the frame, transparent index
                out.write(new byte[]{0x21, (byte) 0xf9, 4, 0x09});
                // The delay is stored in hundredths of a second: 100 ms gives 10, and anything
                // under 10 ms gives 0.
                writeShort(out, delayMs / 10);
                out.write(TRANSPARENT);
                out.write(0);
                out.write(0x2c);
                writeShort(out, 0);
                writeShort(out, 0);
                writeShort(out, w);
                writeShort(out, h);
                // No local colour table and no interlace; the 8 that follows is the LZW minimum
                // code size for 8-bit indices.
                out.write(0);
                out.write(8);
                writeBlocks(out, lzw(indexed));
            }
            out.write(0x3b);
        } finally {
            out.close();
        }
    }

    private static int paletteIndex(int c) {
        // Pixels under half opacity become the transparent index named in each frame's graphic
        // control block.
        if ((c >>> 24) < 128) {
            return TRANSPARENT;
        }
        // Rounds each channel to a level 0..5: 128 gives (640+127)/255 = 3, and pure red gives
        // 5*36 = 180.
        int r = (((c >> 16) & 0xff) * 5 + 127) / 255;
        int g = (((c >> 8) & 0xff) * 5 + 127) / 255;
        int b = ((c & 0xff) * 5 + 127) / 255;
        return r * 36 + g * 6 + b;
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void writeBlocks(OutputStream out, byte[] data) throws IOException {
        // Each sub-block holds at most 255 bytes after its length byte, so 600 bytes go out as
        // 255, 255 and 90; a zero length ends the data.
        for (int off = 0; off < data.length; off += 255) {
            int n = Math.min(255, data.length - off);
            out.write(n);
            out.write(data, off, n);
        }
        out.write(0);
    }

    /**
     * GIF's variable-length LZW over 8-bit indices: codes 256 (clear) and 257 (end), 9 to 12 bits,
     * packed from the low bit up; a full table starts over with a clear code.
     */
    private static byte[] lzw(byte[] pixels) {
        final int clear = 256;
        BitWriter bits = new BitWriter();
        Map<Integer, Integer> table = new HashMap<Integer, Integer>();
        int next = clear + 2;
        int size = 9;
        bits.write(clear, size);
        int prefix = pixels[0] & 0xff;
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i] & 0xff;
            // The key packs prefix code and next index into one int; codes stay under 4096, so it
            // fits.
            Integer code = table.get((prefix << 8) | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, size);
            // Once next reaches 4095, the next miss writes a clear code at the current width and
            // the table starts over at 9 bits.
            if (next < 4095) {
                table.put((prefix << 8) | k, next++);
                // The width grows when next passes 1 << size: adding code 512 makes next 513, so
                // size becomes 10.
                if (next > (1 << size)) {
                    size++;
                }
            } else {
                bits.write(clear, size);
                table.clear();
                next = clear + 2;
                size = 9;
            }
            prefix = k;
        }
        // The pending prefix is flushed, then the end code 257 is written.
        bits.write(prefix, size);
        bits.write(clear + 1, size);
        return bits.toByteArray();
    }

    private static class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int buffer;
        private int count;

        void write(int code, int size) {
            // Codes are packed from the low bit up: a 9-bit 256 with nothing pending emits byte
            // 0x00 and keeps one bit.
            buffer |= code << count;
            count += size;
            while (count >= 8) {
                bytes.write(buffer & 0xff);
                buffer >>>= 8;
                count -= 8;
            }
        }

        byte[] toByteArray() {
            // A last partial byte goes out with its unused high bits zero.
            if (count > 0) {
                bytes.write(buffer & 0xff);
                buffer = 0;
                count = 0;
            }
            return bytes.toByteArray();
        }
    }
}
