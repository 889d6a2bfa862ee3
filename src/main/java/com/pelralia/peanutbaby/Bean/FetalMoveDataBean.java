/*
 * Realm-persisted pairing of a date string with a count string for fetal movements; both stay
 * text, so callers must parse the count themselves.
 */
package com.pelralia.peanutbaby.Bean;

import io.realm.RealmObject;

/**
 * Function: 胎动数据存储.
 */
public class FetalMoveDataBean extends RealmObject{
    private String date;
    private String times;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

}
