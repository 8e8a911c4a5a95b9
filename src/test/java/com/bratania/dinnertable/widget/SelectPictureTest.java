/*
 * Drives the page's selectPicture call from start to finish. A JavaScript prompt reaches UIPlugin,
 * whose popup offers album, camera or cancel. The album path walks through PhotoListActivity,
 * ShowPhotoImageActivity and PreViewPhotoImageActivity, and the chosen picture is uploaded to a
 * local ShopServer reached through the http proxy properties. The outcome returns to the page as a
 * cordova.callbackFromNative script. Activities are started by hand from the intents their parent
 * queued, and results flow back through back in reverse order.
 */
package com.bratania.dinnertable.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.webkit.*;
import android.widget.*;

import com.bratania.dinnertable.*;
import com.bratania.dinnertable.activity.MainActivity;
import com.bratania.dinnertable.util.IntentObjectPool;
import com.bratania.dinnertable.widget.selectphoto.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SelectPictureTest {
    /**
     * This field is static because Robolectric, not the test, creates Media, so query can only
     * reach it through a static. Any test that opens the album list must set it first.
     */
    static MatrixCursor rows;
    ShopServer shop;
    /**
     * Every activity built by start, destroyed in tearDown.
     */
    List<ActivityController<?>> made = new ArrayList<>();
    MainActivity main;
    WebView web;
    /**
     * Numbers the callback ids. select increments it and answer reads it, so answer always matches
     * the most recent select.
     */
    int calls;

    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns the same cursor for every query, whatever the projection, selection or sort, so
         * its columns must be the ones the album code reads.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Whatever the method, this wraps the argument as a file Uri under EXTRA_STREAM.
         */
        public Bundle call(String m, String a, Bundle e) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(a)));
            return b;
        }
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the server take a free port. That port then becomes the JDK's http proxy, so
        // plain-http requests from HttpURLConnection reach this server whatever host they name.
        shop = new ShopServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + shop.getPort());
        // Registered before MainActivity starts so that any MediaStore query lands in Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        main = start(MainActivity.class, new Intent());
        web = main.findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : made) c.destroy();
        // The proxy settings are cleared so later tests do not send requests to the stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        shop.stop();
    }

    <T extends Activity> T start(Class<T> c, Intent i) {
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        made.add(ac);
        return ac.get();
    }

    <T extends Activity> T open(Activity from, Class<T> c) {
        // peek leaves the intent queued, so back can later take it and learn its request code.
        // This line only checks which activity was requested.
        Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    void back(Activity child, Activity from) {
        // The child must already be finishing. Its result code and intent are delivered to the
        // parent under the request code the parent used.
        assertTrue(child.isFinishing());
        shadowOf(from).callOnActivityResult(shadowOf(from).getNextStartedActivityForResult().requestCode,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    PopupWindow select() {
        ShadowWebView s = shadowOf(web);
        // A Cordova "gap:" bridge prompt whose arguments carry eumId 7 and whose callback id is
        // "UIPlugin" plus the counter.
        s.getWebChromeClient().onJsPrompt(web, "", "[{\"eumId\":\"7\"}]",
                "gap:[\"UIPlugin\",\"selectPicture\",\"UIPlugin" + ++calls + "\"]", new JsPromptResult(r -> {}));
        idle();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p;
    }

    void click(PopupWindow p, int id) {
        p.getContentView().findViewById(id).performClick();
        // Whichever option is clicked, the popup must close.
        assertFalse(p.isShowing());
    }

    String answer(String message) {
        // The exact script evaluated when the plugin answers success with this JSON message. It
        // uses the current counter, so call it after select.
        return "cordova.callbackFromNative(\"UIPlugin" + calls + "\",true,1," + message + ",false);";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Allows up to 10 seconds and runs the main looper between checks, because loading and
        // uploading finish off the main thread and post back. The assertion fails the test once
        // time runs out.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void albumPictureUploadsAndAnswersPage() throws Exception {
        File pic = new File(main.getCacheDir(), "a.jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40×30 red JPEG. Its width of 40 later proves the grid decoded this very file.
        b.eraseColor(0xFFCC2222);
        try (OutputStream o = new FileOutputStream(pic)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Camera holds the real file and a missing one, and Trip holds one. The list shows 2
        // albums and the first shows "2", so the missing file is still counted.
        rows = new MatrixCursor(new String[]{"_data", "bucket_display_name"});
        rows.addRow(new Object[]{pic.getPath(), "Camera"});
        rows.addRow(new Object[]{"/gone.jpg", "Camera"});
        rows.addRow(new Object[]{"/old.jpg", "Trip"});
        click(select(), R.id.selectPicture);

        PhotoListActivity albums = open(main, PhotoListActivity.class);
        ListView list = albums.findViewById(R.id.photo_list);
        // Idling lets the adapters lay out their rows before getChildAt reads them.
        idle();
        assertEquals(2, list.getCount());
        TextView num = list.getChildAt(0).findViewById(R.id.album_num);
        assertEquals("2", num.getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);

        ShowPhotoImageActivity show = open(albums, ShowPhotoImageActivity.class);
        GridView grid = show.findViewById(R.id.child_grid);
        idle();
        ImageView cell = grid.getChildAt(0).findViewById(R.id.child_image);
        // The thumbnail arrives asynchronously, and a 40-wide bitmap shows the real file was
        // decoded.
        await(() -> cell.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 40);
        cell.performClick();
        grid.getChildAt(1).findViewById(R.id.child_image).performClick();
        // Picking a second picture after the first raises the max-pictures toast, so one picture
        // is the limit on this path.
        assertEquals(show.getString(R.string.has_added_max_pics), ShadowToast.getTextOfLatestToast());
        show.findViewById(R.id.show_btu).performClick();

        PreViewPhotoImageActivity preview = open(show, PreViewPhotoImageActivity.class);
        preview.findViewById(R.id.preview_btu).performClick();
        // Results return in reverse order (preview, then show, then albums, then main), each using
        // the request code its parent queued.
        back(preview, show);
        back(show, albums);
        back(albums, main);

        // The page gets an empty-string success. The server saw eumId 7 and received exactly the
        // bytes of the copy named a.jpg in the image cache, which begins with the JPEG marker byte
        // 0xFF.
        await(() -> answer("\"\"").equals(shadowOf(web).getLastEvaluatedJavascript()));
        assertEquals("7", shop.eumId);
        assertArrayEquals(Files.readAllBytes(new File(Config.PATH_CACHE_IMAGES, "a.jpg").toPath()), shop.picture);
        assertEquals((byte) 0xFF, shop.picture[0]);
    }

    @Test
    public void cancelAnswersPageWithJsCancel() {
        // Remembered so the next check can show that cancel evaluates no new script and starts
        // nothing.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        click(select(), R.id.cancel);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertEquals(js, shadowOf(web).getLastEvaluatedJavascript());

        click(select(), R.id.takePhoto);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is asked to write into the image cache folder. Cancelling it answers the page
        // with "cancel".
        assertTrue(out.getPath().startsWith(Config.PATH_CACHE_IMAGES));
        shadowOf(main).callOnActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(answer("\"cancel\""), shadowOf(web).getLastEvaluatedJavascript());

        click(select(), R.id.selectPicture);
        PhotoListActivity albums = open(main, PhotoListActivity.class);
        // Backing out of the album list also answers "cancel".
        albums.onBackPressed();
        back(albums, main);
        idle();
        assertEquals(answer("\"cancel\""), shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void serverRefusalReachesPage() throws Exception {
        // Missing "/gone.jpg" still produces a request. The server's 400 reply, carrying eumId 7
        // but no picture, is passed on to the page as the message, escaped inside a JSON string.
        choose("/gone.jpg");
        await(() -> answer("\"{\\\"code\\\":400,\\\"msg\\\":\\\"headPortraitFile missing\\\"}\"")
                .equals(shadowOf(web).getLastEvaluatedJavascript()));
        assertNull(shop.picture);
        assertEquals("7", shop.eumId);
        // With the server stopped the request fails, and the page gets the upload_fault text
        // instead.
        shop.stop();
        choose("/gone.jpg");
        await(() -> answer("\"" + main.getString(R.string.upload_fault) + "\"")
                .equals(shadowOf(web).getLastEvaluatedJavascript()));
    }

    void choose(String path) {
        click(select(), R.id.selectPicture);
        Intent data = new Intent();
        // Skips the album screens by sending main a RESULT_OK whose path list is stored under
        // "PhotoListselectPic" through IntentObjectPool.
        IntentObjectPool.putObjectExtra(data, "PhotoListselectPic", Arrays.asList(path));
        shadowOf(main).callOnActivityResult(shadowOf(main).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, data);
    }
}
