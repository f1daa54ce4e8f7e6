/*
 * Base adapter for AdapterView grids that recycles cell views. A new cell is inflated from the
 * item layout, the subclass makes its holder, and the holder is kept in the view's tag. A reused
 * cell takes its holder back from the tag. Every getView call ends with onBindHolder for the item
 * at that position. setEmotions replaces the whole list, with null meaning empty.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that inflates one item layout per cell, keeps the cell's holder in its tag and
 * binds each item through it.
 */
public abstract class BaseGridAdapter<T, VH> extends BaseAdapter {
    private final Context context;
    private final int itemLayout;
    private List<T> items;

    protected BaseGridAdapter(Context context, List<T> items, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
        // A null list becomes an empty one, so getCount() and getItem() need no null check.
        this.items = items != null ? items : new ArrayList<T>();
    }

    public abstract VH onCreateHolder(View view);

    public abstract void onBindHolder(VH holder, T item);

    public void setEmotions(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
        // Tells the AdapterView to ask for every visible cell again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow positions and not items after setEmotions.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VH holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            holder = onCreateHolder(view);
            view.setTag(holder);
        } else {
            // Relies on every convertView having been made by this adapter, so its tag holds a VH;
            // the cast is unchecked.
            holder = (VH) view.getTag();
        }
        onBindHolder(holder, getItem(position));
        return view;
    }
}
