/*
 * Fills rows of the same adapter_promotion layout from a list of Restaurant entries: name, type,
 * banner image, a five-star rating, and the first branch's name and distance. As in the redeem
 * adapter, getView inflates a row once, caches its views in a holder and rebinds every field per
 * call, but here the favourite icon is always kept invisible. favouriteBranch posts one branch's
 * favourite state with the user's access token and ignores the reply.
 */
package com.dralevia.project.quppee.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.models.Restaurant;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class AdapterItemRestaurant extends BaseAdapter {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference; rows read the caller's Restaurant objects directly.
	 */
	private ArrayList<Restaurant> listData;
	private MyApi api;
	/**
	 * Whether rows may show the first branch's distance; a row still hides it when there are no
	 * branches or the text is blank.
	 */
	private boolean isShowDistance = false;
	
	public AdapterItemRestaurant(Activity context, ArrayList<Restaurant> listData, boolean isShowDistance) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.isShowDistance = isShowDistance;
		
		initImageLoader();
	}
	
	/**
	 * Same as the three-argument form with distance display off.
	 */
	public AdapterItemRestaurant(Activity context, ArrayList<Restaurant> listData) {
		this(context, listData, false);
	}

	/**
	 * Same setup as the redeem adapter: init on the shared singleton, then cached, unscaled
	 * options with a Handler on the building thread.
	 */
	private void initImageLoader() {
		if (imageLoader == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).handler(new Handler()).imageScaleType(ImageScaleType.NONE).build();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Restaurant getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an item across inserts or removals.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderListAdapter holderListAdapter;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_promotion, null);
			
			holderListAdapter = new HolderListAdapter();
			holderListAdapter.assignViews(convertView);
			// INVISIBLE hides the icon but keeps the space it takes in the layout.
			holderListAdapter.imgIconFav1.setVisibility(View.INVISIBLE);
			
			// Set once at inflation; each bind below sets it again from the row's own distance
			// text.
			if(isShowDistance)
			{
				holderListAdapter.txtDistance.setVisibility(View.VISIBLE);
			}
			else
			{
				holderListAdapter.txtDistance.setVisibility(View.GONE);
			}
			convertView.setTag(holderListAdapter);
		}
		else {
			holderListAdapter = (HolderListAdapter) convertView.getTag();
		}

		// A null entry skips all binding and returns the view as inflated or recycled.
		Restaurant content = listData.get(position);
		
		if (content != null) {

			holderListAdapter.txtName.setText(GlobeUtils.getText(content.name_en, content.name_th));

			imageLoader.displayImage(content.bannerurl, holderListAdapter.imgBanner, options);

			//type
			holderListAdapter.txtType.setText(GlobeUtils.getText(content.restaurant_type_en, content.restaurant_type_th));
			
			// Star n is lit when rating is at least n: a rating of 4 lights stars 1 to 4; 0 or
			// less lights none.
			if(content.rating >= 5)
			{
				holderListAdapter.imgStar5.setImageResource(R.drawable.star_a);
			}
			else
			{
				holderListAdapter.imgStar5.setImageResource(R.drawable.star);
			}
			
			if(content.rating >= 4)
			{
				holderListAdapter.imgStar4.setImageResource(R.drawable.star_a);
			}
			else
			{
				holderListAdapter.imgStar4.setImageResource(R.drawable.star);
			}
			
			if(content.rating >= 3)
			{
				holderListAdapter.imgStar3.setImageResource(R.drawable.star_a);
			}
			else
			{
				holderListAdapter.imgStar3.setImageResource(R.drawable.star);
			}
			
			if(content.rating >= 2)
			{
				holderListAdapter.imgStar2.setImageResource(R.drawable.star_a);
			}
			else
			{
				holderListAdapter.imgStar2.setImageResource(R.drawable.star);
			}
			
			if(content.rating >= 1)
			{
				holderListAdapter.imgStar1.setImageResource(R.drawable.star_a);
			}
			else
			{
				holderListAdapter.imgStar1.setImageResource(R.drawable.star);
			}
			
			
			
			
			// The first branch supplies both the description and the distance. Without branches
			// the description is cleared and the distance hidden.
			if(content.branches != null && content.branches.size() > 0)
			{
				holderListAdapter.txtDesc.setText(GlobeUtils.getText(content.branches.get(0).branch_name_en, content.branches.get(0).branch_name_th));
				
				
				String text_distance = GlobeUtils.getText(content.branches.get(0).distance_en, content.branches.get(0).distance_th);
				holderListAdapter.txtDistance.setText(text_distance);

				// Visible only with a non-blank text and isShowDistance set; a text of spaces
				// trims to length 0 and is hidden.
				if(text_distance.trim().length() > 0 && isShowDistance)
				{
					holderListAdapter.txtDistance.setVisibility(View.VISIBLE);
				}
				else
				{
					holderListAdapter.txtDistance.setVisibility(View.GONE);	
				}
				
			}
			else
			{
				holderListAdapter.txtDesc.setText("");
				holderListAdapter.txtDistance.setVisibility(View.GONE);
			}

		}

		return convertView;

	}
	/**
	 * Caches one row's child views, looked up once per inflated view by assignViews.
	 */
	public class HolderListAdapter{
		public ImageView imgBanner;
		public TextView txtName;
		public LinearLayout lnStar;
		public ImageView imgIconFav1;
		public ImageView imgStar1;
		public ImageView imgStar2;
		public ImageView imgStar3;
		public ImageView imgStar4;
		public ImageView imgStar5;
		public TextView txtDesc;
		public TextView txtType;
		public TextView txtDistance;
		private void assignViews(View convertView) {
			imgBanner = (ImageView) convertView.findViewById(R.id.imgBanner);
			txtName = (TextView) convertView.findViewById(R.id.txtName);
			lnStar = (LinearLayout) convertView.findViewById(R.id.lnStar);
			imgIconFav1 = (ImageView) convertView.findViewById(R.id.imgIconFav1);
			imgStar1 = (ImageView) convertView.findViewById(R.id.imgStar1);
			imgStar2 = (ImageView) convertView.findViewById(R.id.imgStar2);
			imgStar3 = (ImageView) convertView.findViewById(R.id.imgStar3);
			imgStar4 = (ImageView) convertView.findViewById(R.id.imgStar4);
			imgStar5 = (ImageView) convertView.findViewById(R.id.imgStar5);
			txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
			txtType = (TextView) convertView.findViewById(R.id.txtType);
			txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);

		}
	}

	/**
	 * Posts the restaurant's favourite state for one branch, only when Check.isConnect(context,
	 * false) returns true; no progress overlay is shown.
	 */
	private void favouriteBranch(final Restaurant restaurant)
	{
		if(Check.isConnect(context, false)){

			
			// A fresh API client is made for each request.
			api = Callservice.create();

			final JSONObject jsonObject = new JSONObject();
			try {
				if(GlobeUtils.user != null)
				{
					jsonObject.put("access_token",GlobeUtils.user.access_token);
				}
				// The first branch, or the restaurant's own branch_id when it lists no branches.
				jsonObject.put("branch_id", restaurant.branches != null && restaurant.branches.size() > 0 ? restaurant.branches.get(0).id : restaurant.branch_id);
				// The current favourited value is sent as is, not toggled, unlike favouriteRedeem
				// in the redeem adapter.
				jsonObject.put("favourite", restaurant.favourited);
			} catch (JSONException e1) {
				// A JSONException is only logged; the body keeps the keys already put.
				e1.printStackTrace();
			}


			TypedString typedString = new TypedString(jsonObject.toString());
			
			

			assert api != null;
			// Both callbacks are empty, so neither success nor failure changes the list or shows
			// anything.
			api.favouriteBranch(typedString, new Callback<String>() {

				@Override
				public void success(String s, Response response) {
				}

				@Override
				public void failure(RetrofitError error) {
				}

			});



		}
	}
	
}
