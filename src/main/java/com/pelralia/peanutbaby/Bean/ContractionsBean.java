/*
 * Realm-persisted record of one contraction entry: four strings for date, time and the two
 * durations, plus an alarm flag.
 */
package com.pelralia.peanutbaby.Bean;

import io.realm.RealmObject;

/**
 * No parsing or arithmetic happens here: durations are kept exactly as the caller formats them, so
 * any comparison or sorting must happen where the strings are built.
 */
public class ContractionsBean extends RealmObject {
    private String date;
    private String time;
    private String lessTime;
    private String continueTime;
    /**
     * The boolean is exposed as isAlarm()/setAlarm() rather than by its field name, so callers
     * must use those two accessor names.
     */
    private boolean isAlarm;

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setAlarm(boolean alarm) {
        isAlarm = alarm;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLessTime() {
        return lessTime;
    }

    public void setLessTime(String lessTime) {
        this.lessTime = lessTime;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }
}
