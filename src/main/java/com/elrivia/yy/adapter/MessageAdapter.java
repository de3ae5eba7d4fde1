/*
 * Shows notification messages, each row holding two alternative layouts of which one is made
 * visible by the message's type. Type "1" uses the "xt" layout and type "2" uses the "ly" layout,
 * each filled with the message's title and creation date. Tapping the visible layout hands the
 * message to the MessageInterface registered through setMessageInterface, which must be set before
 * any row is tapped.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MsgEntity;
import com.elrivia.yy.interfacecall.MessageInterface;

import java.util.List;

public class MessageAdapter extends BaseAdapter{
	private Context context;//运行上下文
	private List<MsgEntity> list;//信息集合
	private LayoutInflater listContainer;//视图容器
	private AppContext appContext;
	private MessageInterface messageInterface;

	/**
	 * Read only when a row is clicked, so it may be set after construction but must be non-null by
	 * the first tap.
	 */
	public void setMessageInterface(MessageInterface messageInterface) {
		this.messageInterface = messageInterface;
	}

	public MessageAdapter(AppContext appContext, Context context, List<MsgEntity> list){//创建视图容器并设置上下文
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.appContext = appContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, since size is called on it
		// directly.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Writes each bound position to standard output on every bind.
		System.out.println(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_message_item, null);
			viewHolder = new ViewHolder();
			viewHolder.message_alert_ly = (RelativeLayout) convertView.findViewById(R.id.message_alert_ly);
			viewHolder.message_alert_ly_title = (TextView) convertView.findViewById(R.id.message_alert_ly_title);
			viewHolder.message_alert_ly_date = (TextView) convertView.findViewById(R.id.message_alert_ly_date);
			viewHolder.message_alert_ly_click = (ImageView) convertView.findViewById(R.id.message_alert_ly_click);
			viewHolder.message_alert_xt = (RelativeLayout) convertView.findViewById(R.id.message_alert_xt);
			viewHolder.message_alert_xt_title = (TextView) convertView.findViewById(R.id.message_alert_xt_title);
			viewHolder.message_alert_xt_date = (TextView) convertView.findViewById(R.id.message_alert_xt_date);
			viewHolder.message_alert_xt_click = (ImageView) convertView.findViewById(R.id.message_alert_xt_click);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final MsgEntity msgEntity = list.get(position);
		// Only types "1" and "2" are handled; a null entity or any other type leaves the row's
		// visibility, text and listeners as the recycled view had them.
		if (msgEntity != null) {
			if ("1".equals(msgEntity.getType())) {
				viewHolder.message_alert_xt.setVisibility(View.VISIBLE);
				viewHolder.message_alert_ly.setVisibility(View.GONE);

				// The listener is replaced on every bind and captures this row's entity, so a
				// recycled row never reports the message it showed before.
				viewHolder.message_alert_xt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageInterface.messageStartActivity(msgEntity);
					}
				});

				viewHolder.message_alert_xt_title.setText(msgEntity.getTitle());
				viewHolder.message_alert_xt_date.setText(msgEntity.getCreatedDate());

			} else if ("2".equals(msgEntity.getType())){
				viewHolder.message_alert_ly.setVisibility(View.VISIBLE);
				viewHolder.message_alert_xt.setVisibility(View.GONE);

				// The entity is also stored as the layout's tag, retrievable from the view through
				// getTag.
				viewHolder.message_alert_ly.setTag(msgEntity);
				viewHolder.message_alert_ly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageInterface.messageStartActivity(msgEntity);
					}
				});

				viewHolder.message_alert_ly_title.setText(msgEntity.getTitle());
				viewHolder.message_alert_ly_date.setText(msgEntity.getCreatedDate());
			}
		}

		return convertView;
	}

	/**
	 * Caches both layouts and their children, stored as the row tag, so recycled rows skip the
	 * lookups.
	 */
	public static class ViewHolder{
		RelativeLayout message_alert_ly;
		TextView message_alert_ly_title;
		TextView message_alert_ly_date;
		ImageView message_alert_ly_click;

		RelativeLayout message_alert_xt;
		TextView message_alert_xt_title;
		ImageView message_alert_xt_click;//系统提醒
		TextView message_alert_xt_date;
	}

}
