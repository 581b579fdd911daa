/*
 * Fills a fixed grid of four ImageViews, slot 0 the large one and slots 1-3 the small ones, from a
 * list of image urls. The array overload wraps its input with Arrays.asList and forwards to the
 * list version, which does all the work.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belromex.app.R;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

/**
 * 图集封面：最多四张图片拼在一起，一张大图在左，三张小图在右
 */
public class CollIcon extends LinearLayout {

	private ImageView[] mIcons = new ImageView[4];

	public CollIcon(Context context) {
		this(context, null);
	}

	public CollIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.view_coll_icon, this);
		mIcons[0] = (ImageView) findViewById(R.id.img_coll_icon_big);
		mIcons[1] = (ImageView) findViewById(R.id.img_coll_icon_small_1);
		mIcons[2] = (ImageView) findViewById(R.id.img_coll_icon_small_2);
		mIcons[3] = (ImageView) findViewById(R.id.img_coll_icon_small_3);
	}

	/**
	 * The cover string split on commas, e.g. "a,b" fills the big icon with a and the first small
	 * one with b. Empty entries and slots without a url show the placeholder colour.
	 */
	public void setIcon(String[] urls) {
		setIcon(urls == null ? null : Arrays.asList(urls));
	}

	public void setIcon(List<String> urls) {
		for (int i = 0; i < mIcons.length; i++) {
			// Urls beyond four are ignored and missing ones count as empty, so a null or short
			// list clears the remaining slots.
			String url = (urls != null && i < urls.size()) ? urls.get(i) : null;
			if (TextUtils.isEmpty(url)) {
				// Setting the placeholder also replaces an earlier image when the view is refilled
				// with fewer urls.
				mIcons[i].setImageResource(R.color.home_add_and_like_bg);
			} else {
				// The same suffix is appended to every url before loading, and the display options
				// come from the shared ImageLoaderHelper.
				ImageLoader.getInstance().displayImage(url + "!small9", mIcons[i],
						ImageLoaderHelper.getInstance(getContext()).getDisplayOptions());
			}
		}
	}
}
