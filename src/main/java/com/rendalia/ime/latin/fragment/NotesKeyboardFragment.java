/*
 * Keyboard panel that lists saved notes in a RecyclerView and opens NotesActivity to view a note
 * or add a new one. onCreateView inflates the layout, wires the views, reads the notes from
 * NotesManager once and hands them to the adapter through refreshNotes. While the view is attached
 * to a window, outside preview mode, a receiver applies the current skin on skin changes and calls
 * refreshNotes on note updates. refreshNotes does not read NotesManager again; it passes the notes
 * field that onCreateView fetched. The keys button sends LatinIME.CODE_BACK_TO_KEYS to
 * keyboardListener.
 */
package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.NotesActivity;
import com.rendalia.ime.latin.fragment.base.KeyboardFragment;
import com.rendalia.ime.latin.model.KeyboardNotes;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.BaseListAdapter;
import unnamed.KeyboardTheme;
import unnamed.ListDivider;
import unnamed.NotesManager;
import unnamed.SkinManager;

public class NotesKeyboardFragment extends KeyboardFragment implements View.OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger("NotesKeyboardFragment");

    /**
     * Fetched in onCreateView and may be null; the adapter is given this same list object.
     */
    private List<KeyboardNotes> notes;

    /**
     * Passed to NotesManager when the intents are built: EDIT_STATE for the add button,
     * CHECK_STATE for opening an existing note.
     */
    public static final int EDIT_STATE = 1;
    public static final int CHECK_STATE = 2;

    private View addLayout;
    private RecyclerView notesRecycler;

    private NotesKeyboardAdapter notesAdapter;

    private TextView addText;
    private ViewGroup rootView;

    /**
     * Holds its own reference to the notes list; getItemCount treats a null list as zero rows.
     */
    public class NotesKeyboardAdapter extends BaseListAdapter {

        private List<KeyboardNotes> notes;

        public NotesKeyboardAdapter(List<KeyboardNotes> notes) {
            this.notes = notes;
        }

        @Override
        public NoteViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            LOG.debug("onCreateViewHolder");
            // Inflated against the parent for layout params, but not attached, because
            // RecyclerView attaches item views itself.
            View view = LayoutInflater.from(NotesKeyboardFragment.this.context).inflate(R.layout.layout_notes_keyboard_item, parent, false);
            return new NoteViewHolder(view);
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        public void bindNote(NoteViewHolder holder, final int position) {
            LOG.debug("onBindViewHolder");
            final KeyboardNotes keyboardNotes = (KeyboardNotes) getItem(position);

            String text = keyboardNotes.getContent();
            // The stored content is passed through NotesManager's formatting before display, so
            // the row may differ from the raw text.
            text = NotesManager.getInstance().formatContent(text);

            holder.mText.setText(text);

            // If the note was written today, only its time is shown; otherwise its MM-dd date is
            // shown. kk is the 24-hour clock from 01 to 24, so 00:30 shows as "24:30".
            String date = DateFormat.format("MM-dd", keyboardNotes.getTime()).toString();
            String time = DateFormat.format("kk:mm", keyboardNotes.getTime()).toString();

            // Full yyyy-MM-dd strings are compared, so a note from the same month and day of an
            // earlier year shows its date, not its time. For example, a note saved on 03-05 a year
            // ago shows "03-05" when viewed on 03-05 today.
            String nowDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
            if (DateFormat.format("yyyy-MM-dd", keyboardNotes.getTime()).toString().equals(nowDate)) {
                holder.mTime.setText(time);
            } else {
                holder.mTime.setText(date);
            }

            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured when this row was bound, sent as a string.
                    Analytics.instance.onNoteClick("" + position);
                    Intent intent = NotesManager.getInstance().createIntentForNote(keyboardNotes.getId(), NotesKeyboardFragment.CHECK_STATE, NotesActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                    // Activity. FLAG_ACTIVITY_CLEAR_TASK, which works only together with it,
                    // clears any existing task for NotesActivity before the activity starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    NotesKeyboardFragment.this.context.startActivity(intent);
                }
            });
        }

        /**
         * Only swaps the list reference; refreshNotes calls notifyDataSetChanged afterwards so the
         * rows redraw.
         */
        public void setNotes(List<KeyboardNotes> notes) {
            this.notes = notes;
        }

        class NoteViewHolder extends BaseListAdapter.ViewHolder {
            @BindView(R.id.notes_text)
            TextView mText;
            @BindView(R.id.notes_time)
            TextView mTime;
            @BindView(R.id.notes_layout)
            View mLayout;

            /**
             * ButterKnife.bind fills mText, mTime and mLayout through the generated binding. The
             * current skin is then applied when the holder is created.
             */
            public NoteViewHolder(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);
                applyTheme(SkinManager.getInstance().getCurrentTheme());
            }

            public void applyTheme(KeyboardTheme theme) {
            }
        }

        @Override
        public int getItemCount() {
            return notes != null ? notes.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindNote((NoteViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }

    final BroadcastReceiver skinNotesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.mob.skeyboard.SKIN_CHANGED")) {
                refreshTheme(SkinManager.getInstance().getCurrentTheme());
            } else if (action.equals("com.mob.skeyboard.NOTE_UPDATE")) {
                refreshNotes();
            }
        }
    };

    /**
     * Does nothing until initViews has set notesRecycler. The first call creates the adapter and
     * attaches it; later calls hand over the list and request a full rebind.
     */
    private void refreshNotes() {
        if (notesRecycler != null) {
            if (notesAdapter == null) {
                notesAdapter = new NotesKeyboardAdapter(notes);
                notesRecycler.setAdapter(notesAdapter);
            } else {
                notesAdapter.setNotes(notes);
                notesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses a vertical LinearLayoutManager with a drawable divider between rows. Both the add area
     * and the keys button go to this fragment's onClick.
     */
    private void initViews(final ViewGroup rootView) {
        addLayout = rootView.findViewById(R.id.layout_notes_add);
        notesRecycler = (RecyclerView) rootView.findViewById(R.id.notes_container);

        addText = (TextView) rootView.findViewById(R.id.tv_add_notes);

        notesRecycler.setLayoutManager(new LinearLayoutManager(context));
        ListDivider divider = new ListDivider(context, LinearLayoutManager.VERTICAL);
        divider.setDrawableRes(R.drawable.shap_divider);
        notesRecycler.addItemDecoration(divider);

        addLayout.setOnClickListener(this);
        rootView.findViewById(R.id.btn_notes_keys).setOnClickListener(this);
    }

    @Override
    protected void applyTheme(@NonNull KeyboardTheme theme) {

    }
    @Override
    public void onClick(View v) {
        // Dispatches on view id; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.layout_notes_add:
                Analytics.instance.onNotesAdd();
                Intent intent = NotesManager.getInstance().createIntent(NotesKeyboardFragment.EDIT_STATE, NotesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                break;
            case R.id.btn_notes_keys:
                keyboardListener.onCodeInput(LatinIME.CODE_BACK_TO_KEYS, -1, -1, false);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindRootView and initViews must run before refreshNotes, which returns early while
        // notesRecycler is null.
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_notes_keyboard, container, false);
        bindRootView(rootView);
        initViews(rootView);

        // May be null; the adapter then shows no rows, and no note count is recorded.
        notes = NotesManager.getInstance().getNotes();
        if(notes != null){
            Analytics.instance.onNotesCount(""+notes.size());
        }
        refreshNotes();

        refreshTheme(SkinManager.getInstance().getCurrentTheme());
        return rootView;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        super.onViewAttachedToWindow(v);
        // In preview mode no receiver is registered, and onViewDetachedFromWindow skips
        // unregistering under the same check, so the two calls stay paired.
        if (!isPreviewMode()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mob.skeyboard.NOTE_UPDATE");
            filter.addAction("com.mob.skeyboard.SKIN_CHANGED");
            AppUtils.safeRegisterReceiver(context, skinNotesReceiver, filter);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        super.onViewDetachedFromWindow(v);
        if (!isPreviewMode()) {
            AppUtils.unregisterReceiver(context, skinNotesReceiver);
        }
    }
}
