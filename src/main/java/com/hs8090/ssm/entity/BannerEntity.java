/*
 * Holds one banner ad parsed from JSON, where optString leaves a missing key as an empty string.
 * The no-argument constructor gives an entry with an empty image path, which BannerAdapter passes
 * on as null.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 轮播广告 (advert_list 接口 data.array 的元素): url 为点击打开的网页, img 为图片相对路径
 */
public class BannerEntity implements Serializable {

	private String url = "";
	private String title = "";
	private String img = "";

	/** 占位项(无图片) */
	public BannerEntity() {
	}

	public BannerEntity(JSONObject j) {
		url = j.optString("url");
		title = j.optString("title");
		img = j.optString("img");
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}
}
