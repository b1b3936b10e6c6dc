/*
 * Remembers, in a shared static list, which price items were ticked, so a later screen can re-tick
 * items with the same ids.
 */
package com.hs8090.utils;

import com.hs8090.ssm.entity.PriceInfo;

import java.util.ArrayList;

/**
 * 发布作品/服务时已选的价格项目
 */
public class PriceChoose {
	public static ArrayList<PriceInfo> staticChooseList = new ArrayList<PriceInfo>();

	/** 把勾选的项目放进 staticChooseList */
	public static ArrayList<PriceInfo> getChooseList(ArrayList<PriceInfo> list) {
		// Cleared first so each call replaces the previous selection instead of adding to it. The
		// returned list is that same shared list.
		staticChooseList.clear();
		for (PriceInfo p : list) {
			if (p.isChecked()) {
				staticChooseList.add(p);
			}
		}
		return staticChooseList;
	}

	/** 已选过的项目(按 id)重新标为勾选 */
	public static ArrayList<PriceInfo> setChoose(ArrayList<PriceInfo> list) {
		for (PriceInfo p : list) {
			for (PriceInfo c : staticChooseList) {
				// Items match by id rather than by identity, so fresh objects from a reload are
				// re-ticked. Items are never unticked here, and a duplicate id just sets true
				// twice.
				if (p.getId().equals(c.getId())) {
					p.setChecked(true);
				}
			}
		}
		return list;
	}
}
