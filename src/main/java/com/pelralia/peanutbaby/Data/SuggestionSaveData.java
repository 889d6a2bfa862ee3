/*
 * Read/unread marker for pregnancy suggestions, kept in the afinal table SuggestionDetailTable
 * with one row per suggestion id and a single alreadyRead flag.
 */
package com.pelralia.peanutbaby.Data;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 孕期建议
 * 是否阅览过
 */
@Table(name = "SuggestionDetailTable")
public class SuggestionSaveData implements Serializable {
    @Transient
    private static final long serialVersionUID = -2238815020958932888L;

    /**
     * Serves as the row key, so saving a second marker for the same suggestion id addresses the
     * existing row instead of adding one.
     */
    @Id(column = "id")
    private String id;

    /**
     * False by default, so a marker created with the no-argument constructor counts as unread.
     */
    private boolean alreadyRead;

    public SuggestionSaveData() {
    }

    public SuggestionSaveData(String id, boolean alreadyRead) {
        this.id = id;
        this.alreadyRead = alreadyRead;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAlreadyRead() {
        return alreadyRead;
    }

    public void setAlreadyRead(boolean alreadyRead) {
        this.alreadyRead = alreadyRead;
    }

    @Override
    public String toString() {
        return "SuggestionSaveData{" +
                "id='" + id + '\'' +
                ", alreadyRead=" + alreadyRead +
                '}';
    }
}
