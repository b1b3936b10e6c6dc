/*
 * Serializable record of one followed entry. The JSONObject constructor copies each value with
 * optString or optInt, and the getters and setters expose the fields. Strings start as "" and ints
 * as 0, so an instance from the no-arg constructor holds no nulls.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class AttentionEntity implements Serializable{

	private String tag_id="";
	private String nickName="";
	private String head_img = "";
	private String store_id = "";
	private String store_nick= "";
	private String store_head=""; 
	private int job_id=0;
	private String job_name="";
	private int com_num =0;
	private int up_num  =0;
	private int score  =0;
	private String ref_id  ="";  //关注id
	
	
	public String getRef_id() {
		return ref_id;
	}
	public void setRef_id(String ref_id) {
		this.ref_id = ref_id;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getJob_id() {
		return job_id;
	}
	public void setJob_id(int job_id) {
		this.job_id = job_id;
	}
	public String getJob_name() {
		return job_name;
	}
	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}
	public int getCom_num() {
		return com_num;
	}
	public void setCom_num(int com_num) {
		this.com_num = com_num;
	}
	
	public int getUp_num() {
		return up_num;
	}
	public void setUp_num(int up_num) {
		this.up_num = up_num;
	}


	public AttentionEntity(){}   //成员变量也会被初始化
	public String getTag_id() {
		return tag_id;
	}
	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHead_img() {
		return head_img;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public String getStore_id() {
		return store_id;
	}
	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
	public String getStore_nick() {
		return store_nick;
	}
	public void setStore_nick(String store_nick) {
		this.store_nick = store_nick;
	}
	public String getStore_head() {
		return store_head;
	}
	public void setStore_head(String store_head) {
		this.store_head = store_head;
	}
	
	/**
	 * A missing key leaves "" for strings and 0 for ints, as optString and optInt return. optInt
	 * also turns a numeric string such as "5" into 5.
	 */
	public AttentionEntity(JSONObject j){
		this.head_img = j.optString("head_img");
		this.nickName = j.optString("nickName");
		this.store_head = j.optString("store_head");
		this.store_id = j.optString("store_id");
		this.store_nick = j.optString("store_nick");
		// The JSON key is tag_uid, not tag_id. A response that only has tag_id leaves this field
		// "".
		this.tag_id = j.optString("tag_uid");
		this.com_num = j.optInt("com_num");
		this.job_id = j.optInt("job_id");
		this.job_name = j.optString("job_name");
		this.up_num = j.optInt("up_num");
	    this.ref_id = j.optString("ref_id");
	    // score is read with optInt, so a fractional value such as 4.5 is stored as 4.
	    this.score = j.optInt("score");
	}
	
	
}
