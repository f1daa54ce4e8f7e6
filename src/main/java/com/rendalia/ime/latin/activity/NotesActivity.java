/*
 * Edits or shows a single note. The note id and starting mode come from NotesManager's intent
 * extras. A missing note becomes a new blank one, and a missing mode means editing. In view mode
 * the button only switches to editing; in edit mode it saves non-blank text and closes the screen.
 */
package com.rendalia.ime.latin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.NotesKeyboardFragment;
import com.rendalia.ime.latin.model.KeyboardNotes;

import unnamed.NotesManager;

/**
 * Writes a new note (EDIT_STATE) or shows one (CHECK_STATE, with a button that turns to editing
 * it), as NotesManager's intents ask. Saving stores the note and closes the screen.
 */
public class NotesActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editText;
    private Button actionButton;
    private KeyboardNotes note;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        editText = (EditText) findViewById(R.id.notes_edit);
        actionButton = (Button) findViewById(R.id.notes_action);
        actionButton.setOnClickListener(this);
        // Without the id extra the lookup uses 0. When it finds no note, a fresh note is made and
        // the field stays empty.
        note = NotesManager.getInstance().getNote(getIntent().getLongExtra(NotesManager.EXTRA_NOTE_ID, 0));
        if (note == null) {
            note = new KeyboardNotes();
        } else {
            editText.setText(note.getContent());
        }
        setMode(getIntent().getIntExtra(NotesManager.EXTRA_MODE, NotesKeyboardFragment.EDIT_STATE));
    }

    private void setMode(int mode) {
        this.mode = mode;
        // Any mode other than EDIT_STATE is treated as read-only: the field is disabled and the
        // button offers editing.
        boolean edit = mode == NotesKeyboardFragment.EDIT_STATE;
        editText.setEnabled(edit);
        actionButton.setText(edit ? R.string.notes_save : R.string.notes_edit);
    }

    @Override
    public void onClick(View v) {
        // The first press in view mode only unlocks the field and saves nothing; the next press
        // saves.
        if (mode != NotesKeyboardFragment.EDIT_STATE) {
            setMode(NotesKeyboardFragment.EDIT_STATE);
            return;
        }
        String text = editText.getText().toString();
        // Text that is blank after trimming is not saved, but the screen still closes. Text that
        // is saved keeps its surrounding whitespace.
        if (!TextUtils.isEmpty(text.trim())) {
            note.setContent(text);
            NotesManager.getInstance().save(note);
        }
        finish();
    }
}
