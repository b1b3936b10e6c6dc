/*
 * Serializable profile record. The JSONObject constructor fills it, and getters and setters expose
 * the fields. Most string fields have no initial value, so an instance made with the no-arg
 * constructor holds null for them. nickName starts as "" and the int counters as 0. Built from
 * JSON, strings are never null, and lat and lng may be NaN.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 老师
 */
public class TeacherEntity implements Serializable{

	/**
	 * Leaves id, acc, uname, head_img, age, my_text, addr and the other uninitialised strings
	 * null. Code that reads them before a setter runs must handle null.
	 */
	public TeacherEntity(){}

	/**
	 * Strings come from optString and so are "" rather than null when a key is absent. Ints fall
	 * back to 0.
	 */
	public TeacherEntity(JSONObject j) {
		this.acc = j.optString("acc");
		this.addr = j.optString("addr");
		this.age = j.optString("age");
		this.city = j.optString("city");
		this.com_num = j.optInt("com_num");
		this.friend_num = j.optInt("friend_num");
		this.head_img = j.optString("head_img");
		this.id = j.optString("id");
		this.is_auth = j.optInt("is_auth");
		this.job_id = j.optInt("job_id");
		// optDouble without a fallback gives NaN for a missing or non-numeric key. So lat and lng
		// can be NaN, but money, which passes 0, cannot.
		this.lat = j.optDouble("lat");
		this.lng = j.optDouble("lng");
		// The double is narrowed to float and keeps about seven significant digits, so 1234567.89
		// is stored as about 1234567.9.
		this.money = (float) j.optDouble("money", 0);
		// The JSON key is my_txt while the field is my_text. A response with only my_text leaves
		// this "".
		this.my_text = j.optString("my_txt");
		this.nickName = j.optString("nickName");
		this.reg_date = j.optString("reg_date");
		// score, com_num, up_num and uref_num use optInt, so a value such as 4.5 is stored as 4.
		this.score = j.optInt("score");
		this.sex = j.optInt("sex");
		this.store_id = j.optString("store_id");
		this.tel = j.optString("tel");
		this.uname = j.optString("uname");
		this.up_num = j.optInt("up_num");
		this.uref_num = j.optInt("uref_num");
		// utype is 0 when the key is missing, which matches neither listed role.
		this.utype = j.optInt("utype");
		this.work_years = j.optString("work_years");
		this.yuyue_day = j.optString("yuyue_day");
	}
	
	
	private String id;
	private String acc;
	
	private String uname;
	private String head_img;
	private String nickName="";
	private String age;
	private int sex  =   0;
	private String my_text;
	private String addr;  //地址
	private float money       ;
	private double  lat; //纬度
	private double  lng; //经度
	
	private String work_years;
	private int friend_num;   //好友数量
	private String tel;  //电话
	private int up_num=0;
	private int score=0;//好评数量
	private int com_num =0;
	private int uref_num =0;  //关注数量
	private int utype=0;  //点位角色  1：美容师  2: 指定的老板或店长
	private int job_id=0 ;
	private String store_id;
	private String reg_date;
	private int is_auth    ;  //展示认证
	private String yuyue_day;
	private String city;
	
	public String getYuyue_day() {
		return yuyue_day;
	}

	public void setYuyue_day(String yuyue_day) {
		this.yuyue_day = yuyue_day;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAcc() {
		return acc;
	}

	public void setAcc(String acc) {
		this.acc = acc;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	
	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMy_text() {
		return my_text;
	}

	public void setMy_text(String my_text) {
		this.my_text = my_text;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * Returns 0 when the JSON had no money, because the constructor passes 0 as the fallback.
	 */
	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	/**
	 * May return NaN when the JSON had no usable lat. Check with Double.isNaN before using it as a
	 * coordinate.
	 */
	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	/**
	 * Same as getLat: NaN when lng was missing or not numeric.
	 */
	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getWork_years() {
		return work_years;
	}

	public void setWork_years(String work_years) {
		this.work_years = work_years;
	}

	public int getFriend_num() {
		return friend_num;
	}

	public void setFriend_num(int friend_num) {
		this.friend_num = friend_num;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getUp_num() {
		return up_num;
	}

	public void setUp_num(int up_num) {
		this.up_num = up_num;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCom_num() {
		return com_num;
	}

	public void setCom_num(int com_num) {
		this.com_num = com_num;
	}

	public int getUref_num() {
		return uref_num;
	}

	public void setUref_num(int uref_num) {
		this.uref_num = uref_num;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public int getJob_id() {
		return job_id;
	}

	public void setJob_id(int job_id) {
		this.job_id = job_id;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getReg_date() {
		return reg_date;
	}

	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}

	/**
	 * 0 when the JSON had no is_auth key.
	 */
	public int getIs_auth() {
		return is_auth;
	}

	public void setIs_auth(int is_auth) {
		this.is_auth = is_auth;
	}
	
		

}
