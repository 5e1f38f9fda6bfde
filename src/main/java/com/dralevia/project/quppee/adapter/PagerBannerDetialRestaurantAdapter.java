/*
 * Supplies the pages of a ViewPager: each page is an inflated banner whose ImageView shows the
 * image at the matching URL in the list, loaded through Universal Image Loader. With no root view,
 * the loader puts the image straight into the ImageView, centre-cropped. With a root view, the
 * bitmap is loaded, scaled to GlobeUtils.widthScreen keeping its aspect ratio, and the root view's
 * height is grown to the tallest banner seen so far. A tap on a page reports its position through
 * CallbackClick.
 */
package com.dralevia.project.quppee.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PagerBannerDetialRestaurantAdapter extends PagerAdapter {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ArrayList<String> displays = null;
	private Activity ac = null;
	private CallbackClick cb = null;
	/**
	 * Tallest scaled banner height applied to viewRoot so far; it starts at 0, so the first
	 * successful load always sets the height.
	 */
	private int maxHeight = 0;
	private View viewRoot;

	public PagerBannerDetialRestaurantAdapter(Activity ac,
			ArrayList<String> data, View viewRoot, CallbackClick cb) {
		this.displays = data;
		this.ac = ac;
		this.cb = cb;
		this.viewRoot = viewRoot;
		initImageLoader();
	}

	@Override
	public int getCount() {
		// A null entry in the list still produces a page; that page simply gets no image.
		return displays.size();
	}

	/**
	 * The field is per instance, so the null check passes on construction and the shared
	 * ImageLoader singleton is initialised with a default configuration built from the activity.
	 */
	private void initImageLoader() {
		if (imageLoader == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					ac).build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
		// ImageScaleType.NONE keeps the loader from resizing, so onLoadingComplete receives the
		// full bitmap for the manual scaling below; the Handler is created on the calling thread.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).handler(new Handler())
				.imageScaleType(ImageScaleType.NONE).build();

	}

	@Override
	public Object instantiateItem(View collection, final int position) {
		// The returned view is the key object that isViewFromObject and destroyItem receive back.
		View view = setInitView(position, collection);
		((ViewPager) collection).addView(view, 0);
		return view;
	}

	public View setInitView(final int position, View collection) {
		// Inflated with a null parent; the ViewPager supplies layout params when it adds the view.
		View view = ((LayoutInflater) collection.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.adapter_pager_banner_restaurant, null);
		final ImageView img = (ImageView) view.findViewById(R.id.img);
		String currentDisplay = displays.get(position);
		if (currentDisplay != null) {
			if (viewRoot == null) {
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(currentDisplay, img, options);
			} else {
				// Scale the image to screen width and grow the root view to the tallest banner
				imageLoader.loadImage(currentDisplay, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									// Example: an 800x400 image gives a ratio of 2.0, so a width
									// of 1080 gives a height of Math.round(1080 / 2.0) = 540.
									float ratio = (float) loadedImage
											.getWidth()
											/ loadedImage.getHeight();
									int width = GlobeUtils.widthScreen;

									int height = Math.round((float) width
											/ ratio);
									Bitmap bm = Bitmap.createScaledBitmap(
											loadedImage, width, height, false);
									img.setImageBitmap(bm);

									// The root only ever grows: after a 540 banner, a later 400
									// banner leaves it at 540, so shorter banners sit inside the
									// taller frame.
									if (maxHeight < height) {
										maxHeight = height;
										ViewGroup.LayoutParams lp = viewRoot
												.getLayoutParams();
										lp.height = height;
										viewRoot.setLayoutParams(lp);
									}

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});

			}

		}
		// The whole page is clickable, and the position is captured when the page is built.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb != null) {
					cb.onClick(position);
				}
			}
		});

		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Receives the position of the tapped page; a null callback makes taps do nothing.
	 */
	public interface CallbackClick {
		public void onClick(int position);
	}
}
