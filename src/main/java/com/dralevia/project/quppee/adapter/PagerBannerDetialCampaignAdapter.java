/*
 * Supplies ViewPager pages, one per image URL in displays, each built from the
 * adapter_pager_banner_campaign layout. Without a viewRoot each image loads straight into its
 * page, center-cropped. With one, each bitmap is scaled to the screen width with its aspect ratio
 * kept, and viewRoot's height is raised to the tallest page loaded so far, tracked in maxHeight.
 * Tapping a page passes its position to the optional CallbackClick.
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

public class PagerBannerDetialCampaignAdapter extends PagerAdapter {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ArrayList<String> displays = null;
	private Activity ac = null;
	/**
	 * Optional; taps are ignored when null.
	 */
	private CallbackClick cb = null;
	/**
	 * When set, its height is raised to fit the tallest banner loaded; when null, images are
	 * center-cropped instead.
	 */
	private View viewRoot;
	/**
	 * Tallest scaled banner height so far; starts at 0 and only grows.
	 */
	private int maxHeight = 0;
	public PagerBannerDetialCampaignAdapter(Activity ac, ArrayList<String> data, View viewRoot, CallbackClick cb) {
		super();
		this.displays = data;
		this.ac = ac;
		this.cb = cb;
		this.viewRoot = viewRoot;

		initImageLoader();
	}
	
	@Override
	public int getCount() {
		return displays.size();
	}
	

	private void initImageLoader() {
  		if (imageLoader == null) {
  			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ac).build();
  			
  			imageLoader = ImageLoader.getInstance();
  			imageLoader.init(config);
  		}

  		// Pages are cached in memory and on disc, left unscaled, and delivered through a Handler
  		// on the thread that builds the adapter.
  		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).handler(new Handler()).imageScaleType(ImageScaleType.NONE).build();
  	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page's key object is its own view, as instantiateItem returns it.
		return arg0 == arg1;
	}
	
	
	
	@Override
	public Object instantiateItem(View collection, final int position) {

		// setInitView builds the page; it is then added to the pager at child index 0 and returned
		// as the page's key.
		View view  = setInitView(position, collection);
		
		((ViewPager) collection).addView(view, 0);
		return view;
	}

	public View setInitView(final int position,View collection) {
		// The page is inflated with no parent, so the pager's addView attaches it.
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.adapter_pager_banner_campaign, null);
		final ImageView img = (ImageView) view.findViewById(R.id.img);	
		String currentDisplay = displays.get(position);
		// A null URL leaves the image empty, but the page is still added and clickable.
		if(currentDisplay != null)
		{
			if(viewRoot == null)
			{
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(currentDisplay, img, options);
			}
			else
			{
				// Scale the image to the screen width and grow the root view to the tallest page
				imageLoader.loadImage(currentDisplay, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(loadedImage!=null) {
							// Example: an 800x400 bitmap gives ratio 2.0; with a screen width of
							// 1080 the height is round(1080 / 2.0) = 540.
							float aspectRatio = loadedImage.getWidth() /
									(float) loadedImage.getHeight();
							int width = GlobeUtils.widthScreen;
							int height = Math.round(width / aspectRatio);
							
							Bitmap bm = Bitmap.createScaledBitmap(loadedImage, width, height, false);
							img.setImageBitmap(bm);
							
							// Only a taller page resizes viewRoot, so a shorter later page leaves
							// the height at the maximum.
							if(maxHeight < height)
							{
								maxHeight = height;
								ViewGroup.LayoutParams lp = viewRoot.getLayoutParams();
								lp.height = height;
								viewRoot.setLayoutParams(lp);
							}
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}


		}

		// Reports the page's position, captured when the page was built, to cb.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(cb !=null)
				{
					PagerBannerDetialCampaignAdapter.this.cb.onClick(position);
				}

			}
		});
		return view;
	}
	
	/**
	 * Removes the page view that instantiateItem added.
	 */
	@Override
    public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public interface CallbackClick
	{
		void onClick(int position);
	}

}
