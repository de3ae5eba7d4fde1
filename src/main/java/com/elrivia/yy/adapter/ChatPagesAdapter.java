/*
 * Binds ChatPagesBean items to chat rows using two layouts: a left layout when getMsgType() is
 * true and a right layout otherwise. getItemViewType reports the same choice, so the list only
 * hands back a recycled view of the matching layout. getView then fills the message and date
 * through a ViewHolder and wires the avatar click on left rows.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.MessagePersonDataActivity;
import com.elrivia.yy.bean.ChatPagesBean;

import java.util.List;

public class ChatPagesAdapter extends BaseAdapter {

	private List<ChatPagesBean> mDataArrays;
	private Context context;

	// 两个不同的布局
	private static final int ITEMCOUNT = 2;

	// 构造函数
	public ChatPagesAdapter(Context context, List<ChatPagesBean> mDataArrays) {
		this.context = context;
		this.mDataArrays = mDataArrays;
	}

	@Override
	public int getCount() {

		// mDataArrays is read directly, so it must not be null.
		return mDataArrays.size();
	}

	@Override
	public Object getItem(int position) {

		return mDataArrays.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public int getViewTypeCount() {

		return ITEMCOUNT;
	}

	@Override
	public int getItemViewType(int position) {

		// true maps to 0 and false to 1. Both values are below the 2 returned by getViewTypeCount,
		// which the list view requires.
		return mDataArrays.get(position).getMsgType() ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}

	// 每个convert view都会调用此方法，获得当前所需要的view样式
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		ChatPagesBean chatPagesBean = mDataArrays.get(position);

		boolean isComMsg = chatPagesBean.getMsgType();

		// The layout is chosen only when a new view is inflated; a recycled view comes from the same
		// view type and so already has the right side.
		if (convertView == null) {

			if (isComMsg) {

				convertView = View.inflate(context,
						R.layout.adapter_chat_pages_left, null);

			} else {

				convertView = View.inflate(context,
						R.layout.adapter_chat_pages_right, null);

			}
			viewHolder = new ViewHolder();
			viewHolder.neirong = (TextView) convertView.findViewById(R.id.neirong);
			viewHolder.shijian = (TextView) convertView.findViewById(R.id.shijian);
			viewHolder.touxiang = (ImageView) convertView
					.findViewById(R.id.touxiang);
			convertView.setTag(viewHolder);
		
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		viewHolder.neirong.setText(chatPagesBean.getMessage());
		viewHolder.shijian.setText(chatPagesBean.getDate());
		
		// On left rows, an avatar click opens the contact page without extras. On right rows, the
		// listener is cleared.
		if (isComMsg) {
			//用户头像点击
			viewHolder.touxiang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MessagePersonDataActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			viewHolder.touxiang.setOnClickListener(null);
		}
		return convertView;
	}
	class ViewHolder {
		private TextView shijian;
		private TextView neirong;
		private ImageView touxiang;
	}
	public interface IMsgViewType {

		// 0：对方（medic)发来消息    1：用户（user)发出消息
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

}
