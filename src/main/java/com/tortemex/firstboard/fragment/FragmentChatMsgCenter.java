/*
 * Shows chat notification messages in a list. Tapping an item marks it read in the database and in
 * memory, then opens a project page or a system-message detail page depending on its type. The
 * fragment and its adapter share listData and the isShowCheck flag. The flag shows or hides each
 * row's checkbox and the bottom bar holding the check-all and delete buttons, and the checked
 * flags on the items drive deletion. setShowCheck and reloadDataFromDB touch views made in
 * onCreateView, so they must be called only after it has run.
 */
package com.tortemex.firstboard.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.activity.chat.ActChatSysDetail;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseInfo;
import com.tortemex.firstboard.dao.DaoChat;
import com.tortemex.firstboard.model.ChatMsg;
import com.tortemex.mu.util.MULog;

import java.util.List;

public class FragmentChatMsgCenter extends Fragment{
	private ListView listView;
	private TextView tipLayout;
	private boolean isShowCheck =false;
	private LinearLayout bottom ;
	private List<ChatMsg> listData;
	/**
	 * The list is kept by reference, so deletions made here are also visible to whoever passed it
	 * in.
	 */
	public FragmentChatMsgCenter(List<ChatMsg> list){
		listData = list;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.item_chat_fragment, container,
				false);
		bottom = (LinearLayout) v.findViewById(R.id.bottomBar);
		if(isShowCheck){
			bottom.setVisibility(View.VISIBLE);
		}else{
			bottom.setVisibility(View.GONE);
		}
		
		listView = (ListView) v.findViewById(R.id.listView1);
		
		listView.setAdapter(new myAdapter(getActivity(),listData));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The row is marked read both in the database and on the item, so the unread
				// indicator is already hidden when the adapter redraws, before the new screen
				// opens.
				new DaoChat(getActivity()).readMsg(listData.get(position).getChatMsgId());
				listData.get(position).setRead(true);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				ChatMsg temp = listData.get(position);
				Intent i = new Intent();
				String dataid = listData.get(position).getId();
				String url = listData.get(position).getTarget();
				System.out.println(dataid);
				System.out.println(url);
				// Type "1" opens the project screen only when the item's id is non-empty. Type "0"
				// opens the detail screen with the target as its URL. Any other type is only
				// marked read.
				if(temp.getType().equals("1")){
					if(dataid != null && dataid.length() != 0){
						i.putExtra("msgId", listData.get(position).getChatMsgId());
						i.putExtra("projectId", dataid);
						i.setClass(getActivity(), ActNewHouseInfo.class);
						startActivity(i);					
					}
				}else if(temp.getType().equals("0")){
					i.putExtra("msgId", listData.get(position).getChatMsgId());
					i.putExtra("detailUrl", url);
					i.setClass(getActivity(), ActChatSysDetail.class);
					startActivity(i);
				}
			}
			
		});      
		tipLayout = (TextView) v.findViewById(R.id.chat_default_tip_layout);
		listView.setEmptyView(tipLayout);
		Button btnCheckAll = (Button) v.findViewById(R.id.button1);
		Button btnDelete = (Button) v.findViewById(R.id.button2);
		btnCheckAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Sets every item checked; nothing here clears the flags again.
				for(ChatMsg msg:listData){
					msg.setCheck(true);
				}
				((myAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
			
		});
		btnDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The whole list goes to delMsg before checked items are dropped from memory, so
				// DaoChat sees the check flags as they currently stand.
				new DaoChat(getActivity()).delMsg(listData);
				// Walks backwards so that removing index i leaves lower indices unchanged. With
				// three items and the first two checked, i=2 is kept, then i=1 and i=0 are
				// removed.
				for(int i= listData.size()-1;i>=0;i--){
					ChatMsg chatMsg = listData.get(i);
					if(chatMsg.isCheck()){
						listData.remove(i);
					}
				}
				MULog.d("listDataSize", "listDataSize:"+listData.size());
				((myAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		});
		
		return v;
	}
	public void setShowCheck(boolean b){
		isShowCheck =b;
		if(isShowCheck){
			((myAdapter) listView.getAdapter()).notifyDataSetChanged();
			bottom.setVisibility(View.VISIBLE);
		}else{
			((myAdapter) listView.getAdapter()).notifyDataSetChanged();
			bottom.setVisibility(View.GONE);
		}
		
	}
	public boolean isShowCheck(){
		return isShowCheck ;
	}
	/**
	 * Replaces listData with a fresh list for type2 and builds a new adapter, since the old
	 * adapter still holds the previous list. The click handlers read the field, so they follow the
	 * new list.
	 */
	public void reloadDataFromDB(String type2){
		MULog.d("reloadData",type2);
		listData = new DaoChat(getActivity()).getMsg(type2);
		MULog.d("listDataSize", "listDataSize:"+listData.size());
		listView.setAdapter(new myAdapter(getActivity(),listData));
		((myAdapter) listView.getAdapter()).notifyDataSetChanged();
	}
	  class myAdapter extends BaseAdapter{
			private Context c;
			private List<ChatMsg> data;

			public myAdapter(Context c, List<ChatMsg> listData) {
				this.c = c;
				this.data = listData;
			}

			@Override
			public int getCount() {
				return data !=null ? data.size():0;
			}

			@Override
			public ChatMsg getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(c).inflate(
							R.layout.item_chatmsg, null);
					holder.iv=(ImageView) convertView.findViewById(R.id.chat_default_img);
					holder.tv=(TextView)convertView.findViewById(R.id.chat_msg);
					holder.tv_time=(TextView)convertView.findViewById(R.id.chat_time);
					holder.cb = (CheckBox) convertView.findViewById(R.id.item_checkBox);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The listener is replaced before setChecked below. On a recycled row, the change
				// fired by setChecked therefore writes to this position's item, not to the one the
				// view showed before.
				holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						data.get(position).setCheck(isChecked);
					}
					
				});
				if(isShowCheck){
					holder.cb.setVisibility(View.VISIBLE);
				}else{
					holder.cb.setVisibility(View.GONE);
				}if(data.get(position).isCheck()){
					holder.cb.setChecked(true);
				}else{
					holder.cb.setChecked(false);
				}
				// Unread items keep the indicator image visible; read items hide it.
				if(data.get(position).isRead()){
					holder.iv.setVisibility(View.GONE);
				}else{
					holder.iv.setVisibility(View.VISIBLE);
				}
				holder.tv.setText(data.get(position).getMsg());
				holder.tv_time.setText(data.get(position).getDate());
				return convertView;
			}
			public class ViewHolder{
				public ImageView iv;
				public TextView tv;
				public TextView tv_time;
				public CheckBox cb;

			}

		}
	
}
