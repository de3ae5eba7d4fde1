/*
 * Server reply to an image upload. It holds a single image URL, a new avatar URL and a list of
 * prescription image URLs, and any of them that is not sent stays null.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 图片上传的结果
 */
public class ImagesUploadEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String url;	// 上传后的图片地址
	private String newHeadUrl;	// 新头像地址
	private List<String> imgUrl;	// 处方图片地址

	public String getUrl() {
		return url;
	}

	public String getNewHeadUrl() {
		return newHeadUrl;
	}

	public List<String> getImgUrl() {
		return imgUrl;
	}
}
