/*
 * Checks Tool's image helpers against real pictures written to the app's files directory. It
 * covers the scale factor and resizing of a JPEG, exact down-scaling of in-memory bitmaps, reading
 * EXIF orientation codes, re-encoding a PNG in place, and spreading text over the children of a
 * LinearLayout. image writes a patterned picture and returns its path. size reads back only the
 * encoded dimensions, so the resize and compression checks compare sizes rather than pixels.
 */
package com.bratania.dinnertable.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratania.dinnertable.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolImageTest {

    /**
     * Fills a w×h picture with a colour gradient, encodes it at full quality and returns its path.
     * The file name given here becomes the name resizeImage uses for its output.
     */
    private static String image(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, Color.rgb(x * 7, y * 13, x * y));
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 100, out);
        }
        return f.getPath();
    }

    private static int[] size(String path) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeStream only fills outWidth and outHeight and allocates no
        // pixels, so this returns {width, height} cheaply.
        o.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        return new int[] {o.outWidth, o.outHeight};
    }

    @Test
    public void resizeAndScale() throws Exception {
        String path = image("pic.jpg", 400, 200, Bitmap.CompressFormat.JPEG);
        // A 400×200 picture aimed at a 100×100 box gives factor 2. Aimed at 800×800 it already
        // fits and gives 1.
        assertEquals(2, Tool.computeImageScale(path, 100, 100));
        assertEquals(1, Tool.computeImageScale(path, 800, 800));
        // The output lands in Config.PATH_CACHE_IMAGES under the source's own name. Capping
        // 400×200 at 100 keeps the 2:1 ratio, giving 100×50.
        File out = Tool.resizeImage(path, 100);
        assertEquals(Config.PATH_CACHE_IMAGES + "pic.jpg", out.getPath());
        assertEquals("[100, 50]", Arrays.toString(size(out.getPath())));
        // A 90-degree rotation swaps the axes, so the same 100 limit yields 50×100.
        File turned = Tool.resizeImage(path, 100, 100, 90);
        assertEquals("[50, 100]", Arrays.toString(size(turned.getPath())));

        // In a 400×400 box the wider side decides the factor: 1000 to 400 is 0.4, so the height
        // 500 becomes 200.
        Bitmap wide = Tool.scaleImageExactly(Bitmap.createBitmap(1000, 500, Bitmap.Config.RGB_565), 400, 400);
        assertEquals(400, wide.getWidth());
        assertEquals(200, wide.getHeight());
        Bitmap fits = Bitmap.createBitmap(400, 100, Bitmap.Config.RGB_565);
        // A bitmap that already fits (400×100 inside 400×400) comes back as the very same object,
        // not a scaled copy.
        assertSame(fits, Tool.scaleImageExactly(fits, 400, 400));
    }

    @Test
    public void exifCodesAndCompression() throws Exception {
        String path = image("turn.jpg", 40, 30, Bitmap.CompressFormat.JPEG);
        // A freshly encoded JPEG has no orientation tag and reads as code 0.
        assertEquals(0, Tool.readRotationCode(path));
        // Each pair is an EXIF orientation value and the code readRotationCode must return for it.
        int[][] codes = {{ExifInterface.ORIENTATION_ROTATE_90, 3}, {ExifInterface.ORIENTATION_ROTATE_180, 2},
                {ExifInterface.ORIENTATION_ROTATE_270, 1}, {ExifInterface.ORIENTATION_NORMAL, 0}};
        for (int[] c : codes) {
            // The tag is saved into the file itself, so each pass of the loop reads back the value
            // it has just written.
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            assertEquals(c[1], Tool.readRotationCode(path));
        }

        String png = image("big.png", 300, 300, Bitmap.CompressFormat.PNG);
        // compressImage rewrites the file in place as a JPEG: the first two bytes become the JPEG
        // start marker 0xFFD8, and the 300×300 size is kept.
        Tool.compressImage(new File(png));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(png)) {
            in.read(head);
        }
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
        assertEquals("[300, 300]", Arrays.toString(size(png)));
        File note = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.jpg");
        // A file whose bytes do not decode as an image is left byte-for-byte unchanged.
        Files.write(note.toPath(), "not a picture".getBytes());
        Tool.compressImage(note);
        assertEquals("not a picture", new String(Files.readAllBytes(note.toPath())));
    }

    @Test
    public void nameSpreadAcrossFixedWidth() {
        LinearLayout ll = new LinearLayout(RuntimeEnvironment.getApplication());
        // The same layout is reused across calls, and the counts 3, then 6, then 4 show that each
        // call replaces the previous children rather than adding to them. With width 1000, "ab"
        // gives three children, the last showing "b". With width 1, "abcdef" gives four children,
        // the second weighted 2, and the text colour reaches the children.
        Tool.setTextToFixedWidthView(ll.getContext(), ll, "ab", Color.RED, 1000);
        assertEquals(3, ll.getChildCount());
        assertEquals("b", ((TextView) ll.getChildAt(2)).getText().toString());
        Tool.setTextToFixedWidthView(ll.getContext(), ll, "abcdef", Color.RED, 1000);
        assertEquals(6, ll.getChildCount());
        Tool.setTextToFixedWidthView(ll.getContext(), ll, "abcdef", Color.RED, 1);
        assertEquals(4, ll.getChildCount());
        assertEquals(2f, ((LinearLayout.LayoutParams) ll.getChildAt(1).getLayoutParams()).weight, 0f);
        assertEquals(Color.RED, ((TextView) ll.getChildAt(3)).getCurrentTextColor());
    }
}
