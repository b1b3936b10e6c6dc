/*
 * Holds one job application parsed from JSON: the request id, the applicant's uid, nickname,
 * avatar and score, and the date. Strings default to empty and the score to 0; optInt also yields
 * 0 for a value that is not numeric.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 入职申请 (job_req_list 接口 data.array 的元素)
 */
public class JobReqEntity implements Serializable {

	private String id = "";
	private String uid = "";
	private String nickName = "";
	private String sdate = "";
	private String head_img = "";
	private int score = 0;

	/** j 可以为 null(optJSONObject)，此时各项为空 */
	public JobReqEntity(JSONObject j) {
		if (j == null) {
			return;
		}
		id = j.optString("id");
		uid = j.optString("uid");
		nickName = j.optString("nickName");
		sdate = j.optString("sdate");
		head_img = j.optString("head_img");
		score = j.optInt("score");
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getSdate() {
		return sdate;
	}

	public String getHead_img() {
		return head_img;
	}

	public int getScore() {
		return score;
	}
}
