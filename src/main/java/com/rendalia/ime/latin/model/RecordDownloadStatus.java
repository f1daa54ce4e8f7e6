/*
 * An xUtils database row, keyed by a string id, that records one download's URL, checksum, total
 * length, status and percent; only the status and percent have getters.
 */
package com.rendalia.ime.latin.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.rendalia.util.FieldUnobfuscatable;

/**
 * The kept state of one download (status 1: paused), with its progress.
 */
@Table(name = "RecordDownloadStatus")
public class RecordDownloadStatus implements FieldUnobfuscatable {
    @Id(column = "id")
    String id;

    @Column(column = "md5")
    String md5;

    @Column(column = "status")
    int status;

    /**
     * Field and column keep the spelling "totalLenght", which the setter name follows too.
     */
    @Column(column = "totalLenght")
    long totalLenght;

    @Column(column = "url")
    String url;

    @Column(column = "downloadPercent")
    int downloadPercent;

    public void setId(String id) {
        this.id = id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalLenght(long totalLenght) {
        this.totalLenght = totalLenght;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    /**
     * The value is stored as given, with no clamp to 0..100.
     */
    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }
}
