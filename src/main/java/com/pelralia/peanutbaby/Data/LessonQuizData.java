/*
 * Settings for a lesson quiz screen: an id, a level-up page, a navigation label and two display
 * flags, plus a Context used to resolve a default label. The only logic is in getNaviText, which
 * falls back to a string resource when no label was given.
 */
package com.pelralia.peanutbaby.Data;

import android.content.Context;

import com.pelralia.peanutbaby.R;

public class LessonQuizData {
    /**
     * Held only so getNaviText can load the default label; the other accessors never touch it.
     */
    private Context context;
    private String id;
    private String levelUpPage;
    private String naviText;
    private boolean apart;
    private boolean showOnceMore;

    public LessonQuizData(Context context, String id, String levelUpPage, String naviText, boolean apart, boolean showOnceMore) {
        this.context = context;
        this.id = id;
        this.levelUpPage = levelUpPage;
        this.naviText = naviText;
        this.apart = apart;
        this.showOnceMore = showOnceMore;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLevelUpPage() {
        return levelUpPage;
    }

    public void setLevelUpPage(String levelUpPage) {
        this.levelUpPage = levelUpPage;
    }

    public String getNaviText() {
        // A null or empty label both fall back to R.string.lesson_detail_challenge_exam, so
        // callers never receive an empty label; for example, passing "" at construction yields the
        // resource text. That fallback path needs the context to be non-null.
        if (naviText != null && !naviText.equals("")) {
            return naviText;
        } else {
            return context.getString(R.string.lesson_detail_challenge_exam);
        }
    }

    public void setNaviText(String naviText) {
        this.naviText = naviText;
    }

    public boolean isApart() {
        return apart;
    }

    public void setApart(boolean apart) {
        this.apart = apart;
    }

    public boolean isShowOnceMore() {
        return showOnceMore;
    }

    public void setShowOnceMore(boolean showOnceMore) {
        this.showOnceMore = showOnceMore;
    }

    /**
     * Prints the raw naviText field, not the fallback, so a log can show null or an empty label
     * where the screen shows the resource text.
     */
    @Override
    public String toString() {
        return "LessonQuizData{" +
                "id='" + id + '\'' +
                ", levelUpPage='" + levelUpPage + '\'' +
                ", naviText='" + naviText + '\'' +
                ", apart=" + apart +
                ", showOnceMore=" + showOnceMore +
                '}';
    }
}
