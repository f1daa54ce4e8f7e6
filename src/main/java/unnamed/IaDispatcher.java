package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rendalia.ime.MainApp;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * UI helpers: the screen density, stored string lists, list rows by item and promotion links.
 */
public class IaDispatcher {
    static float density = 1f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The list stored under key (a JSON array in the app's preferences); empty when none is stored.
     * The returned list can be changed and stored back with putList.
     */
    public static List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        String json = PrefsHelper.getString(key);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                list.clear();
            }
        }
        return list;
    }

    public static void putList(String key, List<String> list) {
        PrefsHelper.putString(key, new JSONArray(list).toString());
    }

    /**
     * The holder on screen whose item has {@code id}, or null when that row is not shown.
     */
    public static RecyclerView.ViewHolder findViewHolder(RecyclerView recyclerView, BaseListAdapter adapter, String id) {
        return findViewHolder(recyclerView, adapter, id, -1);
    }

    /**
     * As above among the skin rows of one kind: 0 the app's own skins, 1 skin APKs, -1 any.
     */
    public static RecyclerView.ViewHolder findViewHolder(RecyclerView recyclerView, BaseListAdapter adapter, String id, int type) {
        if (recyclerView == null || adapter == null || id == null) {
            return null;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            int position = holder.getAdapterPosition();
            Object item = position == RecyclerView.NO_POSITION ? null : adapter.getItem(position);
            if (item instanceof SkinItem && id.equals(((SkinItem) item).getId())
                    && (type < 0 || (item instanceof SkinInfo) == (type == 1))
                    || item instanceof EmojiPackage && id.equals(((EmojiPackage) item).getId())
                    || item instanceof EmotionPackage && id.equals(((EmotionPackage) item).getId())) {
                return holder;
            }
        }
        return null;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * MainApp.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Takes a kept list out of its old parent, so that the next view of its fragment can hold it.
     */
    public static void release(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
        }
    }

    /**
     * Opens a promotion's link.
     */
    public static void dispatch(Context context, String link, String linkType) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | NullPointerException e) {
            BroadcastUtils.logException(e);
        }
    }
}
