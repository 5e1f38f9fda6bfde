/*
 * Fills rows of the adapter_promotion layout from a list of Redeem entries: redeem name,
 * restaurant name and type, first-branch distance, banner image, a five-star rating and a
 * favourite icon. getView inflates a row and caches its views in a HolderListAdapter on first use,
 * then rebinds every field from listData on each call. Tapping the icon as a logged-in user calls
 * favouriteRedeem, which posts the new state, and then flips the entry's favourited flag in the
 * shared list at once. A refused or failed request flips the flag back and shows a dialog. Users
 * not logged in get a login prompt instead.
 */
package com.dralevia.project.quppee.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.models.Redeem;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MWZJsonObject;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.ProgressHUD;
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

public class AdapterItemRedeem extends BaseAdapter {

	/**
	 * Shared singleton loader obtained in initImageLoader; every row's banner is loaded through it
	 * with options.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Activity context;
	private LayoutInflater mInflater;
	private ArrayList<Redeem> listData;
	private MyApi api;
	/**
	 * Overlay from the latest favouriteRedeem call; both callbacks dismiss whatever this field
	 * holds when they run.
	 */
	private ProgressHUD mProgressHUD;
	/**
	 * Whether rows show the favourite icon; read only when a row view is first inflated, and
	 * overridden to hidden when isShowDistance is true.
	 */
	private boolean enable_fav = false;
	/**
	 * Whether rows may show the first branch's distance; a row still hides it when that text is
	 * blank.
	 */
	private boolean isShowDistance = false;
	
	/**
	 * Keeps listData by reference, so favourite toggles change the caller's Redeem objects
	 * directly.
	 */
	public AdapterItemRedeem(Activity context, ArrayList<Redeem> listData, boolean enable_fav,boolean isShowDistance) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.enable_fav = enable_fav;
		this.isShowDistance = isShowDistance;

		initImageLoader();
	}
	
	/**
	 * Same as the four-argument form with distance display off.
	 */
	public AdapterItemRedeem(Activity context, ArrayList<Redeem> listData, boolean enable_fav) {
		this(context, listData, enable_fav, false);
	}

	/**
	 * imageLoader is null at construction, so each new adapter calls init on the shared singleton
	 * with a default configuration for this context.
	 */
	private void initImageLoader() {
		if (imageLoader == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}

		// Banners are cached in memory and on disc, left unscaled, and delivered through a Handler
		// bound to the thread that builds the adapter.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).handler(new Handler()).imageScaleType(ImageScaleType.NONE).build();
	}

	@Override
	public int getCount() {
		// Reads the live list size, so changes to listData must be followed by
		// notifyDataSetChanged.
		return listData.size();
	}

	@Override
	public Redeem getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an item when entries are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderListAdapter holderListAdapter = null;

		// Icon and distance visibility is set at inflation because both flags are fixed for the
		// adapter's lifetime, and recycled views keep it; each row sets the distance's again below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_promotion, null);
			
			holderListAdapter = new HolderListAdapter();
			holderListAdapter.assignViews(convertView);
			
			if(enable_fav)
			{
				holderListAdapter.imgIconFav1.setVisibility(View.VISIBLE);
			}
			else
			{
				holderListAdapter.imgIconFav1.setVisibility(View.GONE);
			}
			if(isShowDistance)
			{
				holderListAdapter.txtDistance.setVisibility(View.VISIBLE);
				// Distance mode wins over enable_fav: with both true the icon is hidden and the
				// distance slot shown.
				holderListAdapter.imgIconFav1.setVisibility(View.GONE);
			}
			else
			{
				holderListAdapter.txtDistance.setVisibility(View.GONE);
			}
			// The holder rides on the view so a recycled row skips the findViewById lookups.
			convertView.setTag(holderListAdapter);
		}
		else {
			holderListAdapter = (HolderListAdapter) convertView.getTag();
		}

		// A null entry skips all binding and returns the view as inflated or recycled.
		Redeem content = listData.get(position);
		
		if (content != null) {

			// GlobeUtils.getText receives the _en and _th variant of each text and returns the one
			// the row shows.
			holderListAdapter.txtName.setText(GlobeUtils.getText(content.redeem_name_en, content.redeem_name_th));
			// Hidden until a branch distance below shows it, so a recycled view drops the last one.
			holderListAdapter.txtDistance.setVisibility(View.GONE);
			
			if(content.restaurant != null)
			{
				holderListAdapter.txtDesc.setText(GlobeUtils.getText(content.restaurant.name_en, content.restaurant.name_th));
				holderListAdapter.txtType.setText(GlobeUtils.getText(content.restaurant.restaurant_type_en, content.restaurant.restaurant_type_th));
				
				// Only the first branch supplies a distance; with no branches it stays hidden from
				// the step above.
				if(content.restaurant.branches != null && content.restaurant.branches.size() > 0)
				{
					String text_distance = GlobeUtils.getText(content.restaurant.branches.get(0).distance_en, content.restaurant.branches.get(0).distance_th);
					holderListAdapter.txtDistance.setText(text_distance);
					
					// Shown only when the text is not blank and the adapter shows distances: a
					// text of spaces trims to length 0 and stays hidden.
					if(text_distance.trim().length() > 0 && isShowDistance)
					{
						holderListAdapter.txtDistance.setVisibility(View.VISIBLE);
					}
					else
					{
						holderListAdapter.txtDistance.setVisibility(View.GONE);	
					}
				}
			}
			else
			{
				// With no restaurant the description and type are cleared, the distance stays
				// hidden, and the stars are not touched.
				holderListAdapter.txtDesc.setText("");
				holderListAdapter.txtType.setText("");
			}

			imageLoader.displayImage(content.bannerurl, holderListAdapter.imgBanner, options);


			// The icon image follows favourited even when the icon itself is hidden.
			if(content.favourited)
			{
				holderListAdapter.imgIconFav1.setImageResource(R.drawable.icon_favorite_all);
			}
			else
			{
				holderListAdapter.imgIconFav1.setImageResource(R.drawable.favorite_blank);
				
			}
			
			if(content.restaurant != null)
			{
				// Star n is lit when rating is at least n: a rating of 3 lights stars 1 to 3 and
				// leaves 4 and 5 plain; 0 or less lights none.
				if(content.restaurant.rating >= 5)
				{
					holderListAdapter.imgStar5.setImageResource(R.drawable.star_a);
				}
				else
				{
					holderListAdapter.imgStar5.setImageResource(R.drawable.star);
				}
				
				if(content.restaurant.rating >= 4)
				{
					holderListAdapter.imgStar4.setImageResource(R.drawable.star_a);
				}
				else
				{
					holderListAdapter.imgStar4.setImageResource(R.drawable.star);
				}
				
				if(content.restaurant.rating >= 3)
				{
					holderListAdapter.imgStar3.setImageResource(R.drawable.star_a);
				}
				else
				{
					holderListAdapter.imgStar3.setImageResource(R.drawable.star);
				}
				
				if(content.restaurant.rating >= 2)
				{
					holderListAdapter.imgStar2.setImageResource(R.drawable.star_a);
				}
				else
				{
					holderListAdapter.imgStar2.setImageResource(R.drawable.star);
				}
				
				if(content.restaurant.rating >= 1)
				{
					holderListAdapter.imgStar1.setImageResource(R.drawable.star_a);
				}
				else
				{
					holderListAdapter.imgStar1.setImageResource(R.drawable.star);
				}
			}


			
			// The listener is set again on every bind so it captures this call's position,
			// replacing the one a recycled view carried.
			holderListAdapter.imgIconFav1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only a non-null user with isLogin set may toggle.
					if(GlobeUtils.user != null && GlobeUtils.user.isLogin || GlobeUtils.user != null && GlobeUtils.user.isLogin)
					{
						// favouriteRedeem reads favourited before the flip below, so it sends the
						// new state; swapping these two lines would send the old one.
						favouriteRedeem(listData.get(position));
						// The local flag flips at once; a failed or refused request flips it back.
						listData.get(position).favourited = !listData.get(position).favourited;
						notifyDataSetChanged();
					}
					else
					{
						// Anyone not logged in gets a login prompt whose button opens
						// RegisterActvity.
						NormalDialog.create(context, context.getResources().getString(R.string.title_popup_login), "Login", new NormalDialog.CallBackNormalDialog() {
							
							@Override
							public void onClick() {
								context.startActivity(new Intent(context, RegisterActvity.class));
							}
						}).show();
					}
				}
			});


		}

		return convertView;

	}
	
	/**
	 * Caches one row's child views, filled once per inflated view by assignViews and reused on
	 * every later bind.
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
	 * Sends the redeem's toggled favourite state and reverts the local flag when the server
	 * refuses or the call fails; nothing is sent unless Check.isConnect(context, false) returns
	 * true.
	 */
	private void favouriteRedeem(final Redeem redeem)
	{
		if(Check.isConnect(context, false)){

			
			// A fresh API client is made for each request.
			api = Callservice.create();
			mProgressHUD = ProgressHUD.show(context, "Loading...", true, null);

			final JSONObject jsonObject = new JSONObject();
			// Computed before the caller's flip, so it is the target state: favourited false gives
			// favourite true, and a revert sets favourited to !true, which is false.
			final boolean favourite = !redeem.favourited;
			try {
				// Without a user the body has no access_token.
				if(GlobeUtils.user != null)
				{
					jsonObject.put("access_token",GlobeUtils.user.access_token);
				}
				jsonObject.put("redeem_id", redeem.id);
				jsonObject.put("favourite", favourite);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// The JSON text goes out as a raw string body.
			TypedString typedString = new TypedString(jsonObject.toString());
			
			

			assert api != null;
			api.favouriteRedeem(typedString, new Callback<String>() {

				@Override
				public void success(String s, Response response) {
					// The overlay is dismissed before the body is examined, whatever the outcome.
					mProgressHUD.dismiss();
					MWZJsonObject jsonObject = null;
					try {
						jsonObject = new MWZJsonObject(s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Status "ok" needs no further action. Any other status flips the flag back and
					// shows the server's message. A body that does not parse, or has no status,
					// flips it back and shows the timeout text.
					if(jsonObject != null && jsonObject.getString("status") != null)
					{
						if(jsonObject.getString("status").equals("ok"))
						{


						}else
						{
							// Restores the state from before the tap.
							redeem.favourited = !favourite;
							notifyDataSetChanged();

							// The server's message is given as both variants.
							NormalDialog.create(context, GlobeUtils.getText(jsonObject.getString("message"), jsonObject.getString("message")), new NormalDialog.CallBackNormalDialog() {

								@Override
								public void onClick() {

								}
							}).show();
						}
					}
					else
					{
						redeem.favourited = !favourite;
						notifyDataSetChanged();

						// Any exception while building or showing this dialog is swallowed; the
						// flag is already reverted by then.
						try {
							String timeout = context.getResources().getString(R.string.text_error_timeout);
							NormalDialog.create(context, GlobeUtils.getText(timeout, timeout), new NormalDialog.CallBackNormalDialog() {

								@Override
								public void onClick() {

								}
							}).show();
						} catch (Exception e) {
							
						}


					}

				}

				@Override
				public void failure(RetrofitError error) {
					// Every failure reverts the flag before a message is chosen.
					redeem.favourited = !favourite;
					notifyDataSetChanged();
					// Network errors show the timeout text; other kinds try to show the message
					// field of the error body.
					if(error.getKind() == RetrofitError.Kind.NETWORK)
					{
						String timeout = context.getResources().getString(R.string.text_error_timeout);
						NormalDialog.create(context, GlobeUtils.getText(timeout, timeout), new NormalDialog.CallBackNormalDialog() {

							@Override
							public void onClick() {

							}
						}).show();
					}
					else
					{
						try {
							// If the body is missing or is not JSON with a message, the catch
							// falls back to the error's own message.
							JSONObject js = new JSONObject(error.getBody().toString());
							NormalDialog.create(context, js.getString("message"), new NormalDialog.CallBackNormalDialog() {

								@Override
								public void onClick() {

								}
							}).show();
						} catch (Exception e) {

							NormalDialog.create(context, error.getMessage(), new NormalDialog.CallBackNormalDialog() {

								@Override
								public void onClick() {

								}
							}).show();
						}
					}

					// Here the overlay is dismissed only after a dialog is shown, unlike the
					// success path.
					mProgressHUD.dismiss();
				}

			});



		}
	}
	
}
