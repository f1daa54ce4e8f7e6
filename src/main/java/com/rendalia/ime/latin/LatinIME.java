package com.rendalia.ime.latin;

import android.inputmethodservice.InputMethodService;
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
import unnamed.TextSink;

/**
 * The input method: its input view holds the panel area and the row that opens the sticker, notes
 * and skin panels, and it handles the codes that the panels send. Emoji and stickers that
 * EmotionManager commits go through it into the editor's current input connection.
 */
public class LatinIME extends InputMethodService implements KeyboardFragment.KeyboardActionListener, View.OnClickListener, TextSink {
    private static final Logger logger = LoggerFactory.getLogger("LatinIME");

    /**
     * Sent by a panel to go back to the keys.
     */
    public static final int CODE_BACK_TO_KEYS = -25;

    /**
     * Sent by the sticker panel's first tab to open the sticker picker.
     */
    public static final int CODE_STICKER_PICKER = -33;

    private static LatinIME instance;

    private InputView inputView;
    private KeyboardFragment panel;

    public static LatinIME getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        closePanel();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        closePanel();
        inputView = (InputView) LayoutInflater.from(this).inflate(R.layout.input_view, null);
        inputView.findViewById(R.id.btn_panel_stickers).setOnClickListener(this);
        inputView.findViewById(R.id.btn_panel_notes).setOnClickListener(this);
        inputView.findViewById(R.id.btn_panel_skins).setOnClickListener(this);
        return inputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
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
        closePanel();
        panel = fragment;
        fragment.attach(this, this, false);
        inputView.showPanel(fragment.onCreateView(LayoutInflater.from(this), inputView.getPanelArea(), null));
        fragment.onResume();
        AdManager.getInstance().onKeyboardStateChanged(inputView, false);
    }

    /**
     * Drops the shown panel, if any, and shows the keys.
     */
    public void closePanel() {
        if (panel != null) {
            panel.onDestroyView();
            panel = null;
            inputView.showKeys();
            AdManager.getInstance().onKeyboardStateChanged(inputView, false);
        }
    }

    @Override
    public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
        if (code == CODE_BACK_TO_KEYS) {
            closePanel();
        } else if (code == CODE_STICKER_PICKER) {
            showPanel(new StickerPickerFragment());
        } else {
            logger.debug("onCodeInput: no keys for " + code);
        }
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
