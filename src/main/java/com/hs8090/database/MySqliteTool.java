/*
 * Stores received messages in a local SQLite table keyed by message id plus receiving uid, so the
 * same message can exist once per user. MsgService fills it through queryMes and add, list screens
 * read it through query, and isRead drives the unread badge. toEntity turns rows back into
 * MessageEntity objects by copying the text columns through a JSONObject, so the entity's JSON
 * constructor can be reused.
 */
package com.hs8090.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地消息表 messages, 按接收者 uid 区分; 同一条消息(id, uid)只存一次
 */
public class MySqliteTool extends SQLiteOpenHelper {
	private static final String TABLE = "messages";
	private static final String[] TEXT_COLS = { "id", "nick", "sdate", "title", "cont" };

	public MySqliteTool(Context c) {
		// Schema version 1; raising it runs onUpgrade.
		super(c, "ssm_msg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE + " (id text, nick text, sdate text, title text, cont text,"
				+ " isread integer, uid text, primary key (id, uid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops every stored message and read flag; nothing is migrated.
		db.execSQL("drop table if exists " + TABLE);
		onCreate(db);
	}

	/** 该用户的消息, 新的在前 */
	public List<MessageEntity> query(String uid) {
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		// sdate is a text column, so rows are sorted by string comparison, and they come out
		// newest first only when all dates share one fixed format.
		Cursor c = getReadableDatabase().query(TABLE, null, "uid=?", new String[] { uid }, null, null, "sdate desc");
		while (c.moveToNext()) {
			list.add(toEntity(c, uid));
		}
		c.close();
		return list;
	}

	public MessageEntity queryMes(String sdate, String uid) {
		Cursor c = getReadableDatabase().query(TABLE, null, "sdate=? and uid=?", new String[] { sdate, uid }, null, null, null);
		// Only the first matching row is returned; the result is null when there is none.
		MessageEntity me = c.moveToFirst() ? toEntity(c, uid) : null;
		c.close();
		return me;
	}

	/** 有未读消息时为 true */
	public boolean isRead(String uid) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "id" }, "uid=? and isread=0", new String[] { uid }, null, null, null);
		// Counts rows with isread 0, so true means at least one unread message exists for this
		// uid.
		boolean unread = c.getCount() > 0;
		c.close();
		return unread;
	}

	/** 记入当前登录用户的 uid; 已有的消息不再重复存 */
	public void add(ContentValues v) {
		v.put("uid", Globle.userInfo.getId());
		// With the (id, uid) primary key and CONFLICT_IGNORE, a second insert of the same message
		// for the same user is dropped without an error.
		getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void updateRead(String id) {
		ContentValues v = new ContentValues();
		v.put("isread", true);
		// Matches on id alone, so every uid's row with that id is marked read; the boolean is
		// stored as 1.
		getWritableDatabase().update(TABLE, v, "id=?", new String[] { id });
	}

	public void del(String where, String[] args) {
		getWritableDatabase().delete(TABLE, where, args);
	}

	public void delAll(String uid) {
		getWritableDatabase().delete(TABLE, "uid=?", new String[] { uid });
	}

	private MessageEntity toEntity(Cursor c, String uid) {
		JSONObject j = new JSONObject();
		try {
			for (String col : TEXT_COLS) {
				// A null column value makes put remove the key, so optString in the entity yields
				// an empty string.
				j.put(col, c.getString(c.getColumnIndex(col)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageEntity me = new MessageEntity(j, uid);
		// isread holds 1 or 0, written from a boolean by add or updateRead.
		me.setRead(c.getInt(c.getColumnIndex("isread")) == 1);
		return me;
	}
}
