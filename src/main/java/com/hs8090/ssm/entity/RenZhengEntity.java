/*
 * Serializable record of one certification application. The JSONObject constructor fills it, and
 * getters and setters expose the fields. Every string starts as "" and every int as 0, so the
 * no-arg constructor gives a record with no nulls. That record's is_pass of 0 reads as still under
 * review.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

//认证
public class RenZhengEntity implements Serializable{
	
	public RenZhengEntity(){};
	/**
	 * Each field comes from the JSON key of the same name. Missing strings become "" and missing
	 * ints 0. A response without is_pass therefore looks like one still under review, and one
	 * without utype matches neither listed role.
	 */
	public RenZhengEntity(JSONObject j){
		this.address = j.optString("address");  
		// age, work_years and years are kept as strings, so a JSON number such as 3 is stored as
		// "3".
		this.age = j.optString("age");  
		this.city = j.optString("city");  
		this.cpname = j.optString("cpname");  
		// Dates are kept as whatever text the JSON holds; nothing here parses or checks them.
		this.create_date = j.optString("create_date");  
		this.do_date = j.optString("do_date");  
		this.img_url = j.optString("img_url");  
		// is_more is read with optInt like the other ints and is 0 when absent.
		this.is_more = j.optInt("is_more");  
		this.is_pass = j.optInt("is_pass");  
		this.job = j.optString("job");  
		this.mob = j.optString("mob");  
		this.remark = j.optString("remark");  
		this.result = j.optString("result");  
		// store_emps is kept as text even though it holds a count; a JSON number such as 12 is
		// stored as "12".
		this.store_emps = j.optString("store_emps");  
		this.uid = j.optString("uid");  
		this.uname = j.optString("uname");  
		this.utype = j.optInt("utype");  
		this.work_years = j.optString("work_years");  
		this.years = j.optString("years");
		
	}
	
	private String uid = ""; 
	private String mob = ""; 
	private String uname= "";  //真实姓名
	private String job   ="";  //执业
	private String work_years  =""; //工作年限 
	private String cpname  ="";   //公司名字
	private String store_emps  =""; //店人数
	private String city  =""; 
	private String years  =""; 
	private String address  ="";  //地址
	private String img_url  =""; 
	private String create_date  ="";  
	private String result  =""; 
	private String do_date  =""; 
	private String remark  =""; 
	private String age  ="";
	private int    is_pass = 0;  //申请状态   0 审核中  1审核失败  2审核成功
	private int   is_more  =  0; 
	private int   utype = 0;    //1：美容师  2: 指定的老板或店长
	
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getMob() {
		return mob;
	}
	public void setMob(String mob) {
		this.mob = mob;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getWork_years() {
		return work_years;
	}
	public void setWork_years(String work_years) {
		this.work_years = work_years;
	}
	public String getCpname() {
		return cpname;
	}
	public void setCpname(String cpname) {
		this.cpname = cpname;
	}
	public String getStore_emps() {
		return store_emps;
	}
	public void setStore_emps(String store_emps) {
		this.store_emps = store_emps;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getYears() {
		return years;
	}
	public void setYears(String years) {
		this.years = years;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getCreate_date() {
		return create_date;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getDo_date() {
		return do_date;
	}
	public void setDo_date(String do_date) {
		this.do_date = do_date;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	/**
	 * Callers tell the three listed states apart by comparing with 0, 1 and 2.
	 */
	public int getIs_pass() {
		return is_pass;
	}
	/**
	 * Stores any int as given; the listed states are only 0, 1 and 2.
	 */
	public void setIs_pass(int is_pass) {
		this.is_pass = is_pass;
	}
	public int getIs_more() {
		return is_more;
	}
	public void setIs_more(int is_more) {
		this.is_more = is_more;
	}
	public int getUtype() {
		return utype;
	}
	/**
	 * Stores any int as given; the listed roles are only 1 and 2.
	 */
	public void setUtype(int utype) {
		this.utype = utype;
	}
	
	
}
