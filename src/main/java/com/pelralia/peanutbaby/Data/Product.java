/*
 * Holds one shop-list item as plain mutable fields, with no parsing or checking of its own:
 * whoever builds it sets each field, and the list view reads them back. Every field exists
 * whatever the type. Fields that are never set keep their defaults of 0, 0.0, false or null, so a
 * trial item reports a price of 0.0 and a priced item reports 0 remaining days.
 */
package com.pelralia.peanutbaby.Data;

import org.json.JSONObject;

/**
 * 商城列表里的一件商品。type 为 "try" 的试用商品带剩余天数和申请人数, 其他商品带现价和原价。
 */
public class Product {
    private String id;
    private String iconURL;     //标题前的小图标
    private String imageURL;    //商品图
    private String title;
    private boolean postage;    //是否包邮
    private int useBuyNum;      //已购买人数
    private int remainDays;     //试用剩余天数
    private int applicantNum;   //试用申请人数
    /**
     * Prices are doubles, so a value such as 9.9 is stored as the nearest binary fraction. Format
     * it for display rather than printing the raw value.
     */
    private double price;
    private double oriPrice;
    private String type;
    /**
     * Stored as the given object, not a copy. Whoever reads it later sees any changes made to that
     * same JSONObject.
     */
    private JSONObject cmd;     //点击后执行的cmd

    public void setId(String id) {
        this.id = id;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPostage() {
        return postage;
    }

    public void setPostage(boolean postage) {
        this.postage = postage;
    }

    public int getUseBuyNum() {
        return useBuyNum;
    }

    public void setUseBuyNum(int useBuyNum) {
        this.useBuyNum = useBuyNum;
    }

    public int getRemainDays() {
        return remainDays;
    }

    public void setRemainDays(int remainDays) {
        this.remainDays = remainDays;
    }

    public int getApplicantNum() {
        return applicantNum;
    }

    public void setApplicantNum(int applicantNum) {
        this.applicantNum = applicantNum;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(double oriPrice) {
        this.oriPrice = oriPrice;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getCmd() {
        return cmd;
    }

    public void setCmd(JSONObject cmd) {
        this.cmd = cmd;
    }
}
