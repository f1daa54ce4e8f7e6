package com.rendalia.ime.latin.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One note of the keyboard's notes panel: its text and when it was last saved.
 */
@Table(name = "KeyboardNotes")
public class KeyboardNotes {

    @Id(column = "id")
    long id;

    @Column(column = "content")
    String content;

    @Column(column = "time")
    long time;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
