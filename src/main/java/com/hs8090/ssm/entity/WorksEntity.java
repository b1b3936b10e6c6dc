/*
 * One row of the many list endpoints that share this shape, parsed from JSON with every key
 * optional: strings default to empty and numbers to 0. The same object covers works, services,
 * sales and shops, so any given endpoint fills only some of the fields. The three setters let
 * up_num, is_fav and is_up be changed in place without reparsing.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 作品/服务/特卖/店铺列表的一行 (my_fav_list、pro_list、store_list 等接口 data.array 的元素)
 */
public class WorksEntity implements Serializable {

	private String id = "";
	private String pid = "";
	private String fav_id = "";
	private String uid = "";
	private String title = "";
	private String cont = "";
	private String imgs_s = "";
	private String head_img = "";
	private String user_name = "";
	private String store_name = "";
	private String nickName = "";
	private String acc = "";
	private String addr = "";
	private String end_date = "";
	private String jobName = "";
	private int up_num = 0;
	private int com_sum = 0;
	private int score = 0;
	private int is_fav = 0;
	private int is_up = 0;
	private int price = 0;
	private int priceOld = 0;

	/** 评论数取 "com_sum"，没有时取 "com_num"(用户行) */
	public WorksEntity(JSONObject j) {
		id = j.optString("id");
		pid = j.optString("pid");
		fav_id = j.optString("fav_id");
		uid = j.optString("uid");
		title = j.optString("title");
		cont = j.optString("cont");
		imgs_s = j.optString("imgs_s");
		head_img = j.optString("head_img");
		user_name = j.optString("user_name");
		store_name = j.optString("store_name");
		nickName = j.optString("nickName");
		acc = j.optString("acc");
		addr = j.optString("addr");
		end_date = j.optString("end_date");
		// The JSON key is job_name, not jobName.
		jobName = j.optString("job_name");
		up_num = j.optInt("up_num");
		// The inner optInt is the fallback: {"com_num":4} gives 4, {"com_sum":2,"com_num":4} gives
		// 2, and neither key gives 0.
		com_sum = j.optInt("com_sum", j.optInt("com_num"));
		score = j.optInt("score");
		is_fav = j.optInt("is_fav");
		is_up = j.optInt("is_up");
		price = j.optInt("price");
		// Read from price_old; both prices are whole numbers, so a fractional value is truncated.
		priceOld = j.optInt("price_old");
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getFav_id() {
		return fav_id;
	}

	public String getUid() {
		return uid;
	}

	public String getTitle() {
		return title;
	}

	public String getCont() {
		return cont;
	}

	public String getImgs_s() {
		return imgs_s;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAcc() {
		return acc;
	}

	public String getAddr() {
		return addr;
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getJobName() {
		return jobName;
	}

	public int getUp_num() {
		return up_num;
	}

	public int getCom_sum() {
		return com_sum;
	}

	public int getScore() {
		return score;
	}

	public int getIs_fav() {
		return is_fav;
	}

	public int getIs_up() {
		return is_up;
	}

	public int getPrice() {
		return price;
	}

	public int getPriceOld() {
		return priceOld;
	}

	/**
	 * The setters change only this local object.
	 */
	public void setUp_num(int up_num) {
		this.up_num = up_num;
	}

	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}

	public void setIs_up(int is_up) {
		this.is_up = is_up;
	}
}
