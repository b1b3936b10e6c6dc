/*
 * One message for one receiver, built from JSON either from the server reply or from a local row
 * through MySqliteTool.toEntity. Text fields default to empty strings. isRead starts false and
 * changes only through setRead, since the JSON constructor never reads it, and uid has no getter.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息 (msg_list 接口 data.array 的元素); isRead 为本地已读状态, uid 为接收者
 */
public class MessageEntity implements Serializable {

	private String id = "";
	private String nick = "";
	private String sdate = "";
	private String title = "";
	private String cont = "";
	private boolean isRead = false;
	private String uid;

	public MessageEntity(JSONObject j, String uid) {
		id = j.optString("id");
		nick = j.optString("nick");
		sdate = j.optString("sdate");
		title = j.optString("title");
		cont = j.optString("cont");
		this.uid = uid;
	}

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public String getSdate() {
		return sdate;
	}

	public String getTitle() {
		return title;
	}

	public String getCont() {
		return cont;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
