package com.elrivia.yy.utils;

/**
 * 文件工具
 */
public class FileUtils {

	/** The extension after the file name's last dot ("jpg"), "" when there is none. */
	public static String getFileFormat(String path) {
		if (StringUtils.isEmpty(path))
			return "";
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
