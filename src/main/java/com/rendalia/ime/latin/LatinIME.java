/*
 * Runs the keyboard as an input method service. It inflates InputView, wires the panel-row buttons
 * and the letter keys back to itself, and routes key codes into the current input connection. It
 * shows one KeyboardFragment panel at a time in place of the keys, and repaints the view and the
 * open panel whenever SkinManager broadcasts a skin change. A static instance lets panels and
 * EmotionManager reach the running service, and AdManager hears of each show, hide and panel
 * change.
 */
package com.rendalia.ime.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.rendalia.ime.keyboard.emoji.image.ImageAddKeyboardFragment;
import com.rendalia.ime.keyboard.emoji.image.StickerPickerFragment;
import com.rendalia.ime.latin.fragment.MenuSkinFragment;
import com.rendalia.ime.latin.fragment.NotesKeyboardFragment;
import com.rendalia.ime.latin.fragment.base.KeyboardFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.KeyboardTheme;
import unnamed.SkinManager;
import unnamed.TextSink;

/**
 * The input method: its input view holds the panel area, the row that opens the sticker, notes
 * and skin panels, and the letter keys; it types the keys into the editor, handles the codes that
 * the panels send, and paints the keyboard after the current skin. Emoji and stickers that
 * EmotionManager commits go through it into the editor's current input connection.
 */
public class LatinIME extends InputMethodService implements KeyboardFragment.KeyboardActionListener,
        KeyboardView.OnKeyboardActionListener, View.OnClickListener, TextSink {
    private static final Logger logger = LoggerFactory.getLogger("LatinIME");

    /**
     * Sent by a panel to go back to the keys.
     */
    public static final int CODE_BACK_TO_KEYS = -25;

    /**
     * Sent by the sticker panel's first tab to open the sticker picker.
     */
    public static final int CODE_STICKER_PICKER = -33;

    /**
     * Set in onCreate and cleared in onDestroy; it is null while no service is running, so callers
     * of getInstance must handle null.
     */
    private static LatinIME instance;

    private InputView inputView;
    private KeyboardFragment panel;

    private final BroadcastReceiver skinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skin broadcasts can arrive before any input view exists, which is why applyTheme
            // checks for null.
            applyTheme();
        }
    };

    public static LatinIME getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered here and unregistered in onDestroy, so skin changes are heard
        // for the whole life of the service.
        instance = this;
        AppUtils.safeRegisterReceiver(this, skinReceiver, new IntentFilter(SkinManager.ACTION_SKIN_CHANGED));
    }

    @Override
    public void onDestroy() {
        closePanel();
        AppUtils.unregisterReceiver(this, skinReceiver);
        // The instance is cleared only if it is still this one, so a newer service that already
        // replaced it is left alone.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // A panel still attached to the old input view is dropped before the view is inflated
        // again, so panel never points into a discarded view.
        closePanel();
        inputView = (InputView) LayoutInflater.from(this).inflate(R.layout.input_view, null);
        inputView.findViewById(R.id.btn_panel_stickers).setOnClickListener(this);
        inputView.findViewById(R.id.btn_panel_notes).setOnClickListener(this);
        inputView.findViewById(R.id.btn_panel_skins).setOnClickListener(this);
        inputView.getKeys().setOnKeyboardActionListener(this);
        return inputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // The theme is applied on each start, so a skin changed while the keyboard was hidden
        // shows as soon as input begins.
        applyTheme();
        AdManager.getInstance().onKeyboardShown(inputView);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        AdManager.getInstance().onKeyboardHidden();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        AdManager.getInstance().onKeyboardVisibilityChanged(inputView, true);
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        AdManager.getInstance().onKeyboardVisibilityChanged(inputView, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_panel_stickers) {
            showPanel(new ImageAddKeyboardFragment());
        } else if (id == R.id.btn_panel_notes) {
            showPanel(new NotesKeyboardFragment());
        } else if (id == R.id.btn_panel_skins) {
            showPanel(new MenuSkinFragment());
        }
    }

    /**
     * Shows the panel in the input view in place of the keys.
     */
    public void showPanel(KeyboardFragment fragment) {
        // Only one panel can be open at a time: the old one is torn down before the new one is
        // attached.
        closePanel();
        panel = fragment;
        fragment.attach(this, this, false);
        // The panel area is passed as the container so the fragment's layout parameters fit it.
        // onResume comes only after the view is shown.
        inputView.showPanel(fragment.onCreateView(LayoutInflater.from(this), inputView.getPanelArea(), null));
        fragment.onResume();
        AdManager.getInstance().onKeyboardStateChanged(inputView, false);
    }

    /**
     * Drops the shown panel, if any, and shows the keys.
     */
    public void closePanel() {
        if (panel != null) {
            // the panel's view leaves the window first, so that the panel hears of it
            inputView.showKeys();
            panel.onDestroyView();
            panel = null;
            AdManager.getInstance().onKeyboardStateChanged(inputView, false);
        }
    }

    /**
     * Paints the input view and the open panel after the current skin.
     */
    private void applyTheme() {
        KeyboardTheme theme = SkinManager.getInstance().getCurrentTheme();
        // Both checks allow this to run before onCreateInputView or while no panel is open.
        if (inputView != null) {
            inputView.applyTheme(theme);
        }
        if (panel != null) {
            panel.refreshTheme(theme);
        }
    }

    @Override
    public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
        KeysView keys = inputView.getKeys();
        InputConnection ic = getCurrentInputConnection();
        // The back-to-keys, sticker-picker and shift codes are checked before the input
        // connection, so they work even when no editor is connected.
        if (code == CODE_BACK_TO_KEYS) {
            closePanel();
        } else if (code == CODE_STICKER_PICKER) {
            showPanel(new StickerPickerFragment());
        } else if (code == Keyboard.KEYCODE_SHIFT) {
            keys.setShifted(!keys.isShifted());
        } else if (ic == null) {
            logger.debug("onCodeInput: no editor for " + code);
        } else if (code == Keyboard.KEYCODE_DELETE) {
            ic.deleteSurroundingText(1, 0);
        } else if (code == '\n') {
            EditorInfo info = getCurrentInputEditorInfo();
            // The editor's action, such as Search or Send, runs unless the editor sets the
            // no-enter-action flag or has no action. Otherwise a newline is inserted, so a
            // multi-line field gets a line break.
            int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
            if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                    && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
                ic.performEditorAction(action);
            } else {
                ic.commitText("\n", 1);
            }
        } else if (code > 0) {
            // Any positive code is taken as a character. Shift applies to one character only and
            // is released after it; for example, 'a' pressed while shifted commits "A" and
            // unshifts.
            String text = String.valueOf((char) code);
            if (keys.isShifted()) {
                text = text.toUpperCase();
                keys.setShifted(false);
            }
            ic.commitText(text, 1);
        } else {
            logger.debug("onCodeInput: no keys for " + code);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // The platform KeyboardView gives no touch coordinates, so -1 fills them in.
        onCodeInput(primaryCode, -1, -1, false);
    }

    @Override
    public void onText(CharSequence text) {
        commitText(text.toString());
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Puts the text into the focused editor, when there is one.
     */
    @Override
    public void commitText(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
    }
}
