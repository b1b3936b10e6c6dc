/*
 * Holds a user's profile read from JSON: avatar, nickname, phone, address, city, store name and
 * three counters. Missing string keys become empty strings, and missing or non-numeric counters
 * become 0 through optInt.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户主页信息 (user_info 接口 data.obj)
 */
public class HomeUserEntity implements Serializable {

	private String head_img = "";
	private String nickName = "";
	private String tel = "";
	private String addr = "";
	private String city = "";
	private String store_name = "";
	private int score = 0;
	private int com_num = 0;
	private int up_num = 0;

	/**
	 * Unlike several other entities, j must not be null here; a null object throws
	 * NullPointerException on the first optString.
	 */
	public HomeUserEntity(JSONObject j) {
		head_img = j.optString("head_img");
		nickName = j.optString("nickName");
		tel = j.optString("tel");
		addr = j.optString("addr");
		city = j.optString("city");
		store_name = j.optString("store_name");
		score = j.optInt("score");
		com_num = j.optInt("com_num");
		up_num = j.optInt("up_num");
	}

	public String getHead_img() {
		return head_img;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTel() {
		return tel;
	}

	public String getAddr() {
		return addr;
	}

	public String getCity() {
		return city;
	}

	public String getStore_name() {
		return store_name;
	}

	public int getScore() {
		return score;
	}

	public int getCom_num() {
		return com_num;
	}

	public int getUp_num() {
		return up_num;
	}
}
