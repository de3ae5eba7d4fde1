package com.elrivia.yy.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.elrivia.yy.activity.WelcomeActivity;
import com.elrivia.yy.entity.MedicineListEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.UserEntity;
import com.elrivia.yy.entity.UserStateEntity;
import com.elrivia.yy.http.ApiClient;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 全局应用程序类：保存配置属性、图片加载器、聊天连接，并提供服务器接口
 */
public class AppContext extends Application {
	/** 拍照、录音等文件的保存目录 */
	public static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yy/";
	/** 登录成功后由 MsfService 设置 */
	public static XMPPConnection xmppConnection;

	private static final String CONFIG = "app_config";
	private final Gson gson = new Gson();
	private final ApiClient api = new ApiClient();
	private ImageLoader imageLoader;

	/** 属性保存在私有配置中，应用重启后仍在；没有时返回 null */
	public String getProperty(String key) {
		return getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString(key, null);
	}

	public void setProperty(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit();
		editor.putString(key, value).commit();
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			}
		}
		return imageLoader;
	}

	/** 关闭所有界面，从启动页重新开始 */
	public void reboot() {
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private <T> T call(Class<T> cls, String method, String... nameValues) throws Exception {
		return gson.fromJson(api.post(this, method, nameValues), cls);
	}

	/** 发送短信验证码，type：1 登录/注册，2 找回密码，3 更换手机 */
	public MessagesEntity sendSms(Context context, String tel, String type) throws Exception {
		return call(MessagesEntity.class, "sendSms", "tel", tel, "type", type);
	}

	/** 医生状态；同时记下 user.stat（0000 已通过，0002 审核中，0003 未认证） */
	public UserStateEntity getUserState(Context context, String tel, String type) throws Exception {
		UserStateEntity entity = call(UserStateEntity.class, "getUserState", "tel", tel, "type", type);
		if (entity != null && "0000".equals(entity.getCode())) {
			String state = entity.getState();
			setProperty("user.stat", "2".equals(state) || "3".equals(state) ? "000" + state : "0000");
		}
		return entity;
	}

	/** 账号密码登录 */
	public UserEntity login(Context context, String tel, String password) throws Exception {
		return call(UserEntity.class, "login", "tel", tel, "password", password);
	}

	/** 药典中的全部药材 */
	public MedicineListEntity getMedicineInfo() throws Exception {
		return call(MedicineListEntity.class, "getMedicineInfo");
	}
}
