/*
 * Favourite daily recommendation stored in the afinal SQLite table named FavouriteDailyRecommendDB
 * and also Serializable, so the same object can be saved as a row or passed along as serialized
 * data. Every field is a string, including both dates, so this class neither formats nor compares
 * them.
 */
package com.pelralia.peanutbaby.Data;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "FavouriteDailyRecommendDB")
public class FavouriteDailyRecommend implements Serializable {
    @Transient
    private static final long serialVersionUID = 6080034009034920915L;

    /**
     * The id string is the row key in column id, so saving two favourites with the same id targets
     * the same row.
     */
    @Id(column = "id")
    private String id;
    private String title;
    private String info;
    private String imgUrl;
    /**
     * Publish time of the recommendation, stored as whatever text the caller supplies.
     */
    private String dueDate;     //发布时间时间
    /**
     * Time the item was saved as a favourite, kept separate from dueDate so the two can differ.
     */
    private String saveDate;    //保存在每日推荐中时间
    private String shareUrl;
    private String openUrl;

    /**
     * Lets an instance be created empty and filled through the setters, which is how a row can be
     * rebuilt field by field.
     */
    public FavouriteDailyRecommend() {

    }

    /**
     * Takes the eight fields in declaration order with no validation, so any of them may be null.
     */
    public FavouriteDailyRecommend(String id, String title, String info, String imgUrl,
                                   String dueDate, String saveDate, String shareUrl, String openUrl) {
        this.id = id;
        this.title = title;
        this.info = info;
        this.imgUrl = imgUrl;
        this.dueDate = dueDate;
        this.saveDate = saveDate;
        this.shareUrl = shareUrl;
        this.openUrl = openUrl;
    }

    @Override
    public String toString() {
        return "FavouriteDailyRecommend{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", info='" + info + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", dueDate='" + dueDate + '\'' +
                ", saveDate='" + saveDate + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", openUrl='" + openUrl + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }
}
