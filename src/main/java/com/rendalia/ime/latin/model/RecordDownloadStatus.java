package com.rendalia.ime.latin.model;

/**
 * The state of a download that was stopped part way: status 1 is paused, at downloadPercent.
 */
public class RecordDownloadStatus {
    private String id;
    private int status;
    private int downloadPercent;

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }
}
