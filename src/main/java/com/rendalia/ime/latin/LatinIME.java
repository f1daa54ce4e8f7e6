package com.rendalia.ime.latin;

import android.inputmethodservice.InputMethodService;

/**
 * The keyboard's input method service.
 */
public class LatinIME extends InputMethodService {
    private static LatinIME instance;

    /**
     * The running service, or null when none runs.
     */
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
        instance = null;
        super.onDestroy();
    }
}
