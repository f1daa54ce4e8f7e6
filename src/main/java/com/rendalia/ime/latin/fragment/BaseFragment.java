package com.rendalia.ime.latin.fragment;

import android.support.v4.app.Fragment;

/**
 * The app's fragments.
 */
public class BaseFragment extends Fragment {
}
