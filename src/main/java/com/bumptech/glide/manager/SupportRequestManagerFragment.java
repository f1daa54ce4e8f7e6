/*
 * Forwards support-library fragment callbacks in the same way: onStart, onStop and onDestroy call
 * a(), b() and c() on the nn in a_13. onLowMemory calls super first and then reaches the hx
 * listener only if a(hx) has set one; there is no onTrimMemory override here. On attach it fetches
 * a fragment from nw for the activity's support fragment manager. If that is another instance,
 * this fragment joins its a_12 set until onDetach removes it.
 */
package com.bumptech.glide.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.HashSet;

import unnamed.hx;
import unnamed.nn;
import unnamed.nw;
import unnamed.nx;

/**
 * A view-less {@link android.support.v4.app.Fragment} that forwards its lifecycle callbacks to the
 * lifecycle object it holds.
 */
public class SupportRequestManagerFragment extends Fragment {

    private final nn a_13;
    private final nx a_11 = new a();
    private final HashSet<SupportRequestManagerFragment> a_12 = new HashSet<SupportRequestManagerFragment>();
    private SupportRequestManagerFragment a;
    private hx a_10;

    public SupportRequestManagerFragment() {
        this(new nn());
    }

    /**
     * Public here, unlike the framework fragment's package-private constructor, so outside code
     * can pass in its own nn.
     */
    @SuppressLint("ValidFragment")
    public SupportRequestManagerFragment(nn lifecycle) {
        this.a_13 = lifecycle;
    }

    private void a(SupportRequestManagerFragment child) {
        a_12.add(child);
    }

    private void b(SupportRequestManagerFragment child) {
        a_12.remove(child);
    }

    public hx a() {
        return a_10;
    }

    public nn a_10() {
        return a_13;
    }

    public nx a_11() {
        return a_11;
    }

    public void a(hx listener) {
        this.a_10 = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Passes the support library's fragment manager rather than the framework one, so nw is
        // queried with support fragments of the same activity.
        a = nw
                .a()
                .a(getActivity().getSupportFragmentManager());
        if (a != this) {
            a.a(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a_13.c();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Guards against detaching when onAttach never set a; nulling it keeps a repeated detach
        // from reaching the parent again.
        if (a != null) {
            a.b(this);
            a = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (a_10 != null) {
            a_10.a_10();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        a_13.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        a_13.b();
    }

    class a implements nx {
        private a() {
        }
    }
}
