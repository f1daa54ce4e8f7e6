/*
 * Generated view binding for the notes list row holder. The constructor fills its three view
 * fields by id from the row view; each lookup is a required one, so an id missing from the layout
 * fails at bind time. unbind clears the fields and the target reference.
 */
package com.rendalia.ime.latin.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rendalia.ime.latin.R;

public class NotesKeyboardFragment$NotesKeyboardAdapter$NoteViewHolder_ViewBinding<T extends NotesKeyboardFragment.NotesKeyboardAdapter.NoteViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NotesKeyboardFragment$NotesKeyboardAdapter$NoteViewHolder_ViewBinding(T target,
      View source) {
    this.target = target;

    target.mText = Utils.findRequiredViewAsType(source, R.id.notes_text, "field 'mText'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.notes_time, "field 'mTime'", TextView.class);
    target.mLayout = Utils.findRequiredView(source, R.id.notes_layout, "field 'mLayout'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // After the first unbind the target is null, so any further calls return at once.
    if (target == null) {
      return;
    }
    target.mText = null;
    target.mTime = null;
    target.mLayout = null;
    this.target = null;
  }
}
