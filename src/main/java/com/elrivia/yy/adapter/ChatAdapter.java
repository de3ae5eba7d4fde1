/*
 * Binds a list of Msg objects to chat rows. Each row holds both an incoming (from) bubble and an
 * outgoing (to) bubble, and only one side is shown: the incoming side when getIsComing() is 0, the
 * outgoing side otherwise. Within that side, getType() picks the text, image, location or voice
 * widgets and hides the rest. Clicks open image or map pages, long clicks on text and image rows
 * broadcast the position, and voice clicks play audio through MediaManager. The fields viewanim
 * and viewanimLeft are shared by every row, so starting one voice animation resets the one that
 * ran before it.
 */
package com.elrivia.yy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.ImgPageActivity;
import com.elrivia.yy.activity.MessagePersonDataActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.ui.ExpressionUtil;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.utils.MediaManager;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

@SuppressLint("NewApi")
public class ChatAdapter extends BaseAdapter 
{
	/**
	 * Backing data, which may be null. When it is null, getCount reports 0 and getView returns the
	 * row without binding it. setList replaces it as a whole.
	 */
	private List<Msg> list;
	private Context mContext;
	private AppContext appContext;

	private ConstactDao constactDao;
	
	boolean ismHeadExsits = false;
	boolean isxgzHeadExsits = false;
	String mheadpath;
	String xgzheadpath;
	
	
	/**
	 * Lower and upper bounds, in pixels, used to size voice bubbles. They are set once in the
	 * constructor from the screen width.
	 */
	private int mMaxItemWith;
	private int mMinItemWith;
	
	private int isComing = 0;
	
	private FinalHttp fh;
	
	/**
	 * Avatar URL for incoming messages. When it is null, incoming rows show the bundled default
	 * avatar.
	 */
	private String handImgUrl;
	
	private View viewanim; // 右边 语音的动画推荐对象
	private View viewanimLeft; //左边 语音的动画推荐对象
	AnimationDrawable anim;
	
	private FinalBitmap finalImageLoader;//afinal 中的图片加载工具类                           
	/**
	 * Stores the data and the incoming avatar URL and sets up the map image loader with a
	 * placeholder. It then computes the voice width bounds and opens the contact DAO that is
	 * queried when an avatar is clicked.
	 */
	public ChatAdapter(Context context, List<Msg> list,AppContext appcontext,String handImgUrl) 
	{
		mContext = context;
		this.list = list;
		this.appContext = appcontext;
		this.handImgUrl = handImgUrl;
		
		finalImageLoader = FinalBitmap.create(context);
        finalImageLoader.configLoadingImage(R.drawable.location_default);
        
        fh = new FinalHttp();
		
		WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		// The bounds are 70% and 15% of the display width, so a 1080-pixel-wide screen gives
		// mMaxItemWith 756 and mMinItemWith 162.
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
		
		constactDao = new ConstactDao(context);
	}
	
	/**
	 * Swaps in a new list and asks the list view to rebind. onLongCilck also reads this field, so
	 * its stored positions index whichever list is current.
	 */
	public void setList(List<Msg> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() 
	{
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() 
	{
		return false;
	}

	/**
	 * Returning false for every row makes the list ignore item clicks and selection. All
	 * interaction goes through the listeners that getView sets on child views.
	 */
	@Override
	public boolean isEnabled(int position) 
	{
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		
		// One inflated layout holds both sides, so a recycled row must be fully reconfigured. Each
		// branch below sets the visibility of both containers and of its side's content widgets.
		ViewHodler holder;
		if (convertView == null)
		{
			holder = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_lv_item, null);
			holder.rl_chat = (RelativeLayout) convertView.findViewById(R.id.rl_chat);
			
			holder.fromIcon = (ImageView) convertView.findViewById(R.id.chatfrom_icon);
			holder.fromContainer = (RelativeLayout) convertView.findViewById(R.id.chart_from_container);
			holder.fromText = (TextView) convertView.findViewById(R.id.chatfrom_content);
			holder.fromImg = (ImageView) convertView.findViewById(R.id.chatfrom_img);
			holder.fromLocation = (ImageView) convertView.findViewById(R.id.chatfrom_location);
			holder.progress_load = (ProgressBar) convertView.findViewById(R.id.progress_load);
			holder.fromTime = (TextView) convertView.findViewById(R.id.chatfrom_time);
			holder.fromLength = convertView.findViewById(R.id.chatfrom_length);
			holder.fromRecorder = convertView.findViewById(R.id.chatfrom_recorder_anim);
			
			holder.toIcon = (ImageView) convertView.findViewById(R.id.chatto_icon);
			holder.toContainer = (RelativeLayout) convertView.findViewById(R.id.chart_to_container);
			holder.toText = (TextView) convertView.findViewById(R.id.chatto_content);
			holder.toImg = (ImageView) convertView.findViewById(R.id.chatto_img);
			holder.toLocation = (ImageView) convertView.findViewById(R.id.chatto_location);
			holder.toTime = (TextView) convertView.findViewById(R.id.chatto_time);
			holder.toLength = convertView.findViewById(R.id.chatto_length);
			holder.toRecorder = convertView.findViewById(R.id.chatto_recorder_anim);
			
			holder.time = (TextView) convertView.findViewById(R.id.chat_time);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHodler) convertView.getTag();
		}
		
		
		// With a null or empty list, the row is returned without binding.
		if (list == null || list.isEmpty())
		{
			return convertView;
		}
		
		final Msg msg = list.get(position);
		
		if(msg==null)
		{
			return convertView;
		}
		
		isComing = msg.getIsComing();
		
		if (msg.getIsComing() == 0)// 接受的消息
		{
			
			if (handImgUrl == null) {
				holder.fromIcon.setImageResource(R.drawable.shouye_pic_bingren_1_2);
			}else {
				// The avatar URL is cached as a tag keyed by the icon's id. The loader runs only
				// when the recycled view has no tag or holds a different URL, so scrolling over
				// rows with the same avatar does not reload it.
				if (holder.fromIcon.getTag(R.id.chatfrom_icon)==null) {
					holder.fromIcon.setTag(R.id.chatfrom_icon, handImgUrl);
					appContext.getImageLoader().displayImage(handImgUrl, holder.fromIcon);
				}else if (!holder.fromIcon.getTag(R.id.chatfrom_icon).toString().equals(handImgUrl)) {
					holder.fromIcon.setTag(R.id.chatfrom_icon, handImgUrl);
					appContext.getImageLoader().displayImage(handImgUrl, holder.fromIcon);
				}
			}
			
			holder.toContainer.setVisibility(View.GONE);
			holder.toIcon.setVisibility(View.INVISIBLE);
			
			holder.fromContainer.setVisibility(View.VISIBLE);
			holder.fromIcon.setVisibility(View.VISIBLE);
			holder.time.setText(msg.getDate());

			// Incoming text and system messages render alike. ExpressionUtil.prase turns the
			// content into spans, and Linkify.ALL then marks web addresses, e-mail addresses,
			// phone numbers and map addresses as links.
			if (msg.getType().equals("msg_type_text")|| msg.getType().equals("msg_type_system"))
			{
				holder.fromText.setVisibility(View.VISIBLE);
				holder.fromImg.setVisibility(View.GONE);
				holder.fromLocation.setVisibility(View.GONE);
				holder.progress_load.setVisibility(View.GONE);
				holder.fromTime.setVisibility(View.GONE);
				holder.fromLength.setVisibility(View.GONE);
				SpannableStringBuilder sb = ExpressionUtil.prase(mContext, holder.fromText,msg.getContent());
				holder.fromText.setText(sb);
				Linkify.addLinks(holder.fromText, Linkify.ALL);
			}
			else if (msg.getType().equals("msg_type_img"))
			{
				holder.fromText.setVisibility(View.GONE);
				holder.fromImg.setVisibility(View.VISIBLE);
				holder.fromLocation.setVisibility(View.GONE);
				holder.progress_load.setVisibility(View.GONE);
				holder.fromTime.setVisibility(View.GONE);
				holder.fromLength.setVisibility(View.GONE);
				// The image URL is kept as the view's tag and is loaded through the application's
				// shared image loader.
				holder.fromImg.setTag(msg.getContent());
				appContext.getImageLoader().displayImage(msg.getContent(), holder.fromImg);
			}
			else if (msg.getType().equals("msg_type_location"))
			{
				holder.fromText.setVisibility(View.GONE);
				holder.fromImg.setVisibility(View.GONE);
				holder.fromLocation.setVisibility(View.VISIBLE);
				holder.progress_load.setVisibility(View.GONE);
				holder.fromTime.setVisibility(View.GONE);
				holder.fromLength.setVisibility(View.GONE);
				// The message content is used verbatim as both the map centre and the marker
				// position. Empty content falls back to a fixed centre.
				String lat = msg.getContent();
				if (TextUtils.isEmpty(lat)) 
				{
					lat = "116.404,39.915";
				}
				// Loads, through FinalBitmap, a 320x240 static map image at zoom 17 with one
				// marker at the centre point.
				getImg(holder.fromLocation, "http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center="
						+ lat + "&markers=|" + lat + "&markerStyles=l,A,0xFF0000");
			}
			else if (msg.getType().equals("msg_type_voice")) 
			{
				holder.fromText.setVisibility(View.GONE);
				holder.fromImg.setVisibility(View.GONE);
				holder.fromLocation.setVisibility(View.GONE);
				holder.progress_load.setVisibility(View.GONE);
				holder.fromTime.setVisibility(View.VISIBLE);
				holder.fromLength.setVisibility(View.VISIBLE);
				// Bak1 holds the voice length in seconds, with null read as 0. It is rounded for
				// the label and followed by a double quote, so 10.4 shows as 10".
				holder.fromTime.setText(Math.round(Double.parseDouble(msg.getBak1()== null ? "0" : msg.getBak1())) + "\"");
				ViewGroup.LayoutParams lParams = holder.fromLength.getLayoutParams();
				// The bubble width grows linearly from mMinItemWith by mMaxItemWith/60 for each
				// second. With the 1080-pixel example, 10 s gives 162 + 756/60*10 = 288 pixels.
				lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f * Double.parseDouble(msg.getBak1()== null ? "0" : msg.getBak1()));
				holder.fromLength.setLayoutParams(lParams);
			}
		}
		else
		{
			 // Outgoing rows read the avatar URL from the stored property user.handleUrl on every
			 // bind. They use the same tag cache as incoming rows, keyed by the outgoing icon's
			 // id.
			 String handleUrl = appContext.getProperty("user.handleUrl");
			 if (handleUrl == null) {
				 holder.toIcon.setImageResource(R.drawable.shouye_pic_bingren_1_2);
			}else {
				if (holder.toIcon.getTag(R.id.chatto_icon)==null) {
					holder.toIcon.setTag(R.id.chatto_icon, handleUrl);
					appContext.getImageLoader().displayImage(handleUrl, holder.toIcon);
				}else if (!holder.toIcon.getTag(R.id.chatto_icon).toString().equals(handleUrl)) {
					holder.toIcon.setTag(R.id.chatto_icon, handleUrl);
					appContext.getImageLoader().displayImage(handleUrl, holder.toIcon);
				}
			}
			
			
			holder.toContainer.setVisibility(View.VISIBLE);
			holder.toIcon.setVisibility(View.VISIBLE);
			holder.fromContainer.setVisibility(View.GONE);
			holder.fromIcon.setVisibility(View.INVISIBLE);
			holder.time.setText(msg.getDate());
			
			if (msg.getType().equals("msg_type_text"))
			{
				holder.toText.setVisibility(View.VISIBLE);
				holder.toImg.setVisibility(View.GONE);
				holder.toLocation.setVisibility(View.GONE);
				holder.toLength.setVisibility(View.GONE);
				holder.toTime.setVisibility(View.GONE);
				
				// Outgoing text gets the same emoticon spans and link marking as incoming text.
				SpannableStringBuilder sb = ExpressionUtil.prase(mContext,holder.toText, msg.getContent());
				holder.toText.setText(sb);
				Linkify.addLinks(holder.toText, Linkify.ALL);
			}
			else if (msg.getType().equals("msg_type_img"))
			{
				holder.toText.setVisibility(View.GONE);
				holder.toImg.setVisibility(View.VISIBLE);
				holder.toLocation.setVisibility(View.GONE);
				holder.toLength.setVisibility(View.GONE);
				holder.toTime.setVisibility(View.GONE);
				holder.toImg.setTag(msg.getContent());
				appContext.getImageLoader().displayImage(msg.getContent(), holder.toImg);
			} 
			else if (msg.getType().equals("msg_type_location"))
			{
				holder.toText.setVisibility(View.GONE);
				holder.toImg.setVisibility(View.GONE);
				holder.toLocation.setVisibility(View.VISIBLE);
				holder.toLength.setVisibility(View.GONE);
				holder.toTime.setVisibility(View.GONE);
				String lat = msg.getContent();
				if (TextUtils.isEmpty(lat)) 
				{
					lat = "116.404,39.915";
				}
				getImg(holder.toLocation, "http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center="
						+ lat + "&markers=|" + lat + "&markerStyles=l,A,0xFF0000");
			}
			else if (msg.getType().equals("msg_type_voice"))
			{
				holder.toText.setVisibility(View.GONE);
				holder.toImg.setVisibility(View.GONE);
				holder.toLocation.setVisibility(View.GONE);
				holder.toLength.setVisibility(View.VISIBLE);
				holder.toTime.setVisibility(View.VISIBLE);
				holder.toTime.setText(Math.round(Double.parseDouble(msg.getBak1()== null ? "0" : msg.getBak1()))+ "\"");
				ViewGroup.LayoutParams lParams = holder.toLength.getLayoutParams();
				lParams.width = (int) (mMinItemWith + mMaxItemWith/ 60f * Double.parseDouble(msg.getBak1() == null ? "0" : msg.getBak1()));
				holder.toLength.setLayoutParams(lParams);
			}
		}
		
		// Listeners are attached again on every bind because rows are recycled. Each one captures
		// this row's position and message, so clicks act on the content currently shown.
		holder.fromText.setOnClickListener(new onClick(position, msg));
		holder.fromText.setOnLongClickListener(new onLongCilck(position));
		holder.toText.setOnClickListener(new onClick(position, msg));
		holder.toText.setOnLongClickListener(new onLongCilck(position));
		
		holder.fromImg.setOnClickListener(new onClick(position, msg));
		holder.fromImg.setOnLongClickListener(new onLongCilck(position));
		holder.toImg.setOnClickListener(new onClick(position, msg));
		holder.toImg.setOnLongClickListener(new onLongCilck(position));
		
		holder.fromLocation.setOnClickListener(new onClick(position, msg));
		holder.fromLocation.setOnLongClickListener(new onLongCilck(position));
		holder.toLocation.setOnClickListener(new onClick(position, msg));
		holder.toLocation.setOnLongClickListener(new onLongCilck(position));
		
		final ViewHodler hodler = holder;
		// Outgoing voice click: clears any running animation on either side and makes this row's
		// recorder view the current one. It then starts that view's frame animation and plays the
		// file named by getBak2.
		holder.toLength.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (viewanimLeft != null)
				{
					viewanimLeft.setBackgroundResource(R.drawable.adjleft);
					viewanimLeft = null;
				}
				
				if (viewanim != null)
				{
					//正在播放的切换到另一条语音，需要停止前者的语音动画。
					viewanim.setBackgroundResource(R.drawable.adj);
					viewanim = null;
				}
				//更换语音播放动画
				viewanim = hodler.toRecorder;
				viewanim.setBackgroundResource(R.drawable.play);
				AnimationDrawable drawable = (AnimationDrawable) viewanim.getBackground();
				drawable.start();
				
				// When playback completes, the listener resets whatever view viewanim holds at
				// that moment to the static drawable.
				MediaManager.playSound(msg.getBak2(), new MediaPlayer.OnCompletionListener()
				{
					
					@Override
					public void onCompletion(MediaPlayer mp) 
					{
						if (viewanim != null)
							viewanim.setBackgroundResource(R.drawable.adj);
					}
				});
			}
		});
		holder.toLength.setOnLongClickListener(new onLongCilck(position));
		
		
		// Mirrors the outgoing voice click, but uses the left-hand drawables and plays the file
		// named by getContent.
		holder.fromLength.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (viewanim != null)
				{
					viewanim.setBackgroundResource(R.drawable.adj);
					viewanim = null;
				}
				
				if (viewanimLeft != null)
				{
					viewanimLeft.setBackgroundResource(R.drawable.adjleft);
					viewanimLeft = null;
				}
				viewanimLeft = hodler.fromRecorder;
				viewanimLeft.setBackgroundResource(R.drawable.play_left);
				AnimationDrawable drawable = (AnimationDrawable) viewanimLeft.getBackground();
				drawable.start();
				
				MediaManager.playSound(msg.getContent(), new MediaPlayer.OnCompletionListener() 
				{
					@Override
					public void onCompletion(MediaPlayer mp) 
					{
						if (viewanimLeft != null)
							viewanimLeft.setBackgroundResource(R.drawable.adjleft);
					}
				});
			}
		});
		holder.fromLength.setOnLongClickListener(new onLongCilck(position));
		// An avatar click opens the contact page for a non-empty sender id. inBlack is added only
		// when the contact exists in the local database. It is true when the contact's group name
		// equals the fixed string, case-insensitively, and false otherwise.
		holder.fromIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (msg != null)
				{
					if (!TextUtils.isEmpty(msg.getFromUser())) 
					{
						Intent intent = new Intent(mContext,MessagePersonDataActivity.class);
						intent.putExtra("id",msg.getFromUser());
						if (constactDao.queryTheOneConstact(msg.getFromUser())!=null) 
						{
							if (constactDao.queryTheOneConstact(msg.getFromUser()).getGroupName().equalsIgnoreCase("黑名单"))
							{
								intent.putExtra("inBlack", true);
							}
							else
							{
								intent.putExtra("inBlack", false);
							}
						}
						mContext.startActivity(intent);
					}
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Long-click handler that keeps the position captured at bind time and reads the message from
	 * the current list when it fires.
	 */
	class onLongCilck implements View.OnLongClickListener
	{
		int position;

		public onLongCilck(int position) 
		{
			this.position = position;
		}

		@Override
		public boolean onLongClick(View arg0) 
		{
			if (list.isEmpty())
				return true;

			// Only image and text messages report a long click. They do so by broadcasting the
			// action chat_adapter_on_long with type 1 and the position.
			if (list.get(position).getType().equals("msg_type_img") || list.get(position).getType().equals("msg_type_text"))
			{
				Intent intent = new Intent("chat_adapter_on_long");
				intent.putExtra("type", 1);
				intent.putExtra("position", position);
				mContext.sendBroadcast(intent);
			}
			// Returning true consumes the long click for every message type, so no ordinary click
			// fires after it.
			return true;
		}

	}

	/**
	 * Click handler that acts on the message captured at bind time. Voice bubbles have their own
	 * listeners, so the voice branch here does nothing.
	 */
	class onClick implements View.OnClickListener 
	{
		int position;
		Msg msg;

		public onClick(int position, Msg msg) 
		{
			this.position = position;
			this.msg = msg;
		}

		@Override
		public void onClick(View arg0) 
		{
			String content = msg.getContent();
			
			if (msg.getType().equals("msg_type_img")) 
			{
				Intent intentImg = new Intent(mContext,ImgPageActivity.class);
				intentImg.putExtra("url", content);
				mContext.startActivity(intentImg);
			} 
			else if (msg.getType().equals("msg_type_location")) 
			{
				// The toast text comes from stored preferences and the map centre from the message
				// content, as the row shows it; fixed fallbacks are used when they are empty.
				String address = PreferencesUtils.getSharePreStr(mContext,"location_adr_detail");

				if (TextUtils.isEmpty(address))
					address = "无法获取当前位置";
				Toast.makeText(mContext, address, Toast.LENGTH_LONG).show();
				String lat = content;
				if (TextUtils.isEmpty(lat))
					lat = "116.404,39.915";
				Intent intentMap = new Intent(mContext,ImgPageActivity.class);
				// The map page shows a larger 480x800 image of the same point and zoom as the row.
				intentMap.putExtra("url","http://api.map.baidu.com/staticimage?width=480&height=800&zoom=17&center="+ lat + "&markers=|" + lat + "&markerStyles=l,A,0xFF0000");
				mContext.startActivity(intentMap);
			} 
			else if (msg.getType().equals("msg_type_voice")) 
			{
			}
		}

	}

	/**
	 * Shows the image at path through FinalBitmap. An empty or null path shows the launcher icon
	 * instead.
	 */
	void getImg(ImageView iv, String path) 
	{
		if (!TextUtils.isEmpty(path)) 
		{
			finalImageLoader.display(iv, path);
		} else
		{
			iv.setImageResource(R.drawable.ic_launcher);
		}
	}

	/**
	 * Views of one row, looked up once when the row is inflated and stored as its tag.
	 */
	class ViewHodler 
	{
		RelativeLayout rl_chat;
		
		ImageView fromIcon;
		RelativeLayout fromContainer;
		TextView fromText;
		ImageView fromImg;
		ImageView fromLocation;
		ProgressBar progress_load;
		TextView fromTime;
		View fromLength;
		View fromRecorder;

		ImageView toIcon;
		RelativeLayout toContainer;
		TextView toText;
		ImageView toImg;
		ImageView toLocation;
		TextView toTime;
		View toLength;
		View toRecorder;
		TextView time;
	}
}
