/*
 * Builds a spannable copy of message text in which each bracketed name that matches a drawable
 * resource is drawn as that image, scaled to the text. Names with no matching drawable stay as
 * plain text.
 */
package com.elrivia.yy.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析: a "[name]" in a message shows the app's drawable of that name, sized to the text.
 */
public class ExpressionUtil {

	/**
	 * Only lowercase letters, digits and underscores may appear between the brackets: [smile_1]
	 * matches, while [Smile] does not.
	 */
	private static final Pattern FACE = Pattern.compile("\\[([a-z0-9_]+)\\]");

	public static SpannableStringBuilder prase(Context context, TextView textView, String content) {
		// A null content becomes an empty builder, so the result is never null.
		SpannableStringBuilder sb = new SpannableStringBuilder(content == null ? "" : content);
		Matcher m = FACE.matcher(sb);
		// Icons are square at 1.3 times the text size; 20px text gives 26px icons.
		int size = (int) (textView.getTextSize() * 1.3f);
		while (m.find()) {
			int id = context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
			// getIdentifier returns 0 for an unknown name, which leaves that [name] visible as
			// text.
			if (id == 0)
				continue;
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, size, size);
			sb.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
