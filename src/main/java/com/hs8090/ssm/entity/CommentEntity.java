/*
 * Holds one comment parsed from JSON: author name and avatar, text, date and two image strings.
 * Every field starts as an empty string and optString keeps missing keys empty, so the getters
 * never return null. imgs_s and imgs are kept as the raw strings from the server.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 评论 (详情接口 array.comment 的元素)
 */
public class CommentEntity implements Serializable {

	private String user_name = "";
	private String head_img = "";
	private String cont = "";
	private String sdate = "";
	private String imgs_s = "";
	private String imgs = "";

	/** j 可以为 null(optJSONObject)，此时各项为空 */
	public CommentEntity(JSONObject j) {
		if (j == null) {
			return;
		}
		user_name = j.optString("user_name");
		head_img = j.optString("head_img");
		cont = j.optString("cont");
		sdate = j.optString("sdate");
		imgs_s = j.optString("imgs_s");
		imgs = j.optString("imgs");
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getCont() {
		return cont;
	}

	public String getSdate() {
		return sdate;
	}

	public String getImgs_s() {
		return imgs_s;
	}

	public String getImgs() {
		return imgs;
	}
}
