/*
 * One message in the message center, carrying a type that separates question-and-answer items from
 * broadcasts, read and clickable flags, display text, a timestamp and a group of command fields.
 * It is a plain getter/setter holder with no logic, so filling the fields consistently is left to
 * whoever builds it.
 */
package com.pelralia.peanutbaby.Data;

public class MessageCenter_Msg {
	/**
	 * Identifies the message, so it is the field to match on when marking one message read.
	 */
	private String data_msgid; //消息的唯一标识符
	private String type; //用来区分是问答还是广播信息
	/**
	 * Its meaning depends on type, since it is filled only for broadcast messages; for other
	 * types, expect it to be null.
	 */
	private String data_type; //type ="2" broadcast 才有的东西
	private String data_thumbnail;
	/**
	 * A bare flag with no logic attached here; it is only stored and returned.
	 */
	private boolean data_unknown;
	private boolean data_read; // 是否已读
	private String data_title;
	private String data_subtitle;
	private String data_summary;
	/**
	 * Numeric time kept next to data_displaytime; the two are set separately, so nothing here
	 * keeps them in sync.
	 */
	private long data_timestamp;
	private String data_displaytime;
	/**
	 * Stored separately from the command fields below, so a message can carry command data and
	 * still report clickable as false.
	 */
	private boolean clickable;
	/**
	 * The data_cmd fields form one group: an action, three optional extra ids (article, question,
	 * reply) and a target, each set independently with no check that they agree.
	 */
	private String data_cmd_action;
	private String data_cmd_extra_articleid;
	private String data_cmd_extra_questionId;
	private String data_cmd_extra_replyid;
	private String data_cmd_target;
	
	public String getData_cmd_extra_questionId() {
		return data_cmd_extra_questionId;
	}
	public void setData_cmd_extra_questionId(String data_cmd_extra_questionId) {
		this.data_cmd_extra_questionId = data_cmd_extra_questionId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getData_msgid() {
		return data_msgid;
	}
	public void setData_msgid(String data_msgid) {
		this.data_msgid = data_msgid;
	}
	public String getData_type() {
		return data_type;
	}
	public void setData_type(String data_type) {
		this.data_type = data_type;
	}
	public String getData_thumbnail() {
		return data_thumbnail;
	}
	public void setData_thumbnail(String data_thumbnail) {
		this.data_thumbnail = data_thumbnail;
	}
	public boolean isData_unknown() {
		return data_unknown;
	}
	public void setData_unknown(boolean data_unknown) {
		this.data_unknown = data_unknown;
	}
	public boolean isData_read() {
		return data_read;
	}
	public void setData_read(boolean data_read) {
		this.data_read = data_read;
	}
	public String getData_title() {
		return data_title;
	}
	public void setData_title(String data_title) {
		this.data_title = data_title;
	}
	public String getData_subtitle() {
		return data_subtitle;
	}
	public void setData_subtitle(String data_subtitle) {
		this.data_subtitle = data_subtitle;
	}
	public String getData_summary() {
		return data_summary;
	}
	public void setData_summary(String data_summary) {
		this.data_summary = data_summary;
	}
	public long getData_timestamp() {
		return data_timestamp;
	}
	public void setData_timestamp(long data_timestamp) {
		this.data_timestamp = data_timestamp;
	}
	public String getData_displaytime() {
		return data_displaytime;
	}
	public void setData_displaytime(String data_displaytime) {
		this.data_displaytime = data_displaytime;
	}
	public boolean isClickable() {
		return clickable;
	}
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	public String getData_cmd_action() {
		return data_cmd_action;
	}
	public void setData_cmd_action(String data_cmd_action) {
		this.data_cmd_action = data_cmd_action;
	}
	public String getData_cmd_extra_articleid() {
		return data_cmd_extra_articleid;
	}
	public void setData_cmd_extra_articleid(String data_cmd_extra_articleid) {
		this.data_cmd_extra_articleid = data_cmd_extra_articleid;
	}
	public String getData_cmd_extra_replyid() {
		return data_cmd_extra_replyid;
	}
	public void setData_cmd_extra_replyid(String data_cmd_extra_replyid) {
		this.data_cmd_extra_replyid = data_cmd_extra_replyid;
	}
	public String getData_cmd_target() {
		return data_cmd_target;
	}
	public void setData_cmd_target(String data_cmd_target) {
		this.data_cmd_target = data_cmd_target;
	}

}
