/*
 * Holds the startup settings that StartupDataHandler parses from XML, split into four sections:
 * alert, more-badge, rating link and a share-and-service block. Each value is kept as the raw
 * trimmed String from the document, including flags, numbers and times, so callers must parse them
 * themselves. The section classes are inner, not static, so each one is created through an
 * existing StartupData (data.new Alert()) and holds a reference to it. A section, or a field
 * inside one, stays null when its element is missing from the XML.
 */
package com.pelralia.peanutbaby.startup;

import java.io.Serializable;

/**
 * Serializable is needed here even to serialize a single section, because each inner section holds
 * a hidden reference to its StartupData and that reference is written along with it.
 */
public class StartupData implements Serializable {
    /**
     * The handler replaces each section with a fresh object whenever it meets that section's
     * opening tag.
     */
    private Alert alert;
    private MoreBadge moreBadge;
    private RatingURL ratingURL;
    private ShareTxt shareTxt;
    public Alert getAlert() {
        return alert;
    }
    public void setAlert(Alert alert) {
        this.alert = alert;
    }
    public MoreBadge getMoreBadge() {
        return moreBadge;
    }
    public void setMoreBadge(MoreBadge moreBadge) {
        this.moreBadge = moreBadge;
    }
    public RatingURL getRatingURL() {
        return ratingURL;
    }
    public void setRatingURL(RatingURL ratingURL) {
        this.ratingURL = ratingURL;
    }
    public ShareTxt getShareTxt() {
        return shareTxt;
    }
    public void setShareTxt(ShareTxt shareTxt) {
        this.shareTxt = shareTxt;
    }

    /**
     * Despite the name, this holds more than share texts: the SMS and Weibo texts, a wait time, a
     * start view index, pay and service switches, phone numbers and a course finish time, each
     * filled from the element of the same name inside shareTxt.
     */
    public class ShareTxt implements Serializable {
        private String enabled;
        private String sms;
        private String weibo;
        private String wait_minute;
        /**
         * Kept as text; a caller that uses it as an index must parse it and handle null when the
         * element is absent.
         */
        private String start_view_index;
        private String pay_enabled;
        private String pay_introductions;
        private String service_enabled;
        private String service_number;
        private String incoming_call_number;
        private String course_finish_time;

        public String getEnabled() {
            return enabled;
        }

        public void setEnabled(String enabled) {
            this.enabled = enabled;
        }

        public String getSms() {
            return sms;
        }

        public void setSms(String sms) {
            this.sms = sms;
        }

        public String getWeibo() {
            return weibo;
        }

        public void setWeibo(String weibo) {
            this.weibo = weibo;
        }

        public void setStart_view_index(String index) {
            this.start_view_index = index;

        }
        public String getStart_view_index(){
            return start_view_index;
        }

        public String getWait_minute() {
            return wait_minute;
        }

        public void setWait_minute(String wait_minute) {
            this.wait_minute = wait_minute;
        }

        public String getService_enabled() {
            return service_enabled;
        }

        public void setService_enabled(String service_enabled) {
            this.service_enabled = service_enabled;
        }

        public String getService_number() {
            return service_number;
        }

        public void setService_number(String service_number) {
            this.service_number = service_number;
        }

        public String getPay_enabled() {
            return pay_enabled;
        }

        public void setPay_enabled(String pay_enabled) {
            this.pay_enabled = pay_enabled;
        }

        public String getPay_introductions() {
            return pay_introductions;
        }

        public void setPay_introductions(String pay_introductions) {
            this.pay_introductions = pay_introductions;
        }

        public String getIncoming_call_number() {
            return incoming_call_number;
        }

        public void setIncoming_call_number(String incoming_call_number) {
            this.incoming_call_number = incoming_call_number;
        }

        public String getCourse_finish_time() {
            return course_finish_time;
        }

        public void setCourse_finish_time(String course_finish_time) {
            this.course_finish_time = course_finish_time;
        }

    }

    /**
     * Holds an enabled flag and per-platform links; StartupDataHandler fills enabled and
     * androidurl but not iosurl, so iosurl stays null after parsing.
     */
    public class RatingURL implements Serializable {
        private String enabled;
        private String iosurl;
        private String androidurl;
        public String getEnabled() {
            return enabled;
        }
        public void setEnabled(String enabled) {
            this.enabled = enabled;
        }
        public String getIosurl() {
            return iosurl;
        }
        public void setIosurl(String iosurl) {
            this.iosurl = iosurl;
        }
        public String getAndroidurl() {
            return androidurl;
        }
        public void setAndroidurl(String androidurl) {
            this.androidurl = androidurl;
        }
    }

    /**
     * Badge section with an enabled flag, id, showOnceMore flag and badge text; the handler fills
     * all four from elements inside moreBadge.
     */
    public class MoreBadge implements Serializable {
        private String enabled;
        private String id;
        private String showOnceMore;
        private String badge;
        public String getEnabled() {
            return enabled;
        }
        public void setEnabled(String enabled) {
            this.enabled = enabled;
        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public String getShowOnceMore() {
            return showOnceMore;
        }
        public void setShowOnceMore(String showOnceMore) {
            this.showOnceMore = showOnceMore;
        }
        public String getBadge() {
            return badge;
        }
        public void setBadge(String badge) {
            this.badge = badge;
        }
    }

    /**
     * Alert section with flags, id, title, message, two button texts, a jump URL and a command,
     * all filled from elements inside alert.
     */
    public class Alert implements Serializable {
        private String enabled;
        private String id;
        private String showOnceMore;
        private String title;
        private String message;
        private String actionBtnTxt;
        private String cancelBtnTxt;
        private String jumpURL;
        /**
         * Starts as an empty string, so getCmd returns "" rather than null when the XML has no cmd
         * element; every other field starts null.
         */
        private String cmd = "";

        public String getEnabled() {
            return enabled;
        }
        public void setEnabled(String enabled) {
            this.enabled = enabled;
        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public String getShowOnceMore() {
            return showOnceMore;
        }
        public void setShowOnceMore(String showOnceMore) {
            this.showOnceMore = showOnceMore;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getMessage() {
            return message;
        }
        public void setMessage(String message) {
            this.message = message;
        }
        public String getActionBtnTxt() {
            return actionBtnTxt;
        }
        public void setActionBtnTxt(String actionBtnTxt) {
            this.actionBtnTxt = actionBtnTxt;
        }
        public String getCancelBtnTxt() {
            return cancelBtnTxt;
        }
        public void setCancelBtnTxt(String cancelBtnTxt) {
            this.cancelBtnTxt = cancelBtnTxt;
        }
        public String getJumpURL() {
            return jumpURL;
        }
        public void setJumpURL(String jumpURL) {
            this.jumpURL = jumpURL;
        }

        public String getCmd() {
            return cmd;
        }
        public void setCmd(String cmd) {
            this.cmd = cmd;
        }
    }
}
