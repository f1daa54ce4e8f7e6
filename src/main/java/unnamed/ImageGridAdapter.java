/*
 * Gives an AdapterView one ImageView per picture, decoding each file into a small thumbnail inside
 * getView on the calling thread. Rows reuse convertView, so the root of the layout must be an
 * ImageView or the cast fails. A tap on a row hands that row's item to the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * A grid of pictures, each a thumbnail decoded from its file; a tap goes to the listener.
 */
public class ImageGridAdapter extends BaseAdapter {
    /**
     * Target size of the longer side in pixels. The sample size below divides the longer side by
     * this, so a 1024×768 photo gets inSampleSize 8 and decodes at about 128×96.
     */
    static final int THUMB_SIZE = 128;

    public interface OnImageClickListener {
        void onImageClick(ImageItem image);
    }

    private final Context context;
    private final List<ImageItem> images;
    private final int layout;
    private final OnImageClickListener listener;

    public ImageGridAdapter(Context context, List<ImageItem> images, int layout, OnImageClickListener listener) {
        this.context = context;
        this.images = images;
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        final ImageItem item = getItem(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getPath(), options);
        // max with 1 covers pictures under 128 pixels and files that fail to decode (outWidth -1
        // gives 0).
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
        options.inJustDecodeBounds = false;
        view.setImageBitmap(BitmapFactory.decodeFile(item.getPath(), options));
        // A new listener on each bind makes a recycled view report the item it now shows, not the
        // one it was first made for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(item);
                }
            }
        });
        return view;
    }
}
