/*
 * Plain value object for one daily suggestion card, carrying id, image, summary, title, two tag
 * strings and a must flag. The choice of constructor decides the state of the optional fields, and
 * toString prints every field for logging.
 */
package com.pelralia.peanutbaby.Data;

public class DailySuggestionCell {
    private String id;
    private String imgUrl;
    private String summary;
    private String title;

    private String tagWeek;
    private String tagOfficial;
    /**
     * Defaults to false under every constructor except the seven-argument one.
     */
    private boolean must;


    /**
     * Leaves every field at its Java default, so both tags are null rather than empty until they
     * are set.
     */
    public DailySuggestionCell() {
    }

    /**
     * Sets both tags to empty strings and must to false, so a card built this way never returns a
     * null tag, unlike one built by the no-argument constructor.
     */
    public DailySuggestionCell(String id, String imgUrl, String summary, String title) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.summary = summary;
        this.title = title;
        this.tagWeek = "";
        this.tagOfficial = "";
        this.must = false;
    }

    /**
     * Stores every argument exactly as given, including null tags, so a caller passing null gets
     * null back from the tag getters.
     */
    public DailySuggestionCell(String id, String imgUrl, String summary, String title, String tagWeek,
                               String tagOfficial, boolean must) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.summary = summary;
        this.title = title;
        this.tagWeek = tagWeek;
        this.tagOfficial = tagOfficial;
        this.must = must;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTagWeek() {
        return tagWeek;
    }

    public void setTagWeek(String tagWeek) {
        this.tagWeek = tagWeek;
    }

    public String getTagOfficial() {
        return tagOfficial;
    }

    public void setTagOfficial(String tagOfficial) {
        this.tagOfficial = tagOfficial;
    }

    public boolean isMust() {
        return must;
    }

    public void setMust(boolean must) {
        this.must = must;
    }

    /**
     * Prints null fields as the text null inside the quotes, which makes null and empty tags look
     * different in logs.
     */
    @Override
    public String toString() {
        return "DailySuggestionCell{" +
                "id='" + id + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", summary='" + summary + '\'' +
                ", title='" + title + '\'' +
                ", tagWeek='" + tagWeek + '\'' +
                ", tagOfficial='" + tagOfficial + '\'' +
                ", must=" + must +
                '}';
    }
}
