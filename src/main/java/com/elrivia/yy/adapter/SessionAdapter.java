package com.elrivia.yy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Session;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.db.SessionDao;
import com.elrivia.yy.ui.ExpressionUtil;
import com.elrivia.yy.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊
 **/
public class SessionAdapter extends BaseAdapter {

	private Context mContext;
	
	private AppContext appContext;
	
	private List<Session> lists = new ArrayList<Session>();
	
	private SessionDao sessionDao;
	//根据会话来源查询联系人及其群组
	private ConstactDao constactDao;
	
	public SessionAdapter(Context context,AppContext appContext) {
		mContext = context;
		this.appContext=appContext;
		sessionDao=new SessionDao(mContext);
		constactDao=new ConstactDao(mContext);
	}
	
	/**
	 * The list is held by reference and not copied. Passing null is allowed because getCount then
	 * returns 0.
	 */
	public void setList(List<Session> list) {
		lists = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists != null ? lists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.fragment_news_item, null);
			holder = new Holder();
			holder.iv = (CircleImageView) convertView.findViewById(R.id.user_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.tv_tips = (TextView) convertView.findViewById(R.id.tips);
			holder.tv_content = (TextView) convertView.findViewById(R.id.content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_sex = (TextView) convertView.findViewById(R.id.text_sex);
			holder.tv_age = (TextView) convertView.findViewById(R.id.text_age);
			holder.tv_unReadCount = (TextView) convertView.findViewById(R.id.user_unread_text);
			holder.labelView=(TextView) convertView.findViewById(R.id.news_item_label_view);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		
		Session session = lists.get(position);
		if (session != null)
		{
			// 8 is the value of View.GONE.
			holder.tv_tips.setVisibility(8);
			String handleUrl = session.gethUrl();
			if(handleUrl==null){
				holder.iv.setImageResource(R.drawable.shouye_pic_bingren_1_2);
			}else {
				// The url last requested is kept as a tag under R.id.user_head, and the image is
				// loaded only when the url differs. Rebinding the same session does not reload the
				// avatar.
				if(holder.iv.getTag(R.id.user_head)==null||!holder.iv.getTag(R.id.user_head).toString().equals(handleUrl)) {
					
					holder.iv.setTag(R.id.user_head, handleUrl);
					appContext.getImageLoader().displayImage(handleUrl, holder.iv);
				}
			}

			// 显示人名 和标签
			if (!TextUtils.isEmpty(session.getFromName())) {
				String []splitnames=session.getFromName().split(",");
						
				// The name is the first comma part of fromName, and the group comes from the
				// contact found by getFrom(). For example, "Wang,VIP" in group "Ward 3" shows
				// "Wang (Ward 3) ". The one-part and multi-part branches render the same way.
				if(splitnames!=null&&splitnames.length==1){
					//把用户组关系关联上去
					if(constactDao.queryTheOneConstact(session.getFrom())!=null){
						String groupName= constactDao.queryTheOneConstact(session.getFrom()).getGroupName();
						//*******************如果群是空显示姓名一项 否则显示姓名（群组）**********************//
						if(!TextUtils.isEmpty(groupName)){
							holder.tv_name.setText(splitnames[0] +" ("+groupName+") ");
						}else{
							holder.tv_name.setText(splitnames[0]);
						}
					}
				}else if(splitnames!=null&&splitnames.length>=2){
					if(constactDao.queryTheOneConstact(session.getFrom())!=null){
						String groupName= constactDao.queryTheOneConstact(session.getFrom()).getGroupName();
						//*******************如果群是空显示姓名一项 否则显示姓名（群组）**********************//
						if(!TextUtils.isEmpty(groupName)){
							holder.tv_name.setText(splitnames[0] +" ("+groupName+") ");
						}else{
							holder.tv_name.setText(splitnames[0]);
						}
					}
				}
			}else{
				// When fromName is empty, the contact's username is shown in its place.
				if(constactDao.queryTheOneConstact(session.getFrom())!=null){
				String username = constactDao.queryTheOneConstact(session.getFrom()).getUsername();
				String groupName= constactDao.queryTheOneConstact(session.getFrom()).getGroupName();
				//*******************如果群是空显示姓名一项 否则显示姓名（群组）**********************//
				if(!TextUtils.isEmpty(groupName)){
					holder.tv_name.setText(username +" ("+groupName+") ");
				}else{
					holder.tv_name.setText(username);
				}
				}
			}

			// 显示消息类型  文本消息类型是自己解析的
			if (!TextUtils.isEmpty(session.getType())) {
				// Text and unknown message types go through ExpressionUtil.prase, and null content
				// is passed as "". Image and voice messages show fixed placeholders.
				if (session.getType().equals("msg_type_text")) {
					holder.tv_content.setText(ExpressionUtil.prase(mContext,
							holder.tv_content,
							session.getContent() == null ? "":session.getContent()));
				} else if (session.getType().equals("msg_type_img")) {
					holder.tv_content.setText("[图片]");
				} else if (session.getType().equals("msg_type_voice")) {
					holder.tv_content.setText("[语音]");
				} else {
					holder.tv_content.setText(ExpressionUtil.prase(mContext,
							holder.tv_content,
							session.getContent() == null ? "":session.getContent()));
				}
				
			}
			holder.tv_time.setText(session.getTime());
			holder.tv_sex.setText(session.getSex());
			// The literal string "null" counts as a missing age. "35" is shown as "35岁".
			if(TextUtils.isEmpty(session.getAge())||session.getAge().equalsIgnoreCase("null")){
				holder.tv_age.setVisibility(View.GONE);
			}else{
				holder.tv_age.setVisibility(View.VISIBLE);
				holder.tv_age.setText(session.getAge()+"岁");
			}
			
			if (!TextUtils.isEmpty(session.getNotReadCount())) {
				// A count of "0" hides the unread badge.
				if (session.getNotReadCount().equalsIgnoreCase("0")) {
					holder.tv_unReadCount.setVisibility(View.GONE);
				} else {
					holder.tv_unReadCount.setVisibility(View.VISIBLE);
					holder.tv_unReadCount.setText(session.getNotReadCount());
				}
			}
		}
		return convertView;
	}
	
	class Holder {
		CircleImageView iv;
		TextView tv_name;
		TextView tv_tips;
		TextView tv_content;
		TextView tv_time;
		TextView tv_sex;
		TextView tv_age;
		TextView tv_unReadCount;
		TextView labelView;
	}

}
