package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.model.KeyboardNotes;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The keyboard's notes, kept in the app's database. getNotes hands out one live list, newest
 * first, that save keeps up to date; save then broadcasts NOTE_UPDATE.
 */
public class NotesManager {
    private static final Logger logger = LoggerFactory.getLogger("NotesManager");
    public static final String ACTION_NOTE_UPDATE = "com.mob.skeyboard.NOTE_UPDATE";
    public static final String EXTRA_MODE = "notes_mode";
    public static final String EXTRA_NOTE_ID = "notes_id";

    private static NotesManager instance;

    private final Context context;
    private DbUtils db;
    private List<KeyboardNotes> notes;

    private NotesManager(Context context) {
        this.context = context;
    }

    public static synchronized NotesManager getInstance() {
        if (instance == null) {
            instance = new NotesManager(MainApp.getInstance());
        }
        return instance;
    }

    private DbUtils getDb() {
        if (db == null) {
            db = DbUtils.create(context);
        }
        return db;
    }

    /**
     * The notes, newest first, read from the database on the first call.
     */
    public synchronized List<KeyboardNotes> getNotes() {
        if (notes == null) {
            notes = new ArrayList<KeyboardNotes>();
            try {
                List<KeyboardNotes> rows = getDb().findAll(Selector.from(KeyboardNotes.class).orderBy("time", true));
                notes.addAll(rows);
            } catch (Exception e) {
                logger.warn("getNotes: ", e);
            }
        }
        return notes;
    }

    public synchronized KeyboardNotes getNote(long id) {
        for (KeyboardNotes note : getNotes()) {
            if (note.getId() == id) {
                return note;
            }
        }
        return null;
    }

    /**
     * Stores the note with the time now, a new one first in the list, and broadcasts NOTE_UPDATE.
     */
    public void save(KeyboardNotes note) {
        synchronized (this) {
            List<KeyboardNotes> list = getNotes();
            note.setTime(System.currentTimeMillis());
            list.remove(note);
            if (note.getId() == 0) {
                getDb().save(note);
            } else {
                getDb().update(note);
            }
            list.add(0, note);
        }
        BroadcastUtils.sendBroadcast(context, null, null, ACTION_NOTE_UPDATE);
    }

    /**
     * The note's text on one line for the list.
     */
    public String formatContent(String content) {
        return content == null ? "" : content.replace('\n', ' ').trim();
    }

    public Intent createIntent(int mode, Class<?> activity) {
        return new Intent(context, activity).putExtra(EXTRA_MODE, mode);
    }

    public Intent createIntentForNote(long id, int mode, Class<?> activity) {
        return createIntent(mode, activity).putExtra(EXTRA_NOTE_ID, id);
    }
}
