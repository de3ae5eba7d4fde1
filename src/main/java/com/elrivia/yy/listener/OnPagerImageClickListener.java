package com.elrivia.yy.listener;

/**
 * 首页图片轮换的事件监听
 * 
 */
public interface OnPagerImageClickListener {

	/**
	 * 监听click
	 */
	void onPagerClick();

}
