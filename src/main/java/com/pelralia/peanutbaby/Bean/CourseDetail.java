/*
 * Holds one course's details as read-only fields. With no setters, values can only arrive by
 * reflection, so each field name must equal its JSON key.
 */
package com.pelralia.peanutbaby.Bean;

/**
 * 课程详情接口 data.course_detail 的内容。video_duration 保持服务器给出的文字（如 "05:30"），直接显示在播放器上。
 */
public class CourseDetail {

    private String title;
    private String cert;
    private String desc;
    private String question_group_id;
    /**
     * This is false when the key is absent.
     */
    private boolean finish;
    private String video_url;
    private String video_duration;
    private String video_img;
    private String video_download;
    private String share_url;
    private String img;

    public String getTitle() {
        return title;
    }

    public String getCert() {
        return cert;
    }

    public String getDesc() {
        return desc;
    }

    public String getQuestion_group_id() {
        return question_group_id;
    }

    public boolean isFinish() {
        return finish;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public String getVideo_img() {
        return video_img;
    }

    public String getVideo_download() {
        return video_download;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getImg() {
        return img;
    }
}
