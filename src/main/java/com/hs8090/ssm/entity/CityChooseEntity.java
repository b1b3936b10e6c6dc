/*
 * A city id and name, built either directly or from a JSON object in which a missing key becomes
 * an empty string; it is Serializable, so it can be put into an Intent or Bundle.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 可选城市 {"id":..,"name":..}
 */
public class CityChooseEntity implements Serializable {

	private String id = "";
	private String name = "";

	public CityChooseEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public CityChooseEntity(JSONObject j) {
		id = j.optString("id");
		name = j.optString("name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
