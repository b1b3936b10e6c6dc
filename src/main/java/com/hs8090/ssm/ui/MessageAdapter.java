/*
 * Binds MessageEntity rows to message_item views for the message list, reusing recycled rows
 * through a MesHoder stored in each view's tag. The adapter keeps the list it is given rather than
 * a copy of its own, so changes the activity makes to that list appear after notifyDataSetChanged.
 * setData swaps in a new list and notifies at once. The busy flag is only stored here; the
 * activity's scroll listener sets it.
 */
package com.hs8090.ssm.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.MessageEntity;

import java.util.List;

public class MessageAdapter extends BaseAdapter{
	
	private boolean busy = false;
	private Context context;
	private List<MessageEntity> data;
	/**
	 * Static, so each new adapter replaces it with an inflater from its own context.
	 */
	private static LayoutInflater inflater = null;

	public MessageAdapter(Context context,List<MessageEntity> data){
		this.context  =context;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		MesHoder holder = null;
		// A fresh row is inflated and its views are looked up once; recycled rows take the cached
		// holder from their tag.
		if(convertView==null){
			  convertView = inflater.inflate(R.layout.message_item, null);
			  holder = new MesHoder();
			  holder.imgView = (ImageView)convertView.findViewById(R.id.img_head); 
			  holder.acountView = (TextView)convertView.findViewById(R.id.txt_acount);
			  holder.senderView = (TextView)convertView.findViewById(R.id.txt_sender);
			  holder.dateView = (TextView)convertView.findViewById(R.id.txt_date);
			  holder.titleView = (TextView)convertView.findViewById(R.id.txt_title);
			  convertView.setTag(holder);
		}else{
			  holder = (MesHoder)convertView.getTag();
		}
		MessageEntity e = data.get(position);
		// The holder keeps the bound entity so a tapped row's view tag leads back to its message.
		holder.mesEntity = e;
		holder.senderView.setText(e.getNick());
		holder.dateView.setText(e.getSdate());
		holder.titleView.setText(e.getTitle());
		// Read messages show r2_icon and unread ones show r1_icon; both branches set the image so
		// recycled rows never keep a stale icon.
		if(e.isRead()){
			holder.imgView.setImageResource(R.drawable.r2_icon);
		}else {
			holder.imgView.setImageResource(R.drawable.r1_icon);
		}
		return convertView;
	}
	
	
	class MesHoder{
		MessageEntity mesEntity;
		ImageView imgView;
		TextView acountView;
		TextView senderView;
		TextView dateView;
		TextView titleView;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public List<MessageEntity> getData() {
		return data;
	}

	public void setData(List<MessageEntity> data) {
		// Notifies right away, so callers need no separate notify call.
		this.data = data;
		this.notifyDataSetChanged();
	}
}
