/*
 * Drives LatinIME under Robolectric as a user would meet it. Each test starts the service on an
 * EditText, gives its window a token, shows it, and takes the InputView that holds the key rows
 * and the panel area. Tests then click panel buttons, touch keys or call the managers directly.
 * They poll with SkinFragmentTest.waitFor until work on other threads lands. waitForImageLoads
 * drains the image pool so that no load runs on into the next test.
 */
package com.rendalia.ime.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.rendalia.ime.latin.activity.NotesActivity;
import com.rendalia.ime.latin.fragment.MenuSkinFragment;
import com.rendalia.ime.latin.fragment.NotesKeyboardFragment;
import com.rendalia.ime.latin.model.KeyboardNotes;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.rendalia.ime.latin.fragment.SkinFragmentTest;


import server.ServerRule;
import com.google.gson.Gson;
import com.rendalia.ime.latin.activity.MainActivity;

import unnamed.AdManager;
import unnamed.BaseListAdapter;
import unnamed.BroadcastUtils;
import unnamed.DownloadManager;
import unnamed.EmojiContent;
import unnamed.EmojiPack;
import unnamed.EmotionManager;
import unnamed.EmotionPackage;
import unnamed.IaDispatcher;
import unnamed.SkinIntentHelper;
import unnamed.SkinManager;
import unnamed.NotesManager;
import unnamed.hu;

/**
 * The keyboard as a user meets it: the input method started on an editor, its window shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    @ClassRule
    public static final ServerRule server = new ServerRule();
    private EditText editor;
    private LatinIME ime;
    private InputView inputView;

    @Before
    public void startOnEditor() throws Exception {
        // AdSdkManager allows one init per class loader: drop the one an earlier test left
        if (AdManager.getInstance() == null) {
            SkinFragmentTest.dropAdSdkManager();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        EditorInfo info = new EditorInfo();
        // startInput gets the connection the EditText creates with the same EditorInfo, so the IME
        // reads and writes that editor.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        // the window token that the system would hand over
        Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        // Reflection is needed because setToken is not public.
        setToken.setAccessible(true);
        setToken.invoke(ime.getWindow(), new Binder());
        ime.showWindow(true);
        idle();
        // The InputView is found as the parent of panel_row, so these tests depend on panel_row
        // sitting directly inside it.
        inputView = (InputView) ime.getWindow().getWindow().getDecorView().findViewById(R.id.panel_row).getParent();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Measures and lays out the list at 1400x600 before searching, because a RecyclerView creates
     * row views only during layout; without this, a row added by an async load would not be found.
     */
    private View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1400, 600);
        return SkinFragmentTest.rowNamed(list, name);
    }

    private boolean shows(RecyclerView list, String name, int id) {
        return row(list, name).findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void skinPanelListsDownloadsAndAppliesASkinThenGoesBackToTheKeys() throws Exception {
        inputView.findViewById(R.id.btn_panel_skins).performClick();
        final RecyclerView list = (RecyclerView) inputView.findViewById(R.id.recycleview_skin);
        // Forest appearing means the list has loaded; Night is then expected to offer a download
        // button.
        SkinFragmentTest.waitFor(() -> row(list, "Forest") != null);
        assertTrue(shows(list, "Night", R.id.recommend_skin_down_btn));

        row(list, "Night").findViewById(R.id.recommend_skin_down_btn).performClick();
        // Each step waits for the row to switch buttons: after a download, the use button appears
        // once the file is in, and after use, the in-use marker appears once the skin is applied.
        SkinFragmentTest.waitFor(() -> shows(list, "Night", R.id.recommend_skin_use_btn));
        row(list, "Night").findViewById(R.id.recommend_skin_use_btn).performClick();
        SkinFragmentTest.waitFor(() -> shows(list, "Night", R.id.recommend_skin_in_use));
        assertEquals("night", SkinManager.getInstance().getCurrentSkinId());

        inputView.findViewById(R.id.btn_skin_arrow).performClick();
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.panel_row).getVisibility());
        assertEquals(0, inputView.getPanelArea().getChildCount());
        // Going back to the keys must also unregister the skin panel's receivers;
        // receiverRegistered matches them by MenuSkinFragment's inner-class names.
        assertFalse(receiverRegistered(MenuSkinFragment.class));
    }

    @Test
    public void aSkinPanelRowReboundFromAnInstallableSkinToALocalOneDropsInstall() throws Exception {
        inputView.findViewById(R.id.btn_panel_skins).performClick();
        final RecyclerView list = (RecyclerView) inputView.findViewById(R.id.recycleview_skin);
        // Waiting for the forest state as well as the row means the skin's state is recorded
        // before the APK shows up.
        SkinFragmentTest.waitFor(() -> row(list, "Forest") != null && SkinManager.getInstance().getSkinStates().containsKey("forest"));
        // the Forest skin's APK comes in after the panel looked at it
        PackageInfo apk = new PackageInfo();
        apk.packageName = "com.rendalia.skin.forest";
        shadowOf(ime.getPackageManager()).installPackage(apk);
        // Rebinding after the install makes the Forest row offer install.
        list.getAdapter().notifyDataSetChanged();
        RecyclerView.ViewHolder forest = list.getChildViewHolder(row(list, "Forest"));
        assertEquals(View.VISIBLE, forest.itemView.findViewById(R.id.recommend_skin_install).getVisibility());

        // Binds the Forest holder to Night's position, as a recycled row would be. Install must
        // then be hidden, because Night is a skin that needs no install.
        list.getAdapter().onBindViewHolder(forest, list.getChildViewHolder(row(list, "Night")).getAdapterPosition());
        assertEquals(View.GONE, forest.itemView.findViewById(R.id.recommend_skin_install).getVisibility());
        // Image loads started by these binds are drained so they do not run into the next test.
        waitForImageLoads();
    }

    private View stickerRow(RecyclerView list, String id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1400, 600);
        // Finds the row by sticker id through IaDispatcher.findViewHolder, after the same 1400x600
        // layout that row uses.
        return IaDispatcher.findViewHolder(list, (BaseListAdapter) list.getAdapter(), id).itemView;
    }

    @Test
    public void stickerPanelDownloadsPausesAndResumesAPackAndOpensTheManager() throws Exception {
        EmotionManager.getInstance().syncEmotionPackages(true);
        inputView.findViewById(R.id.btn_panel_stickers).performClick();
        idle();
        final RecyclerView list = (RecyclerView) inputView.findViewById(R.id.xh);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, stickerRow(list, "1002").findViewById(R.id.or).getVisibility());

        // progress as the download reports it, then a pause and a resume by the progress control
        EmotionPackage pack = EmotionManager.getInstance().getEmotionById("1002");
        BroadcastUtils.sendBroadcast(ime, null, SkinIntentHelper.build(null, pack), EmotionManager.ACTION_EMOTION_DOWNLOAD_START);
        // 3660 of 7321 bytes is 49.99 percent, and the row shows 49%, so the percentage is
        // truncated, not rounded.
        BroadcastUtils.sendBroadcast(ime, null, SkinIntentHelper.build(null, pack, 3660, (Object) 7321L), EmotionManager.ACTION_EMOTION_DOWNLOAD_PROGRESS);
        idle();
        View row = stickerRow(list, "1002");
        assertEquals("49%", ((TextView) row.findViewById(R.id.oo)).getText().toString());
        // The first click pauses, leaving download status 1. The second resumes, and the test then
        // waits for the pack to finish.
        row.findViewById(R.id.om).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.op).getVisibility());
        assertEquals(1, EmotionManager.getInstance().getDownloadStatus("1002").getStatus());
        row.findViewById(R.id.om).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.oo).getVisibility());
        SkinFragmentTest.waitFor(() -> stickerRow(list, "1002").findViewById(R.id.ov).getVisibility() == View.VISIBLE);
        assertTrue(EmotionManager.getInstance().getEmotionById("1002").isDownloaded());

        // Clicking xa must start MainActivity with EXTRA_TAB 1. getIntExtra's default of 0 makes a
        // missing extra fail the assert.
        inputView.findViewById(R.id.xa).performClick();
        Intent manage = nextStarted();
        assertEquals(MainActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(1, manage.getIntExtra(MainActivity.EXTRA_TAB, 0));
    }

    /** Waits until the image loader has no load left, and hands the loaded images over. */
    private static void waitForImageLoads() throws Exception {
        // Reads hu's private executor field by reflection. No active thread and an empty queue
        // together mean no task is running or waiting. The idle that follows runs the results they
        // posted.
        Field executor = hu.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor loads = (ThreadPoolExecutor) executor.get(hu.a(RuntimeEnvironment.getApplication()));
        SkinFragmentTest.waitFor(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        idle();
    }

    @Test
    public void aStickerRowKeepsItsOwnImageWhenTheLoadForItsPreviousStickerEndsLate() throws Exception {
        EmotionManager.getInstance().syncEmotionPackages(true);
        inputView.findViewById(R.id.btn_panel_stickers).performClick();
        idle();
        RecyclerView list = (RecyclerView) inputView.findViewById(R.id.xh);
        RecyclerView.ViewHolder dog = list.getChildViewHolder(stickerRow(list, "1002"));
        int cat = list.getChildViewHolder(stickerRow(list, "1001")).getAdapterPosition();
        waitForImageLoads();
        // memory is low: only the dog's image is loaded again before the row is rebound
        RuntimeEnvironment.getApplication().onLowMemory();
        list.getAdapter().onBindViewHolder(dog, dog.getAdapterPosition());
        waitForImageLoads();

        // Rebinding the dog holder to the cat position and straight back starts a load for each.
        // The cat load may end after the dog's, and the tag check shows the row still holds the
        // dog's image URL.
        list.getAdapter().onBindViewHolder(dog, cat);
        list.getAdapter().onBindViewHolder(dog, dog.getAdapterPosition());
        waitForImageLoads();
        String dogImage = EmotionManager.getInstance().getEmotionById("1002").getDescImgUrl();
        assertEquals(dogImage, dog.itemView.findViewById(R.id.ok).getTag());
    }

    @Test
    public void theStickerPanelShowsTheBytesOfADownloadThatRuns() throws Exception {
        final CountDownLatch end = new CountDownLatch(1);
        // A second loopback server, separate from the class rule, so the download can be held
        // partway through.
        HttpServer half = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // half the pack, then the connection breaks once the test is done
        half.createContext("/", ex -> {
            // Length 0 means chunked encoding, so the client reads bytes without knowing where the
            // stream ends.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[3660]);
            ex.getResponseBody().flush();
            try {
                // Holds the connection open for up to 20 seconds, so the download stays running at
                // 3660 bytes while the panel is checked.
                end.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            throw new IOException("cut");
        });
        half.start();
        String key = EmotionManager.getEmotionKey("1002");
        try {
            EmotionManager.getInstance().syncEmotionPackages(true);
            DownloadManager.getInstance().enqueue(key, EmotionManager.DOWNLOAD_TYPE_EMOTION, new File(ime.getCacheDir(), "1002").getPath(),
                    "http://" + half.getAddress().getHostString() + ":" + half.getAddress().getPort() + "/1002.zip",
                    EmotionManager.getInstance().getEmotionById("1002"));
            // The reported progress must equal the 3660 bytes sent. The panel opens only after
            // that, so its 49% must come from the running download and not from a broadcast.
            SkinFragmentTest.waitFor(() -> DownloadManager.getInstance().getProgress(key) == 3660);
            inputView.findViewById(R.id.btn_panel_stickers).performClick();
            idle();
            RecyclerView list = (RecyclerView) inputView.findViewById(R.id.xh);
            assertEquals("49%", ((TextView) stickerRow(list, "1002").findViewById(R.id.oo)).getText().toString());
            waitForImageLoads();
        } finally {
            // countDown releases the handler so the connection breaks. Waiting for the download to
            // stop keeps it from running into the next test, and stop(0) closes the server without
            // delay.
            end.countDown();
            SkinFragmentTest.waitFor(() -> !DownloadManager.getInstance().isRunning(key));
            half.stop(0);
        }
    }

    /** A touch on the middle of the key with this code. */
    private void tap(int code) {
        // Finds the key by its first code and sends a down and an up at its centre, 50 ms apart. A
        // code with no key does nothing.
        for (Keyboard.Key key : inputView.getKeys().getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                long now = SystemClock.uptimeMillis();
                float x = key.x + key.width / 2f;
                float y = key.y + key.height / 2f;
                inputView.getKeys().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                inputView.getKeys().onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
    }

    @Test
    public void theKeysTypeIntoTheEditor() {
        // Shift makes only the next letter upper case: h becomes H and i stays i. Delete then
        // removes the i, and Enter adds a newline, which leaves H followed by a newline.
        tap(Keyboard.KEYCODE_SHIFT);
        tap('h');
        tap('i');
        assertEquals("Hi", editor.getText().toString());
        tap(Keyboard.KEYCODE_DELETE);
        tap('\n');
        assertEquals("H\n", editor.getText().toString());
    }

    @Test
    public void theKeyboardTakesEachSkinAndThePhotoSkinsPicture() throws Exception {
        // Waits until forest is known, as skins arrive asynchronously. The photo path is relative
        // to the directory the tests run in.
        SkinFragmentTest.waitFor(() -> SkinManager.getInstance().findSkin("forest") != null);
        for (String id : new String[] {"ocean", "forest"}) {
            SkinManager.getInstance().applySkin(SkinManager.getInstance().findSkin(id));
            idle();
            // The ColorDrawable cast also asserts that a colour skin sets a plain colour
            // background.
            assertEquals(SkinManager.getInstance().getCurrentTheme().color, ((ColorDrawable) inputView.getBackground()).getColor());
        }
        String photo = "stubs/server/data/files/skins/ocean.png";
        SkinManager.getInstance().applyCustomSkin(photo, Color.WHITE);
        idle();
        // A BitmapDrawable background as wide as the file's image shows that the photo replaced
        // the colour.
        assertEquals(BitmapFactory.decodeFile(photo).getWidth(), ((BitmapDrawable) inputView.getBackground()).getBitmap().getWidth());
    }

    /**
     * Receivers registered by inner or anonymous classes of the panel have names that start with
     * the panel's name and $, and the match relies on that.
     */
    private boolean receiverRegistered(Class<?> panel) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getName().startsWith(panel.getName() + "$")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theNotesPanelGoesBackToTheKeysAndStopsListening() {
        inputView.findViewById(R.id.btn_panel_notes).performClick();
        idle();
        assertEquals(View.GONE, inputView.getKeys().getVisibility());
        assertTrue(receiverRegistered(NotesKeyboardFragment.class));

        inputView.findViewById(R.id.btn_notes_keys).performClick();
        assertEquals(View.VISIBLE, inputView.getKeys().getVisibility());
        assertEquals(0, inputView.getPanelArea().getChildCount());
        // The receiver must go once the panel is removed, not merely hidden, so it does not
        // outlive the panel it serves.
        assertFalse(receiverRegistered(NotesKeyboardFragment.class));
    }

    @Test
    public void aCommittedEmojiReachesTheEditor() {
        // Each committed content ends with a newline in the editor, whatever its type, as the
        // expected text shows.
        EmojiContent smile = new Gson().fromJson("{\"text\": \"\ud83d\ude00\", \"type\": 1}", EmojiContent.class);
        EmotionManager.getInstance().commitEmoji(LatinIME.getInstance(), LatinIME.getInstance(), smile);
        EmojiContent line = new Gson().fromJson("{\"text\": \"good night\", \"type\": 2}", EmojiContent.class);
        EmotionManager.getInstance().commitEmoji(LatinIME.getInstance(), LatinIME.getInstance(), line);
        assertEquals("\ud83d\ude00\ngood night\n", editor.getText().toString());
    }

    /** The sticker panel's first tab sends -33; its panel is not opened, as its icon loads would outlive the test. */
    private View openPicker() {
        // The picker replaces the panel area's content, so its view is taken as child 0.
        ime.onCodeInput(LatinIME.CODE_STICKER_PICKER, -1, -1, false);
        return inputView.getPanelArea().getChildAt(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPackDownloadedFromTheServerShowsInThePickerAndItsStickerReachesTheEditor() throws Exception {
        EmotionManager em = EmotionManager.getInstance();
        em.syncEmotionPackages(true);
        em.downloadEmotionById("1003");
        // Waits until the downloaded pack is available, so its files exist under getEmopkgDir.
        SkinFragmentTest.waitFor(() -> em.getEmojiPackage("1003") != null);

        File sticker = new File(em.getEmopkgDir(), "1003/1003_2.png");
        // Sticker views carry their file path as a tag, so findViewWithTag reaches the view for
        // 1003_2.png.
        openPicker().findViewWithTag(sticker.getPath()).performClick();
        // The share intent is started asynchronously, so peek waits without taking it and
        // nextStarted then takes it. video/mp4 shows that the PNG sticker was sent as a video.
        SkinFragmentTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/mp4", sent.getType());
    }

    @Test
    public void anEmojiPackMessageTappedInThePickerGoesOnItsOwnLineAndShowsInTheRecentRow() {
        editor.setText("hi");
        editor.setSelection(2);
        String message = EmojiPack.getMessages(EmojiPack.EmojiCategory.LEISURE).get(0);
        View picker = openPicker();
        // With the cursor after hi, the message lands on its own line, with a newline before it
        // and one after.
        picker.findViewWithTag(message).performClick();
        assertEquals("hi\n" + message + "\n", editor.getText().toString());
        assertTrue(picker.findViewById(R.id.picker_recent).findViewWithTag(message) != null);

        picker.findViewById(R.id.picker_keys).performClick();
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.panel_row).getVisibility());
    }

    @Test
    public void notesPanelAddsSavesListsAndOpensANote() {
        inputView.findViewById(R.id.btn_panel_notes).performClick();
        idle();
        RecyclerView list = (RecyclerView) inputView.findViewById(R.id.notes_container);
        // The list starts empty, so the one row after saving is the new note.
        assertEquals(0, list.getAdapter().getItemCount());

        inputView.findViewById(R.id.layout_notes_add).performClick();
        Intent add = nextStarted();
        assertEquals(NotesActivity.class.getName(), add.getComponent().getClassName());
        NotesActivity edit = Robolectric.buildActivity(NotesActivity.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.notes_edit)).setText("buy milk\nand bread");
        edit.findViewById(R.id.notes_action).performClick();
        assertTrue(edit.isFinishing());
        idle();

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 600);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        KeyboardNotes saved = NotesManager.getInstance().getNotes().get(0);
        // The row shows the note with its line break replaced by a space, and the time as kk:mm,
        // the 24-hour format whose hours run from 1 to 24.
        assertEquals("buy milk and bread", ((TextView) row.findViewById(R.id.notes_text)).getText().toString());
        assertEquals(DateFormat.format("kk:mm", saved.getTime()).toString(), ((TextView) row.findViewById(R.id.notes_time)).getText().toString());

        row.findViewById(R.id.notes_layout).performClick();
        Intent open = nextStarted();
        // Opening a saved note asks NotesActivity for CHECK_STATE, in which the text is shown but
        // the field is disabled.
        assertEquals(NotesKeyboardFragment.CHECK_STATE, open.getIntExtra(NotesManager.EXTRA_MODE, 0));
        NotesActivity check = Robolectric.buildActivity(NotesActivity.class, open).setup().get();
        EditText text = (EditText) check.findViewById(R.id.notes_edit);
        assertEquals("buy milk\nand bread", text.getText().toString());
        assertFalse(text.isEnabled());
    }
}
