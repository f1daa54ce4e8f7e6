/*
 * Forwards fragment callbacks to collaborators: onStart, onStop and onDestroy call a(), b() and
 * c() on the nn held in a_13, while onLowMemory and onTrimMemory reach the hx listener only after
 * one has been set through a(hx). On attach it asks nw for a fragment tied to the activity's
 * fragment manager. When that fragment is a different instance, this one adds itself to that
 * fragment's a_12 set, and onDetach takes it out again.
 */
package com.bumptech.glide.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import java.util.HashSet;

import unnamed.hx;
import unnamed.nn;
import unnamed.nw;
import unnamed.nx;

/**
 * A view-less {@link android.app.Fragment} that forwards its lifecycle callbacks to the lifecycle
 * object it holds.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RequestManagerFragment extends Fragment {

    private final nn a_13;
    private final nx a_11 = new a();
    private final HashSet<RequestManagerFragment> a_12 = new HashSet<RequestManagerFragment>();
    private RequestManagerFragment a;
    private hx a_10;

    /**
     * The framework rebuilds fragments through the public no-argument constructor, so this path
     * has to supply a fresh nn itself.
     */
    public RequestManagerFragment() {
        this(new nn());
    }

    @SuppressLint("ValidFragment")
    RequestManagerFragment(nn lifecycle) {
        this.a_13 = lifecycle;
    }

    private void a(RequestManagerFragment child) {
        a_12.add(child);
    }

    private void b(RequestManagerFragment child) {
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
        a = nw.a().a(getActivity().getFragmentManager());
        // Skips registration when nw hands back this very fragment, so a fragment never lands in
        // its own a_12 set.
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
        // The field a is null if onAttach never set it or a detach already ran; clearing it
        // afterwards means a second detach removes nothing twice.
        if (a != null) {
            a.b(this);
            a = null;
        }
    }

    @Override
    public void onLowMemory() {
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

    @Override
    public void onTrimMemory(int level) {
        if (a_10 != null) {
            a_10.a(level);
        }
    }

    class a implements nx {
        private a() {
        }
    }
}
