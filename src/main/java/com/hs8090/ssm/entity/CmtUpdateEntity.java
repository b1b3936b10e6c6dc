/*
 * Serializable record of one comment tied to an order, built from a JSON object. The constructor
 * copies each key into the public field of the same name. The getters and setters read and write
 * those same fields, so both ways of access see the same values.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class CmtUpdateEntity implements Serializable{
	
	/**
	 * Absent string keys give "" and absent int keys 0. ptype therefore ends up 0, not its
	 * declared default 1, when the key is missing.
	 */
	public CmtUpdateEntity(JSONObject j) {
		this.id = j.optString("id");
		this.give_score = j.optInt("give_score");
		this.cont = j.optString("cont");
		this.imgs = j.optString("imgs");
		this.imgs_s = j.optString("imgs_s");
		this.juid = j.optString("juid");
		this.pid = j.optString("pid");
		this.ptype = j.optInt("ptype");
		this.title = j.optString("title");
		this.uid = j.optString("uid");
		this.yid = j.optString("yid");
	}
	
	public String yid="";//预约id	
	public String id = ""; // 订单id
	public String pid = ""; // 箱包id
	public String uid = ""; // 上传者uid
	public String juid = ""; // 评论者uid
	public String cont = ""; // 评论内容
	public String imgs = "";
	/**
	 * imgs and imgs_s are stored whole as single strings; this class does not split them into
	 * paths.
	 */
	public String imgs_s = "";
	public String title = "";
	public int    ptype = 1;
	/**
	 * Read with optInt, so a fractional score such as 4.5 is stored as 4.
	 */
	public int give_score =0 ;
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getJuid() {
		return juid;
	}

	public void setJuid(String juid) {
		this.juid = juid;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getImgs_s() {
		return imgs_s;
	}

	public void setImgs_s(String imgs_s) {
		this.imgs_s = imgs_s;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	public int getGive_score() {
		return give_score;
	}

	public void setGive_score(int give_score) {
		this.give_score = give_score;
	}

	public String getYid() {
		return yid;
	}

	public void setYid(String yid) {
		this.yid = yid;
	}
	
	
	
}
