/*
 * A priced service item parsed from JSON. price is read with optInt, so a missing or non-numeric
 * price is 0 and a fractional one is truncated, e.g. 19.9 becomes 19. The checked flag is not part
 * of the JSON and starts false for every new object.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 价格项目 (serv_list 的元素); isChecked 只是本地勾选状态
 */
public class PriceInfo implements Serializable {

	private String id = "";
	private String name = "";
	private String remark = "";
	private int price = 0;
	private boolean isChecked = false;

	/** j 可以为 null(optJSONObject)，此时各项为空 */
	public PriceInfo(JSONObject j) {
		if (j == null) {
			return;
		}
		id = j.optString("id");
		name = j.optString("name");
		remark = j.optString("remark");
		price = j.optInt("price");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public int getPrice() {
		return price;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
