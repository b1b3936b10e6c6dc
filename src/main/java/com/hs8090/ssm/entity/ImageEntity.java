/*
 * Plain holder for one image entry: id, full and small URLs, selection markers and a list of small
 * images. It does no parsing. Each constructor fills only the fields it takes and leaves the rest
 * null.
 */
package com.hs8090.ssm.entity;

import java.util.List;

public class ImageEntity {
	public String select;

	
	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public List<String> getSmallImg() {
		return smallImg;
	}


	public void setSmallImg(List<String> smallImg) {
		this.smallImg = smallImg;
	}


	/**
	 * url has no setter. It is set only by the two constructors that take it or through the public
	 * field.
	 */
	public String getUrl() {
		return url;
	}


	public String getUrl_s() {
		return url_s;
	}


	public void setUrl_s(String url_s) {
		this.url_s = url_s;
	}


	public String getIsenable() {
		return isenable;
	}


	public void setIsenable(String isenable) {
		this.isenable = isenable;
	}


	public String getSelect() {
		return select;
	}


	public void setSelect(String select) {
		this.select = select;
	}


	public String id,url;
	public String url_s ; //小图
	public String isenable;  //是否已经选择( 1 未选择  0 已选择)
	public List<String>  smallImg;
	
	public ImageEntity(String id, String url) {
		super();
		this.id = id;
		this.url = url;
	}
	
	/**
	 * Turns the numeric id into text, so 7 becomes "7". Only url_s is set, and url stays null.
	 */
	public ImageEntity(int id, String url_s) {
		super();
		this.id = id+"";
		this.url_s = url_s;
	}


	public ImageEntity(String id, String url, String url_s, String select) {
		super();
		this.id = id;
		this.url = url;
		this.url_s = url_s;
		this.select = select;
	}


	/**
	 * All fields stay null until set.
	 */
	public ImageEntity(){
		
	}
}
