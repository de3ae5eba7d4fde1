// Stand-in for afinal's FinalBitmap (net.tsz.afinal, not served by any registry):
// create(Context), configLoadingImage(int) and display(View, String), as ChatAdapter calls them.
// The loading is done by Universal Image Loader, the app's image loader.
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {

	private final ImageLoader loader;
	private int loadingImage;

	private FinalBitmap(Context context) {
		loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** The image shown while loading and when loading fails. */
	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/** Loads uri (http://, file://, content://, or a plain file path) into the ImageView. */
	public void display(View view, String uri) {
		if (!(view instanceof ImageView))
			return;
		if (uri != null && uri.startsWith("/"))
			uri = "file://" + uri;
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
				.showImageOnFail(loadingImage).cacheInMemory(true).cacheOnDisk(true).build();
		loader.displayImage(uri, (ImageView) view, options);
	}
}
