/*
 * Lists the open city names loaded from a raw JSON resource and returns the tapped name to the
 * caller with RESULT_OK. Names are read once in onCreate into cityList, which backs a plain
 * ArrayAdapter, so the clicked position maps directly to a list index.
 */
package com.hs8090.ssm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hs8090.ssm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市(开放城市 res/raw/city_list.json), 结果 extra "city" 为城市名
 */
public class CityListActivity extends Activity {
	private List<String> cityList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_city_list);
		try {
			JSONArray arr = new JSONObject(getCityJson(this)).getJSONArray("array");
			for (int i = 0; i < arr.length(); i++) {
				cityList.add(arr.getJSONObject(i).getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView lv = (ListView) findViewById(R.id.city_lv);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("city", cityList.get(position)));
				finish();
			}
		});
	}

	/** 开放城市列表 {"array":[{"id","name"},...]} */
	public static String getCityJson(Context c) {
		// The \\A delimiter matches only the start of input, so the single token is the whole
		// file; an empty resource gives an empty string, which makes the JSON parse in onCreate
		// fail.
		Scanner s = new Scanner(c.getResources().openRawResource(R.raw.city_list), "UTF-8").useDelimiter("\\A");
		String json = s.hasNext() ? s.next() : "";
		s.close();
		return json;
	}
}
