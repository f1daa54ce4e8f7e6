package com.rendalia.ime.latin.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The app's fragments. They keep their context and activity while attached and can take the back
 * key.
 */
public class BaseFragment extends Fragment {
    protected Context context;
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Whether the fragment took the back key; it does not by default.
     */
    public boolean onBackPressed() {
        return false;
    }
}
