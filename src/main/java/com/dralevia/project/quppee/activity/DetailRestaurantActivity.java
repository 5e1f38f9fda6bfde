/*
 * Shows the detail page for one restaurant: its photo banner, ratings, branches with contact
 * details and a map, a promotion, a review and user comments. onCreate binds the views and
 * listeners, sets up the map, reads the restaurant_id and branch_id extras and calls
 * getRestaurant, whose reply replaces the restaurant field and is drawn by setPage. setPage picks
 * a branch and hands it to setPageBranch, which stores it in currentBranch; the favourite and
 * feedback handlers send requests for that branch. sendFeedBack's reply also carries the whole
 * restaurant and rebuilds the page the same way. The requests read the signed-in user, coordinates
 * and cached favourites from static GlobeUtils fields, and the map's location listener writes
 * those coordinates.
 */
package com.dralevia.project.quppee.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.adapter.AdapterItemComment;
import com.dralevia.project.quppee.adapter.PagerBannerDetialRestaurantAdapter;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.base.NormalDialog.CallBackNormalDialog;
import com.dralevia.project.quppee.bubble.BubbleTextView;
import com.dralevia.project.quppee.bubble.Hyperlink;
import com.dralevia.project.quppee.bubble.OnBubbleClickListener;
import com.dralevia.project.quppee.fragment.FavoriteRestaurantFragment;
import com.dralevia.project.quppee.fragment.WorkaroundMapFragment;
import com.dralevia.project.quppee.models.Branch;
import com.dralevia.project.quppee.models.Comment;
import com.dralevia.project.quppee.models.Restaurant;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MWZJsonObject;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.ProgressHUD;
import com.dralevia.project.quppee.view.WriteFeedBackDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class DetailRestaurantActivity extends FragmentActivity {
	private Button btnback,btnWriteFeedBack,btnGetPromotion;
	private Activity mActivity;
	private LinearLayout headerBar;
	private TextView textHeader;
	private ArrayList<Button> buttonArrayList;
	private ImageLoader imageLoader;
	/**
	 * options draws banners and the promotion image unscaled; options2 also draws profile pictures
	 * with rounded corners and shows user_picture_temp when the URL is empty or loading fails.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private ViewPager pager;
	private PagerBannerDetialRestaurantAdapter pagerBannerDetialRestaurantAdapter;
	private TextView txtNumPager;
	private Button btnMap;
	private TextView txtTitle;
	private TextView txtKM;
	private LinearLayout lnBranch;
	private ImageView imgPromotion;
	private LinearLayout lnPromotion;
	private FrameLayout flMap;
	private GoogleMap mMap;
	/**
	 * Set by setMap to the marker it last added; the map button reads it at click time and sends
	 * its position to the navigator.
	 */
	Marker marker;
	private WorkaroundMapFragment mSupportMapFragment;
	private ScrollView mScrollView;
	private TextView txtType;
	private TextView txtHQupeeReview;
	private LinearLayout lnStarQupeeReview;
	private ImageView imgStarQupee1;
	private ImageView imgStarQupee2;
	private ImageView imgStarQupee3;
	private ImageView imgStarQupee4;
	private ImageView imgStarQupee5;
	private LinearLayout lnStarReview;
	private ImageView imgStarReview1;
	private ImageView imgStarReview2;
	private ImageView imgStarReview3;
	private ImageView imgStarReview4;
	private ImageView imgStarReview5;
	private TextView txtHCustomerFeedback;
	private LinearLayout lnStarCustomerFeedback;
	private ImageView imgStarCustomerFeedback1;
	private ImageView imgStarCustomerFeedback2;
	private ImageView imgStarCustomerFeedback3;
	private ImageView imgStarCustomerFeedback4;
	private ImageView imgStarCustomerFeedback5;
	private TextView txtNumFeedback;
	private TextView txtNumComment;
	private TextView txtHFavorite;
	private LinearLayout lnFavorite;
	private LinearLayout lnComment;
	private ImageView imgIconFav1;
	private ImageView imgIconFav2;
	private TextView txtNumFavorite;
	private TextView txtHCall;
	private ImageView iconTime;
	private TextView txtTime;
	private ImageView iconPhone;
	private TextView txtPhone;
	private ImageView iconLoc;
	private TextView txtLoc;

	private TextView txtHPrice;
	private TextView txtPrice;
	private TextView txtHDetail;
	private LinearLayout lnDetail;
	private TextView txtReviewDsec;
	private TextView txtReviewName;
	private ImageView imgProfileReview;
	private ImageView imgArrow;
	private BubbleTextView txtTag;
	private LinearLayout lnReview;
	private LinearLayout lnLoc;
	private LinearLayout lnTime;
	private LinearLayout lnPhone;
	private LinearLayout lnHComment;

	
	/**
	 * The ImageLoader singleton is set up only while the field is null, but both option sets are
	 * rebuilt on every call. The corner radius is half the detail_img_profile dimension, so an 80
	 * px square avatar gets a 40 px radius and is drawn as a circle.
	 */
	private void initImageLoader() {
		if (imageLoader == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mActivity)
					.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).handler(new Handler())
				.imageScaleType(ImageScaleType.NONE).build();
		int img_size = getResources().getDimensionPixelSize(R.dimen.detail_img_profile);
		options2 = new DisplayImageOptions.Builder()		
				.displayer(new RoundedBitmapDisplayer(img_size/2))
				.showImageForEmptyUri(R.drawable.user_picture_temp)
				.showImageOnFail(R.drawable.user_picture_temp)
				.cacheInMemory(true).cacheOnDisc(true).handler(new Handler())
				.imageScaleType(ImageScaleType.NONE).build();
	}

	
	private LinearLayout lnPrice;
	/**
	 * Branch id from the intent extras; setPage opens that branch first when an id in the list
	 * matches it.
	 */
	private String branch_id;
	/**
	 * Branch whose details are on screen, set only by setPageBranch; the favourite and feedback
	 * handlers do nothing until it is set.
	 */
	private Branch currentBranch;

	private int length;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView, since every findViewById there looks inside
		// it.
		setContentView(getLayoutResID());
		mActivity = this;
		length = 0;
		// Order matters: setPage later draws with imageLoader, initEvent attaches listeners to
		// views that initView bound, and initMap needs the scroll view and map container from the
		// layout.
		initImageLoader();
		initView();
		initEvent();
		try {
			// A failure here is printed and ignored, so initMap still runs.
			MapsInitializer.initialize(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initMap();
		
		// Both ids are reset first, so an intent with no extras leaves them null and takes the
		// finish branch below.
		restaurant_id =  null;
		branch_id = null;
		if(getIntent().getExtras()!=null){
			restaurant_id = getIntent().getExtras().getString("restaurant_id");
			branch_id = getIntent().getExtras().getString("branch_id");
		}
		
		// A missing or blank id, such as "  ", closes the screen without sending any request.
		if(restaurant_id == null || restaurant_id.trim().length() == 0){
			finish();
		}else{
			getRestaurant(restaurant_id);
		}
	}

	/**
	 * Posts the token, branch id and restaurant.favourited. The click handler flips that flag
	 * before calling, so the body carries the new state. The reply is parsed but changes nothing
	 * on screen, and a failure is ignored, because the icon and cached list were already updated
	 * by the caller. With no connection nothing is sent, though the flag has already flipped.
	 */
	private void favouriteBranch(Branch obj) {
		if(Check.isConnect(mActivity, false)) {
			api = Callservice.create();
			
			JSONObject object = new JSONObject();
			try {
				// Without a user object the body simply lacks access_token; the other keys are
				// still sent.
				if(GlobeUtils.user!=null){
					object.put("access_token",GlobeUtils.user.access_token);
				}
				object.put("branch_id",obj.id);
				object.put("favourite",restaurant.favourited);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TypedString type = new TypedString(object.toString());
			
			assert api != null;
			api.favouriteBranch(type, new Callback<String>() {

				@Override
				public void success(String s, Response response) {
					MWZJsonObject jsonResult = null;
					try {
						jsonResult = new MWZJsonObject(s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonResult != null && jsonResult.getString("status") != null
							&& jsonResult.getString("status").equals("ok")) {
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					
				}
			});
		}
	}
	
	/**
	 * Clears the bubbles and their text, then adds one bubble per branch in list order. The bubble
	 * index therefore equals the index in restaurant.branches, which the bubble click handler
	 * relies on.
	 */
	private void addBranch() {
		if(restaurant != null && restaurant.branches != null){
			txtTag.clearPatterns();
			txtTag.setText("");
			for(int i=0;i<restaurant.branches.size();i++){
				final int index = i;
				String txt = GlobeUtils.getText(restaurant.branches.get(index).branch_name_en, restaurant.branches.get(index).branch_name_th);
				addTag(txt);
			}
		}
	}

	public int getLayoutResID() {
		return R.layout.activity_detail_restaurant;
	}

	/**
	 * Redraws the whole page from the restaurant field, so it can run again after a reload or
	 * after feedback is posted. Branch tags come first; the default branch is drawn by
	 * setPageBranch further down.
	 */
	private void setPage() {
		if (restaurant != null) {
			addBranch();
			// With no photos the banner URL becomes a one-item list, so the pager still has one
			// page and the counter reads "1/1".
			if(restaurant.photos == null || restaurant.photos.size() == 0){
				restaurant.photos = new ArrayList<String>();
				restaurant.photos.add(restaurant.bannerurl);
			}
			pagerBannerDetialRestaurantAdapter = new PagerBannerDetialRestaurantAdapter(
					mActivity,
					restaurant.photos,
					null,null);
			pager.setAdapter(pagerBannerDetialRestaurantAdapter);
			// The counter is 1-based: page position 0 of 4 photos reads "1/4".
			txtNumPager.setText("1/" + restaurant.photos.size());
			pager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					txtNumPager.setText((position + 1) + "/"
							+ restaurant.photos.size());
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			txtTitle.setText(GlobeUtils.getText(restaurant.name_en, restaurant.name_th));
			textHeader.setText(GlobeUtils.getText(restaurant.name_en, restaurant.name_th));
			txtType.setText(GlobeUtils.getText(restaurant.restaurant_type_en, restaurant.restaurant_type_th));
			
			// Each threshold lights one star, so a rating of 3.5 lights stars 1 to 3. Stars above the
			// rating are set back to star, as a reload after feedback may lower it.
			if(restaurant.rating >=5.0){
				imgStarQupee5.setImageResource(R.drawable.star_a);
			}else{
				imgStarQupee5.setImageResource(R.drawable.star);
			}
			
			if(restaurant.rating >=4.0){
				imgStarQupee4.setImageResource(R.drawable.star_a);
			}else{
				imgStarQupee4.setImageResource(R.drawable.star);
			}
			if(restaurant.rating >=3.0){
				imgStarQupee3.setImageResource(R.drawable.star_a);
			}else{
				imgStarQupee3.setImageResource(R.drawable.star);
			}
			if(restaurant.rating >=2.0){
				imgStarQupee2.setImageResource(R.drawable.star_a);
			}else{
				imgStarQupee2.setImageResource(R.drawable.star);
			}
			
			if(restaurant.rating >=1.0){
				imgStarQupee1.setImageResource(R.drawable.star_a);
			}else{
				imgStarQupee1.setImageResource(R.drawable.star);
			}
			
			// Same thresholds for the customer feedback rating, again resetting the stars above
			// it.
			if(restaurant.ratin_feedback >=5.0){
				imgStarCustomerFeedback5.setImageResource(R.drawable.star_a);
			}else{
				imgStarCustomerFeedback5.setImageResource(R.drawable.star);
			}
			
			if(restaurant.ratin_feedback >=4.0){
				imgStarCustomerFeedback4.setImageResource(R.drawable.star_a);
			}else{
				imgStarCustomerFeedback4.setImageResource(R.drawable.star);
			}
			if(restaurant.ratin_feedback >=3.0){
				imgStarCustomerFeedback3.setImageResource(R.drawable.star_a);
			}else{
				imgStarCustomerFeedback3.setImageResource(R.drawable.star);
			}
			if(restaurant.ratin_feedback >=2.0){
				imgStarCustomerFeedback2.setImageResource(R.drawable.star_a);
			}else{
				imgStarCustomerFeedback2.setImageResource(R.drawable.star);
			}
			
			if(restaurant.ratin_feedback >=1.0){
				imgStarCustomerFeedback1.setImageResource(R.drawable.star_a);
			}else{
				imgStarCustomerFeedback1.setImageResource(R.drawable.star);
			}
			
			// Three comments show "(3)"; an empty or missing list clears the text so a stale count
			// from an earlier load does not remain.
			if(restaurant.comments != null && restaurant.comments.size() > 0){
				txtNumFeedback.setText("("+restaurant.comments.size()+")");
			}else{
				txtNumFeedback.setText("");
			}
			
			// A count of zero or below shows nothing rather than "0".
			if(restaurant.count_fav > 0){
				txtNumFavorite.setText(restaurant.count_fav+"");
			}else{
				txtNumFavorite.setText("");
			}
			
			// Only the first redeem is shown; the promotion button also opens redeems.get(0).
			if(restaurant.redeems != null && restaurant.redeems.size() > 0){
				imageLoader.displayImage(restaurant.redeems.get(0).bannerurl, imgPromotion, options);
			}else{
				lnPromotion.setVisibility(View.GONE);
			}
			
			// Branch 0 is used unless the trimmed branch_id matches a branch id. For branch_id "
			// 12 " and branch ids 10 and 12, i becomes 1; with no match the first branch stays.
			if(restaurant.branches != null && restaurant.branches.size() > 0){
				int i = 0;
				if(branch_id != null && branch_id.trim().length() > 0){
					for(int j=0;j<restaurant.branches.size();j++){
						if(branch_id.trim().equals(restaurant.branches.get(j).id)){
							i = j;
							break;
						}
					}
				}
				setPageBranch(restaurant.branches.get(i));
			}
			
			// The price row appears only for a non-blank price range, so a reload can hide it
			// again.
			if(restaurant.price_range != null && restaurant.price_range.trim().length() > 0){
				txtPrice.setText(restaurant.price_range);
				lnPrice.setVisibility(View.VISIBLE);
			}else{
				lnPrice.setVisibility(View.GONE);
			}
			
			

			// The review block shows only when the title chosen by getText is non-blank; its row
			// click opens the review URL, set up in initEvent.
			if(restaurant.reviews != null){
				String txt = GlobeUtils.getText(restaurant.reviews.title_en, restaurant.reviews.title_th);
				if(txt.trim().length() > 0){
					
					imageLoader.displayImage(restaurant.reviews.avatar_url, imgProfileReview, options2);
					txtReviewDsec.setText(txt);
					txtReviewName.setText("by "+restaurant.reviews.name);
					
					// Each threshold lights one star, as for the ratings above, but stars below
					// the threshold are not set here.
					if (restaurant.reviews.rating >= 5.0) {
						imgStarReview5.setImageResource(R.drawable.star_a);
					}

					if (restaurant.reviews.rating >= 4.0) {
						imgStarReview4.setImageResource(R.drawable.star_a);
					}

					if (restaurant.reviews.rating >= 3.0) {
						imgStarReview3.setImageResource(R.drawable.star_a);
					}

					if (restaurant.reviews.rating >= 2.0) {
						imgStarReview2.setImageResource(R.drawable.star_a);
					}

					if (restaurant.reviews.rating >= 1.0) {
						imgStarReview1.setImageResource(R.drawable.star_a);
					}
				}else{
					lnReview.setVisibility(View.GONE);
				}
				
			}else{
				lnReview.setVisibility(View.GONE);
			}
			
			// The list is cleared first so that a reload does not stack a second copy of every
			// row.
			lnComment.removeAllViews();
			if(restaurant.comments != null && restaurant.comments.size() > 0){
				
				txtNumComment.setText("("+restaurant.comments.size()+")");
				
				 // The adapter is used only as a row factory: getView with no recycled view builds
				 // each row new, and the rows go straight into the LinearLayout inside the scroll
				 // view instead of a list view.
				 AdapterItemComment listItemAdapter = new AdapterItemComment(mActivity,restaurant.comments);
				 
				 for (int i = 0; i < listItemAdapter.getCount(); i++) {
					// The index is captured so the long press on this row acts on the matching
					// entry of restaurant.comments.
					final int index = i;
					 final View item = listItemAdapter.getView(i, null, null);
					 item.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// Only the author of a comment may delete it
							if(GlobeUtils.user != null && restaurant.comments.get(index).facebook_id.equals(GlobeUtils.user.facebook_id)){
								NormalDialog.create(mActivity, "Do you want to delete your feedback?", new CallBackNormalDialog() {
									
									@Override
									public void onClick() {
										// The row is removed from the screen before the request is
										// sent. A failed delete reloads the page, which brings the
										// row back.
										lnComment.removeView(item);
										deleteComment(restaurant.comments.get(index));
									}
								}, new CallBackNormalDialog() {
									
									@Override
									public void onClick() {
										
									}
								}).show();
								// Returning true consumes the long press; for someone else's
								// comment false lets it go on.
								return true;
							}
							return false;
						}
					});
					 lnComment.addView(item);
				}
				 lnHComment.setVisibility(View.VISIBLE);
			}else{
				lnHComment.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Posts the user's token and facebook_id with the comment id. On success the reply is only
	 * logged, so restaurant.comments and the shown counts stay as they were until the next reload.
	 * On failure getRestaurant rebuilds the page from the server. With no connection nothing is
	 * sent, yet the row was already removed by the caller.
	 */
	private void deleteComment(Comment objComment) {
		if(Check.isConnect(mActivity, false)) {
			api = Callservice.create();
			
			JSONObject object = new JSONObject();
			try {
				if(GlobeUtils.user!=null){
					object.put("access_token",GlobeUtils.user.access_token);
					object.put("facebook_id",GlobeUtils.user.facebook_id);
				}
				object.put("comment_id",objComment.comment_id);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TypedString type = new TypedString(object.toString());
			
			assert api != null;
			
			api.deleteFeedback(type, new Callback<String>() {

				@Override
				public void success(String s, Response response) {
					Log.e("deleteFeedback",""+s);
					Log.e("deleteFeedback",""+response.getUrl());
					
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					Log.e("deleteFeedback","error "+retrofitError.getMessage());
					Log.e("deleteFeedback","error "+retrofitError.getBody());
					Log.e("deleteFeedback","error "+retrofitError.getUrl());
					getRestaurant(restaurant_id);
				}
			});
		}
	}

	/**
	 * A null branch is ignored. Otherwise it becomes currentBranch and the contact rows, distance,
	 * map, favourite icon and feature list are redrawn for it.
	 */
	private void setPageBranch(Branch objBranch) {
		if(objBranch != null){
			currentBranch = objBranch;
			
			String strTime = GlobeUtils.getText(objBranch.time_text_en, objBranch.time_text_th);
			// Address and province are joined with a space, so when both are empty the text is "
			// ", which trims to zero length and hides the location row below.
			String strLoc = GlobeUtils.getText(objBranch.address_en, objBranch.address_th)+" "+GlobeUtils.getText(objBranch.province_en, objBranch.province_th);
			// Becomes true when any of the time, location or phone rows is shown; the contact
			// header appears only then.
			boolean checkCall = false;
			if(strTime != null && strTime.trim().length() > 0){
				txtTime.setText(strTime);
				lnTime.setVisibility(View.VISIBLE);
				checkCall = true;
			}else{
				txtTime.setText("");
				lnTime.setVisibility(View.GONE);
			}
			
			txtKM.setText(GlobeUtils.getText(objBranch.distance_en, objBranch.distance_th));
			
			if(strLoc != null && strLoc.trim().length() > 0){
				txtLoc.setText(strLoc);
				lnLoc.setVisibility(View.VISIBLE);
				checkCall = true;
			}else{
				txtLoc.setText("");
				lnLoc.setVisibility(View.GONE);
			}
			
			
			if(objBranch.telephone != null && objBranch.telephone.trim().length() > 0){
				txtPhone.setText(objBranch.telephone);
				lnPhone.setVisibility(View.VISIBLE);
				checkCall = true;
			}else{
				txtPhone.setText("");
				lnPhone.setVisibility(View.GONE);
			}
			
			if(checkCall){
				txtHCall.setVisibility(View.VISIBLE);
			}else{
				txtHCall.setVisibility(View.GONE);
			}
			
			
			// Coordinates of exactly 0,0 are taken as absent and the map frame is hidden instead
			// of placing a marker.
			if(objBranch.latitude == 0.0 && objBranch.longitude == 0.0){
				flMap.setVisibility(View.GONE);
			}else{
				flMap.setVisibility(View.VISIBLE);
				setMap(objBranch);	
			}
			
			// The favourite state belongs to the restaurant, so the icon is the same for every
			// branch.
			if(restaurant.favourited){
				imgIconFav1.setImageResource(R.drawable.icon_favorite_all);
			}else{
				imgIconFav1.setImageResource(R.drawable.favorite_blank);
			}
			
			lnDetail.removeAllViews();
			ArrayList<String> temp;
			// GlobeUtils.lang equal to 1 picks features_th; any other value picks features_en.
			if(GlobeUtils.lang == 1){
				temp = objBranch.features_th;
			}else{
				temp = objBranch.features_en;
			}
			
			if(temp != null && temp.size() > 0){
				for(int i=0;i<temp.size();i++){
					// The parent is passed so the row's layout params are read, but with
					// attachToRoot false; the row is added explicitly on the next lines.
					View item = LayoutInflater.from(mActivity).inflate(R.layout.adapter_data_branch, lnDetail,false);
					TextView txt = (TextView) item.findViewById(R.id.txt);
					txt.setText(temp.get(i));
					lnDetail.addView(item);
				}
				txtHDetail.setVisibility(View.VISIBLE);
			}else{
				txtHDetail.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows a progress HUD and posts the token, the coordinates stored in GlobeUtils and the
	 * restaurant id. On a reply the HUD is dismissed first; on a failure it is dismissed after the
	 * error dialog is created.
	 */
	private void getRestaurant(String restaurant_id) {
		if (Check.isConnect(mActivity, false)) {
			api = Callservice.create();
			mProgressHUD = ProgressHUD.show(mActivity,"Loading...",true,null);
			
			JSONObject object = new JSONObject();
			try {
				if(GlobeUtils.user!=null){
					object.put("access_token",GlobeUtils.user.access_token);
				}
				// These are the last values written by the map's location listener in initMap, or
				// whatever GlobeUtils held before that.
				object.put("latitude", GlobeUtils.latitude);
				object.put("longitude", GlobeUtils.longitude);
				object.put("restaurant_id",restaurant_id);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TypedString type = new TypedString(object.toString());
			
			assert api != null;
			api.getRestaurant(type, new Callback<String>() {

				@Override
				public void success(String s, Response response) {
					mProgressHUD.dismiss();
					MWZJsonObject jsonResult = null;
					try {
						jsonResult = new MWZJsonObject(s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A reply that is not JSON, or that has no status, falls to the final else and
					// shows the timeout text.
					if (jsonResult != null && jsonResult.getString("status") != null) {
						if (jsonResult.getString("status").equals("ok")) {
							try {
								// A fresh Restaurant replaces the old one. Parse or layout
								// exceptions show the timeout text, as an unreadable reply does.
								restaurant = new Restaurant();
								restaurant.readJson(
										jsonResult.getJSONObject("restaurant").toString()
										);
								setPage();
							} catch (Exception e) {
								String txt = getResources().getString(R.string.text_error_timeout);
								NormalDialog.create(mActivity, GlobeUtils.getText(txt, txt), new CallBackNormalDialog() {
									@Override
									public void onClick() {
									}
								}).show();
							}
							
						} else {
							// Any status other than "ok" shows the server's message, passed as
							// both arguments to getText.
							NormalDialog.create(mActivity, GlobeUtils.getText(jsonResult.getString("message"), jsonResult.getString("message")), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
									
								}
							}).show();
						}
					} else {
						try {
							String txt = getResources().getString(R.string.text_error_timeout);
							NormalDialog.create(mActivity, GlobeUtils.getText(txt, txt), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
									
								}
							}).show();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					// A NETWORK failure means no reply arrived, so the timeout text is shown. For
					// other kinds the body is read for a "message" key.
					if (retrofitError.getKind() == Kind.NETWORK) {
						String txt = getResources().getString(R.string.text_error_timeout);
						NormalDialog.create(mActivity, GlobeUtils.getText(txt, txt), new CallBackNormalDialog() {
							
							@Override
							public void onClick() {
								
							}
						}).show();
					} else {
						try {
							// A null body throws in toString and a non-JSON body throws in the
							// constructor; both land in the catch and show the exception's own
							// message.
							JSONObject js = new JSONObject(retrofitError.getBody().toString());
							NormalDialog.create(mActivity, js.getString("message"), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
									
								}
							}).show();
						} catch (Exception e) {
							NormalDialog.create(mActivity, retrofitError.getMessage(), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
									
								}
							}).show();
						}
					}
					mProgressHUD.dismiss();
					
				}
			});
		}
	}

	
	/**
	 * Works like getRestaurant but posts to commentRestaurant with the branch id, comment text and
	 * rating. An "ok" reply carries the updated restaurant, which replaces the field and goes
	 * through setPage, so the new comment and ratings appear without a separate reload.
	 */
	private void sendFeedBack(String branch_id,String comment,int rating) {
		if(Check.isConnect(mActivity, false)) {
			api = Callservice.create();
			mProgressHUD = ProgressHUD.show(mActivity,"Loading...",true,null);
			
			JSONObject object = new JSONObject();
			try {
				if(GlobeUtils.user!=null){
					object.put("access_token",GlobeUtils.user.access_token);
				}
				object.put("latitude",GlobeUtils.latitude);
				object.put("longitude",GlobeUtils.longitude);
				object.put("branch_id",branch_id);
				object.put("comment",comment);
				object.put("rating",rating);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TypedString type = new TypedString(object.toString());
			
			assert api != null;
			api.commentRestaurant(type, new Callback<String>() {

				@Override
				public void success(String s, Response response) {
					Log.e("commentRestaurant",""+s);
					Log.e("commentRestaurant",""+response.getUrl());
					mProgressHUD.dismiss();
					MWZJsonObject jsonResult = null;
					try {
						jsonResult = new MWZJsonObject(s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonResult != null && jsonResult.getString("status") != null) {
						if (jsonResult.getString("status").equals("ok")) {
							try {
								restaurant = new Restaurant();
								restaurant.readJson(
										jsonResult.getJSONObject("restaurant").toString()
										);
								setPage();
							} catch (Exception e) {
								String txt = getResources().getString(R.string.text_error_timeout);
								NormalDialog.create(mActivity, GlobeUtils.getText(txt, txt), new CallBackNormalDialog() {
									@Override
									public void onClick() {
									}
								}).show();
							}
							
						} else {
							NormalDialog.create(mActivity, GlobeUtils.getText(jsonResult.getString("message"), jsonResult.getString("message")), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
									
								}
							}).show();
						}
					} else {
						try {
							String txt = getResources().getString(R.string.text_error_timeout);
							NormalDialog.create(mActivity, GlobeUtils.getText(txt, txt), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
									
								}
							}).show();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					if (retrofitError.getKind() == Kind.NETWORK) {
						String txt = getResources().getString(R.string.text_error_timeout);
						NormalDialog.create(mActivity, GlobeUtils.getText(txt, txt), new CallBackNormalDialog() {
							
							@Override
							public void onClick() {
								
							}
						}).show();
					} else {
						try {
							JSONObject js = new JSONObject(retrofitError.getBody().toString());
							NormalDialog.create(mActivity, js.getString("message"), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
									
								}
							}).show();
						} catch (Exception e) {
							NormalDialog.create(mActivity, retrofitError.getMessage(), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
									
								}
							}).show();
						}
					}
					mProgressHUD.dismiss();
					
				}
			});
		}
	}

	/**
	 * Binds every view field from the layout. setPage, setPageBranch and the listeners use these
	 * fields without null checks, so any id missing from the layout would fail there.
	 */
	public void initView() {
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		headerBar = (LinearLayout) findViewById(R.id.headerBar);
		textHeader = (TextView) findViewById(R.id.text_header);
		btnback = (Button) findViewById(R.id.btnback);
		btnWriteFeedBack = (Button) findViewById(R.id.btnWriteFeedBack);
		btnGetPromotion = (Button) findViewById(R.id.btnGetPromotion);
		pager = (ViewPager) findViewById(R.id.pager);
		
		imgIconFav1 = (ImageView) findViewById(R.id.imgIconFav1);
		txtNumPager = (TextView) findViewById(R.id.txtNumPager);
		txtTitle= (TextView) findViewById(R.id.txtTitle);
		txtKM= (TextView) findViewById(R.id.txtKM);
		lnBranch= (LinearLayout) findViewById(R.id.lnBranch);
		lnPromotion= (LinearLayout) findViewById(R.id.lnPromotion);
		flMap = (FrameLayout) findViewById(R.id.flMap);
		txtType = (TextView) findViewById(R.id.txtType);
		txtHQupeeReview = (TextView) findViewById(R.id.txtHQupeeReview);
		lnStarQupeeReview = (LinearLayout) findViewById(R.id.lnStarQupeeReview);
		imgStarQupee1 = (ImageView) findViewById(R.id.imgStarQupee1);
		imgStarQupee2 = (ImageView) findViewById(R.id.imgStarQupee2);
		imgStarQupee3 = (ImageView) findViewById(R.id.imgStarQupee3);
		imgStarQupee4 = (ImageView) findViewById(R.id.imgStarQupee4);
		imgStarQupee5 = (ImageView) findViewById(R.id.imgStarQupee5);
		lnStarReview = (LinearLayout) findViewById(R.id.lnStarReview);
		imgStarReview1 = (ImageView) findViewById(R.id.imgStarReview1);
		imgStarReview2 = (ImageView) findViewById(R.id.imgStarReview2);
		imgStarReview3 = (ImageView) findViewById(R.id.imgStarReview3);
		imgStarReview4 = (ImageView) findViewById(R.id.imgStarReview4);
		imgStarReview5 = (ImageView) findViewById(R.id.imgStarReview5);
		txtHCustomerFeedback = (TextView) findViewById(R.id.txtHCustomerFeedback);
		lnStarCustomerFeedback = (LinearLayout) findViewById(R.id.lnStarCustomerFeedback);
		imgStarCustomerFeedback1 = (ImageView) findViewById(R.id.imgStarCustomerFeedback1);
		imgStarCustomerFeedback2 = (ImageView) findViewById(R.id.imgStarCustomerFeedback2);
		imgStarCustomerFeedback3 = (ImageView) findViewById(R.id.imgStarCustomerFeedback3);
		imgStarCustomerFeedback4 = (ImageView) findViewById(R.id.imgStarCustomerFeedback4);
		imgStarCustomerFeedback5 = (ImageView) findViewById(R.id.imgStarCustomerFeedback5);
		txtNumFeedback = (TextView) findViewById(R.id.txtNumFeedback);
		txtNumComment = (TextView) findViewById(R.id.txtNumComment);
		txtHFavorite = (TextView) findViewById(R.id.txtHFavorite);
		lnFavorite = (LinearLayout) findViewById(R.id.lnFavorite);
		lnComment = (LinearLayout) findViewById(R.id.lnComment);
		imgIconFav2 = (ImageView) findViewById(R.id.imgIconFav2);
		txtNumFavorite = (TextView) findViewById(R.id.txtNumFavorite);
		imgPromotion = (ImageView) findViewById(R.id.imgPromotion);
		txtHCall = (TextView) findViewById(R.id.txtHCall);
		iconTime = (ImageView) findViewById(R.id.iconTime);
		txtTime = (TextView) findViewById(R.id.txtTime);
		iconPhone = (ImageView) findViewById(R.id.iconPhone);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		iconLoc = (ImageView) findViewById(R.id.iconLoc);
		txtLoc = (TextView) findViewById(R.id.txtLoc);
		txtHPrice = (TextView) findViewById(R.id.txtHPrice);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		txtHDetail = (TextView) findViewById(R.id.txtHDetail);
		lnDetail = (LinearLayout) findViewById(R.id.lnDetail);
		lnReview = (LinearLayout) findViewById(R.id.lnReview);
		lnLoc = (LinearLayout) findViewById(R.id.lnLoc);
		lnTime = (LinearLayout) findViewById(R.id.lnTime);
		lnPhone = (LinearLayout) findViewById(R.id.lnPhone);
		lnHComment = (LinearLayout) findViewById(R.id.lnHComment);
		lnPrice = (LinearLayout) findViewById(R.id.lnPrice);
		
		imgProfileReview = (ImageView) findViewById(R.id.imgProfileReview);
		txtReviewDsec = (TextView) findViewById(R.id.txtReviewDsec);
		txtReviewName = (TextView) findViewById(R.id.txtReviewName);
		imgArrow = (ImageView) findViewById(R.id.imgArrow);
		txtTag = (BubbleTextView) findViewById(R.id.txtTag);
		btnMap = (Button) findViewById(R.id.btnMap);
		
		// Both arguments are the same literal, so these three headers read the same whatever
		// getText selects.
		txtHPrice.setText(GlobeUtils.getText("ราคาต่อคน", "ราคาต่อคน"));
		txtHDetail.setText(GlobeUtils.getText("ข้อมูลร้าน", "ข้อมูลร้าน"));
		txtHCall.setText(GlobeUtils.getText("ติดต่อร้าน", "ติดต่อร้าน"));
		
	}
	
	
	/**
	 * Registers the label as a bubble, then appends it after a space. Labels "A" and "B" give the
	 * text " A B", with a leading space from the empty start set by addBranch.
	 */
	private void addTag(final String label)
	{
		txtTag.addBubbleText(label);
		txtTag.setText(txtTag.getText()+" "+label);
	}

	
	/**
	 * The map is fetched lazily because getMap may return null before the fragment is ready; in
	 * that case the method returns without a marker or a map-button listener.
	 */
	private void setMap(Branch obj) {
		if (mMap == null) {
			mMap = mSupportMapFragment.getMap();
			if (mMap == null) {
				return;
			}
		}
		
		if(obj != null){
			LatLng loc = new LatLng(obj.latitude, obj.longitude);
			String title = GlobeUtils.getText(restaurant.name_en, restaurant.name_th);
			// Each call adds a new marker, and the field keeps only the latest one, for the
			// current branch.
			marker = mMap.addMarker(new MarkerOptions().position(loc).title(title));
			marker.showInfoWindow();
			mMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(loc) // Sets the center of the map to the branch
					.zoom(15) // Sets the zoom
					.build(); // Creates a CameraPosition from the builder
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newCameraPosition(cameraPosition);
			mMap.moveCamera(cameraUpdate);
		}
		
		
		// The listener reads the marker field when clicked, so it follows whichever branch was
		// drawn last.
		btnMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(marker != null){
					gotoNavigator(marker);
				}
			}
		});

	}
	
	/**
	 * Builds a maps URL with the marker's latitude and longitude after "q=loc:" and a label in
	 * brackets, then targets the Google Maps app's activity by class name instead of letting the
	 * system choose a handler.
	 */
	private void gotoNavigator(Marker objMarker) {
		String lat = "" + objMarker.getPosition().latitude;
		String longitude = "" + objMarker.getPosition().longitude;

		String strUri = "http://maps.google.com/maps?q=loc:" + lat + ","
				+ longitude + " (" + "Label which you want" + ")";
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(strUri));
		intent.setClassName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");
		startActivity(intent);

	}
	
	

	private ProgressHUD mProgressHUD;
	private Restaurant restaurant;
	private String restaurant_id;
	private MyApi api;
	
	/**
	 * Shows the Play services error dialog when services are unavailable, then carries on. It uses
	 * the map fragment already in the layout or, if none is found, puts a new one into the
	 * R.id.map container. A touch on the map stops the outer scroll view from taking the gesture,
	 * so the map can be dragged inside the page.
	 */
	private void initMap() {
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mActivity);
		if (status != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(status, mActivity, 1122)
					.show();

		}

		FragmentManager fm = getSupportFragmentManager();

		// Getting reference to the map fragment of the layout
		mSupportMapFragment = (WorkaroundMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		if (mSupportMapFragment == null) {
			mSupportMapFragment = new WorkaroundMapFragment();
			fm.beginTransaction().replace(R.id.map, mSupportMapFragment)
					.commit();
		}
		
		
		if (mSupportMapFragment != null) {
			mSupportMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
				@Override
				public void onTouch() {
					mScrollView.requestDisallowInterceptTouchEvent(true);
				}
			});
		}

		// The my-location layer is enabled only if the map is ready now; each location update
		// overwrites the static coordinates that getRestaurant and sendFeedBack send.
		if (mMap == null) {
			mMap = mSupportMapFragment.getMap();

			// Enabling MyLocation Layer of Google Map
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
				mMap.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
					
					@Override
					public void onMyLocationChange(Location loc) {
						GlobeUtils.latitude = loc.getLatitude();
						GlobeUtils.longitude = loc.getLongitude();
					}
				});
			}
		}
	}
	
	/**
	 * Attaches the click handlers; it must run after initView, since every listener is set on a
	 * bound view.
	 */
	public void initEvent() {
		imgIconFav1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a signed-in user can toggle the favourite; anyone else gets a dialog whose
				// button opens RegisterActvity.
				if(GlobeUtils.user != null && GlobeUtils.user.isLogin){
					if(currentBranch != null){
						FavoriteRestaurantFragment.isUpdate = true;
						// The flag flips before the request so favouriteBranch sends the new
						// state. The icon and the cached list change at once, whatever the server
						// answers.
						restaurant.favourited = !restaurant.favourited;
						favouriteBranch(currentBranch);
						if(restaurant.favourited){
							imgIconFav1.setImageResource(R.drawable.icon_favorite_all);
						}else{
							imgIconFav1.setImageResource(R.drawable.favorite_blank);
						}
						// The cached favourites are matched by restaurant id: an existing entry is
						// removed when unfavoured, an absent one is added when favoured, and a
						// missing list is created first.
						if(GlobeUtils.restaurantFavArrayList != null){
							boolean check = false;
							for(int i=0;i<GlobeUtils.restaurantFavArrayList.size();i++){
								if(restaurant.id.equals(GlobeUtils.restaurantFavArrayList.get(i).id)){
									check = true;
									if(!restaurant.favourited){
										// remove(i) drops the matching entry; the loop breaks
										// right after, so the shifted indices are never read.
										GlobeUtils.restaurantFavArrayList.remove(i).id.equals(restaurant.id);
									}
									break;
								}
							}
							if(!check && restaurant.favourited){
								GlobeUtils.restaurantFavArrayList.add(restaurant);
							}
						}else{
							GlobeUtils.restaurantFavArrayList = new ArrayList<Restaurant>();
							if(restaurant.favourited){
								GlobeUtils.restaurantFavArrayList.add(restaurant);
							}
						}
					}
				}else{
					NormalDialog.create(mActivity, mActivity.getResources().getString(R.string.title_popup_login), "Login", new CallBackNormalDialog() {
						
						@Override
						public void onClick() {
							startActivity(new Intent(mActivity,RegisterActvity.class));
						}
					}).show();
				}
			}
		});
		
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnGetPromotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the redeem screen with the restaurant and its first redeem, the same one
				// whose banner setPage shows; without redeems the button does nothing.
				if(restaurant != null && restaurant.redeems != null && restaurant.redeems.size() > 0){
					Intent page = new Intent(mActivity,DetailRedeemActivity.class);
					page.putExtra("restaurant", restaurant);
					page.putExtra("redeem", restaurant.redeems.get(0));

					startActivity(page);
				}
			}
		});
		
		// The review row opens WebActivity only when the review has a non-blank URL, titled with
		// the restaurant name.
		lnReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((restaurant != null)
						&& (restaurant.reviews != null)
						&& (restaurant.reviews.url != null)
						&& (restaurant.reviews.url.trim().length() > 0)) {
					Intent page = new Intent(mActivity,WebActivity.class);
					page.putExtra("textheader", GlobeUtils.getText(restaurant.name_en, restaurant.name_th));
					page.putExtra("url", restaurant.reviews.url);

					startActivity(page);
				}
			}
		});
		
		txtTag.setOnBubbleClickListener(new OnBubbleClickListener() {
			@Override
			public void onBubbleClick(View bubbleView, Hyperlink linkSpec) {
				// linkSpec.index is the bubble's position, equal to the branch index because
				// addBranch adds the bubbles in list order; the bubble is highlighted and that
				// branch's details replace the current ones.
				txtTag.setBubbleSelect(linkSpec.index);
				setPageBranch(restaurant.branches.get(linkSpec.index));
			}
		});
		
		btnWriteFeedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until a branch has been drawn; a guest gets the login dialog
				// instead of the feedback dialog.
				if(currentBranch != null){
					if(GlobeUtils.user != null && GlobeUtils.user.isLogin){
						WriteFeedBackDialog callDialog = new WriteFeedBackDialog(mActivity, new WriteFeedBackDialog.CallBackNormalDialog() {							
							@Override
							public void onClick(String comment, int rating) {
								// currentBranch is read again when the dialog is submitted, so
								// feedback goes to the branch on screen at that moment.
								if(currentBranch != null){
									sendFeedBack(currentBranch.id, comment, rating);
								}
							}
						});
						callDialog.show();
					}else{
						NormalDialog.create(mActivity, mActivity.getResources().getString(R.string.title_popup_login), "Login", new CallBackNormalDialog() {
							
							@Override
							public void onClick() {
								startActivity(new Intent(mActivity,RegisterActvity.class));
							}
						}).show();
					}
					
				}
			}
		});
		
	}
	
}
