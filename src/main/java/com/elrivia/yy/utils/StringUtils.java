package com.elrivia.yy.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null, "" or only blanks */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** The object's text as an int, 0 when it is null or not a number. */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
