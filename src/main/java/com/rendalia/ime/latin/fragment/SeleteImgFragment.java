/*
 * Shows a grid of the device's images so the user can pick one; a tap passes the chosen ImageItem
 * to the host activity when it is a MyStickerActivity. onViewCreated empties the list, wires the
 * grid and calls loadImages. loadImages checks external storage, shows a progress dialog and scans
 * the images on a TaskExecutor thread. The worker stores the result and posts a message to
 * ImageLoadHandler, which calls onImagesLoaded on the handler's thread to dismiss the dialog,
 * report a failed scan and bind a new adapter. handleMessage does nothing once getOwner returns
 * null.
 */
package com.rendalia.ime.latin.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MyStickerActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundTask;
import unnamed.GlideManager;
import unnamed.ImageGridAdapter;
import unnamed.ImageItem;
import unnamed.ImageScanner;
import unnamed.TaskExecutor;
import unnamed.WeakHandler;

public class SeleteImgFragment extends BaseFragment implements ImageGridAdapter.OnImageClickListener {

    /**
     * Shown by loadImages and dismissed by onImagesLoaded or onBackPressed, whichever runs first.
     */
    public ProgressDialog progressDialog;

    private GridView gridView;

    private ImageGridAdapter imageAdapter;

    private List<ImageItem> images = new ArrayList<>();

    /**
     * Written on the worker thread before the message is posted, and read in onImagesLoaded after
     * the message arrives.
     */
    private boolean scanFailed;

    private View rootView;

    private TaskExecutor executor = new TaskExecutor();
    private Handler handler = new ImageLoadHandler(this);

    private void initViews(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.id_gridView);

        View buttonView = rootView.findViewById(R.id.button_container);
        buttonView.setVisibility(View.GONE);

        GlideManager.getInstance().attachScrollListener(gridView);
    }

    private void loadImages() {
        // Without mounted external storage there is no dialog and no scan, and the grid is left
        // with no adapter.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, getString(R.string.no_external_storage), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading));

        executor.execute(new BackgroundTask<Void>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Void doInBackground() {
                // If the activity is gone or finishing, the task returns without scanning or
                // posting a message.
                if (activity == null || activity.isFinishing()) {
                    return null;
                }

                List<ImageItem> result = null;
                try {
                    result = ImageScanner.scanImages(activity);
                } catch (Exception e) {

                }

                // A failed scan leaves result null, and images keeps whatever it held before; the
                // user is told when the grid is bound. A scanned list takes the place of the one
                // the grid's adapter reads, which this thread does not change.
                scanFailed = result == null;
                if (result != null) {
                    images = result;
                }

                // handleMessage ignores msg.what, so any message sent to this handler leads to
                // onImagesLoaded.
                handler.sendEmptyMessage(272);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
            }
        }, 10);

    }

    public void onImagesLoaded() {
        // If the activity is gone or finishing, the dialog and grid are left as they are.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (scanFailed) {
            Toast.makeText(context, getString(R.string.scan_failed), Toast.LENGTH_SHORT).show();
        }

        bindAdapter();
    }

    @Override
    public void onImageClick(ImageItem imageInfo) {
        if (activity != null) {
            if (activity instanceof MyStickerActivity) {
                ((MyStickerActivity) activity).onImageSelected(imageInfo);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Closing the dialog here does not stop the scan; onImagesLoaded still runs and binds the
        // grid when the scan ends.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        return super.onBackPressed();
    }

    public void bindAdapter() {
        // A new adapter is built on each call, reading whatever list images refers to at that
        // moment.
        imageAdapter = new ImageGridAdapter(context, images, R.layout.collect_grid_item, this);
        gridView.setAdapter(imageAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the same view is kept in rootView for initViews in
        // onViewCreated.
        rootView = View.inflate(context, R.layout.scan_img_main_activity, null);
        return rootView;
    }

    static final class ImageLoadHandler extends WeakHandler<SeleteImgFragment> {

        public ImageLoadHandler(SeleteImgFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            SeleteImgFragment fragment = getOwner();
            if (fragment != null) {
                fragment.onImagesLoaded();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes image loading on GlideManager; initViews attaches a scroll listener to the grid
        // through the same manager.
        GlideManager.getInstance().resumeRequests();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Emptying the list before each scan means a failed scan binds an empty grid instead of
        // images from an earlier view.
        images.clear();

        initViews(rootView);
        loadImages();
    }

}
