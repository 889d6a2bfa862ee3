/*
 * Plain holder for one must-read article list entry: id, image URL, summary, title and two tags,
 * all strings. It has the same shape as the daily suggestion card without its must flag, but it
 * sets no defaults.
 */
package com.pelralia.peanutbaby.Data;

public class MustReadArticleListData {
	private String id;
	private String imgurl;
	private String summary;
	private String title;
	private String tagWeek;
	private String tagOfficial;

	/**
	 * Leaves every field null, including both tags, until the setters run.
	 */
	public MustReadArticleListData() {
	}

	/**
	 * Stores all six arguments unchanged, so null tags stay null.
	 */
	public MustReadArticleListData(String id, String imgurl, String summary, String title, String tagWeek,
			String tagOfficial) {
		this.id = id;
		this.imgurl = imgurl;
		this.summary = summary;
		this.title = title;
		this.tagWeek = tagWeek;
		this.tagOfficial = tagOfficial;
	}

	/**
	 * Prints each field in quotes, so a null shows up as the text null.
	 */
	@Override
	public String toString() {
		return "MustReadArticleListData{" +
				"id='" + id + '\'' +
				", imgurl='" + imgurl + '\'' +
				", summary='" + summary + '\'' +
				", title='" + title + '\'' +
				", tagWeek='" + tagWeek + '\'' +
				", tagOfficial='" + tagOfficial + '\'' +
				'}';
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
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
}
