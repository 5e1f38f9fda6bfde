/*
 * Shows one redeemable promotion, fetched from the server by the "redeem_id" intent extra, and
 * lets the user favourite it and redeem it. onCreate binds the views, prepares the map and calls
 * getRedeem; a successful reply replaces the redeem field, and setPage fills the texts, the banner
 * pager, the restaurant name and the first branch's address and map marker. Redeeming takes two
 * requests: useRedeem gets a redeem_token and opens a RedeemDialog, and the text typed there goes
 * to confirmRedeem as a pin, after which the promotion is fetched again. Favourite taps flip the
 * local flag, send it through favouriteRedeem, and update the shared GlobeUtils.redeemFavArrayList
 * and the FavoritePromotionFragment.isUpdate flag, which onResume reads to re-sync the icon.
 */
package com.dralevia.project.quppee.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.adapter.PagerBannerDetialCampaignAdapter;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.base.NormalDialog.CallBackNormalDialog;
import com.dralevia.project.quppee.fragment.FavoritePromotionFragment;
import com.dralevia.project.quppee.fragment.WorkaroundMapFragment;
import com.dralevia.project.quppee.models.Branch;
import com.dralevia.project.quppee.models.Redeem;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MWZJsonObject;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.ProgressHUD;
import com.dralevia.project.quppee.view.RedeemDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class DetailPromotionAcitivity extends FragmentActivity{
	/**
	 * Set to this in onCreate. The anonymous listeners use it as the Context, because inside them
	 * "this" is the listener.
	 */
	private Activity mActivity;
	private MyApi api;
	private Button btnback,btnRedeem;
	private LinearLayout headerBar;
	private TextView textHeader,txtNumPager,txtName,txtDesc,txtDate,txtHTermCondition,txtTermCondition,txtRestaurantName,txtRestaurantAddress,txtFullDetail;
	private ViewPager pager;
	private ArrayList<String> photos;
	private PagerBannerDetialCampaignAdapter pagerBannerDetialCampaignAdapter;
	private ImageView imgIconFav1;
	private WorkaroundMapFragment mSupportMapFragment;
	private GoogleMap mMap;
	private ProgressHUD mProgressHUD;
	/**
	 * Read from the intent extras in onCreate. When it is null, no request is made and the page
	 * keeps its layout defaults.
	 */
	private String redeem_id;
	/**
	 * Filled from the useRedeem reply and read when the RedeemDialog confirm callback runs. It is
	 * one of the three strings hashed in confirmRedeem.
	 */
	private String redeem_token = "";
	/**
	 * Stays null until the first getRedeem reply with status "ok", so every click handler and
	 * setPage check it first. Each such reply builds a new instance.
	 */
	private Redeem redeem;
	
	/**
	 * Hidden when there is no branch or the first branch's coordinates are 0,0, and shown when
	 * setMap is about to place a marker.
	 */
	private FrameLayout flMap;

	/**
	 * Has to run after setContentView, because it looks up views in that layout. It also attaches
	 * every click listener, so taps that come before the data arrives must handle a null redeem.
	 */
	private void assignViews()
    {
        headerBar = (LinearLayout) findViewById(R.id.headerBar);
        btnback = (Button) findViewById(R.id.btnback);
        btnRedeem = (Button) findViewById(R.id.btnRedeem);
        textHeader = (TextView) findViewById(R.id.text_header);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        pager = (ViewPager) findViewById(R.id.pager);
        imgIconFav1 = (ImageView) findViewById(R.id.imgIconFav1);
        txtNumPager = (TextView) findViewById(R.id.txtNumPager);
        txtName = (TextView) findViewById(R.id.txtName);
        txtDesc = (TextView) findViewById(R.id.txtDesc);

        txtDate = (TextView) findViewById(R.id.txtDate);
        
        txtHTermCondition = (TextView) findViewById(R.id.txtHTermCondition);
        txtTermCondition = (TextView) findViewById(R.id.txtTermCondition);
        
        txtRestaurantName = (TextView) findViewById(R.id.txtRestaurantName);
        txtRestaurantAddress = (TextView) findViewById(R.id.txtRestaurantAddress);
        txtFullDetail = (TextView) findViewById(R.id.txtFullDetail);
        flMap = (FrameLayout) findViewById(R.id.flMap);
        
        // setPage still writes the detail text into this view, but the view stays hidden.
        txtDesc.setVisibility(View.GONE);

        txtHTermCondition.setText("Terms & conditions");
        btnback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        txtFullDetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the restaurant screen only once a redeem with a restaurant is loaded. The
				// id is passed as a string extra.
				if( redeem != null && redeem.restaurant != null){
					Intent page = new Intent(mActivity,DetailRestaurantActivity.class);
					page.putExtra("restaurant_id", ""+redeem.restaurant.id);
					startActivity(page);
				}
			}
		});
        btnRedeem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Taps are ignored while nothing is loaded or the promotion is not available.
				// setPage greys the button in the second case.
				if( redeem != null && redeem.avaliable ){
					// Only a null user sends the tap to the login prompt. The favourite handler
					// below also requires isLogin to be true.
					if( GlobeUtils.user == null ){
						NormalDialog.create(mActivity, mActivity.getResources().getString(R.string.title_popup_login), "Login",new NormalDialog.CallBackNormalDialog() {
							
							@Override
							public void onClick() {
								Intent page = new Intent(mActivity,RegisterActvity.class);
	    			    	    startActivity(page);
								
							}
						}).show();
					} else{
						useRedeem(redeem.id);
					}
				}
			}
		});
        imgIconFav1.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// A user object whose isLogin is false gets the same login prompt as no user at
    			// all.
    			if( GlobeUtils.user != null && GlobeUtils.user.isLogin == true ){
    				if( redeem != null ){
    					
    					// Raises the shared flag so favourite lists elsewhere know to refresh.
    					// onResume here reads the same flag.
    					FavoritePromotionFragment.isUpdate = true;
    					// The flag flips before the request, so favouriteRedeem sends the new
    					// state and the icon below shows it at once.
    					redeem.favourited = redeem.favourited? false:true;
    					
    					favouriteRedeem(redeem);
    					
    					
    					if( redeem.favourited ){
    						imgIconFav1.setImageResource(R.drawable.icon_favorite_all);
    					}
    					else{
    						imgIconFav1.setImageResource(R.drawable.favorite_blank);
    					}
    					
    					// Keeps the shared favourites list in step with the new flag, matching
    					// entries by id. For example, with list [A, B] and B just unfavourited, B
    					// is found at index 1 and removed, leaving [A]. If C is favourited and not
    					// present, it is appended.
    					if( GlobeUtils.redeemFavArrayList != null ){
    						boolean isFine = false;
    						for(int i=0;i<GlobeUtils.redeemFavArrayList.size();i++){
    							if( redeem.id.equals(GlobeUtils.redeemFavArrayList.get(i).id) ){
    								isFine = true;
    								if( redeem.favourited == false ){
    									GlobeUtils.redeemFavArrayList.remove(i);
           						}
    								// The loop stops at the first match, so only one entry with
    								// this id is ever removed.
    								break;
    							}
    						}
    						if( isFine == false && redeem.favourited == true){
    							GlobeUtils.redeemFavArrayList.add(redeem);
    						}
    					} else {
    						// With no list yet, a new one is created and holds this redeem only
    						// when it was just favourited.
    						GlobeUtils.redeemFavArrayList = new ArrayList<Redeem>();
    						if( redeem.favourited == true){
        						GlobeUtils.redeemFavArrayList.add(redeem);
    						}
    					}
    					
    					
    				}
    			} else{
    				NormalDialog.create(mActivity, mActivity.getResources().getString(R.string.title_popup_login), "Login",new NormalDialog.CallBackNormalDialog() {
						
						@Override
						public void onClick() {
							Intent page = new Intent(mActivity,RegisterActvity.class);
		    			    startActivity(page);
							
						}
					}).show();
    			}
    		
    		}
    	});
    }
	
    @Override
	protected void onResume() {
		super.onResume();
		if(FavoritePromotionFragment.isUpdate == true ){
			if( redeem != null && GlobeUtils.redeemFavArrayList != null ){
				boolean isFine = false;
				for(int i=0;i<GlobeUtils.redeemFavArrayList.size();i++){
					if( redeem.id.equals(GlobeUtils.redeemFavArrayList.get(i).id) ){
						isFine = true;
						break;
					}
				}
				if( isFine ){
					redeem.favourited = true;
					imgIconFav1.setImageResource(R.drawable.icon_favorite_all);
				} else{
					redeem.favourited = false;
					imgIconFav1.setImageResource(R.drawable.favorite_blank);
				}
			}
			
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_detail_promotion);
		assignViews();
		
		try {
			// A failure to initialise maps is printed and ignored, and initMap still runs.
			MapsInitializer.initialize(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    // initMap runs before getRedeem so that mSupportMapFragment is set by the time setPage
	    // calls setMap.
	    initMap();
	    if( getIntent().getExtras() != null ){
	    	redeem_id = getIntent().getExtras().getString("redeem_id");
	    }
	    if( redeem_id != null ){
	    	getRedeem(redeem_id);
	    }
	}

	/**
	 * Posts access_token (when a user exists), the current latitude and longitude, and the id as a
	 * JSON body. The reply is handled on the Retrofit callback; only a status of "ok" updates the
	 * page.
	 */
	private void getRedeem(String redeem_id){
		// When Check.isConnect reports no connection, nothing is sent and no progress HUD appears.
		if( Check.isConnect(mActivity, false) ){
			api = Callservice.create();
			// The HUD is dismissed first thing in success and last thing in failure, so each
			// outcome closes it once.
			mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
			JSONObject object = new JSONObject();
			try
	        {
				if( GlobeUtils.user != null ){
					object.put("access_token", GlobeUtils.user.access_token);	
				}
				// These coordinates are the globals that the map's my-location listener in initMap
				// keeps updating.
				object.put("latitude", GlobeUtils.latitude);
				object.put("longitude", GlobeUtils.longitude);
				object.put("redeem_id",redeem_id);
	        } catch (JSONException e)  {
	            e.printStackTrace();
	        }
			TypedString in = new TypedString(object.toString());
			assert api != null;
	    	api.getRedeem(in, new Callback<String>() {
				
				@Override
				public void success(String result, Response arg1) {
					mProgressHUD.dismiss();
					MWZJsonObject jsonResult = null;
					try {
						jsonResult = new MWZJsonObject(result);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// The reply is handled in three ways: status "ok" parses the redeem; any other
					// status shows the server's "message"; an unparseable reply or one without a
					// status shows the timeout text.
					if( jsonResult != null && jsonResult.getString("status") != null ){
						if( jsonResult.getString("status").equals("ok") ){
							
							try {
								// A fresh Redeem replaces the old one before parsing. Any
								// exception from readJson or setPage shows the timeout text, as an
								// unreadable reply does.
								redeem = new Redeem();
								redeem.readJson(jsonResult.getJSONObject("redeem").toString());
								setPage();
							} catch (Exception ex) {
								String title_text_error_timeout = getResources().getString(R.string.text_error_timeout);
								NormalDialog.create(mActivity, GlobeUtils.getText(title_text_error_timeout, title_text_error_timeout), new CallBackNormalDialog() {
									@Override
									public void onClick() {
									}
								}).show();
	            			}
						}
						else{
							NormalDialog.create(mActivity,GlobeUtils.getText(jsonResult.getString("message"),jsonResult.getString("message")), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
								}
							}).show();
						}
					} else{
						try {
	        				String title_text_error_timeout = getResources().getString(R.string.text_error_timeout);
	        				NormalDialog.create(mActivity, GlobeUtils.getText(title_text_error_timeout, title_text_error_timeout), new CallBackNormalDialog() {
	 	    				
	        					@Override
	        					public void onClick() {
	 	    		            }
	        					}).show();
	        			} catch (Exception ex) {
	        			}
					}
				}
				
				@Override
				public void failure(RetrofitError arg0) {
					// A NETWORK error shows the timeout text. For any other kind, the error body
					// is parsed as JSON for its "message", and if that throws, the error's own
					// message is shown instead.
					if( arg0.getKind() == RetrofitError.Kind.NETWORK ){
        				String title_text_error_timeout = getResources().getString(R.string.text_error_timeout);
        				NormalDialog.create(mActivity, GlobeUtils.getText(title_text_error_timeout, title_text_error_timeout), new CallBackNormalDialog() {
	    				
        					@Override
        					public void onClick() {
	    		            }
        					}).show();
        			} else{
        				try {
        					JSONObject js = new JSONObject(arg0.getBody().toString());
        					NormalDialog.create(mActivity, js.getString("message"), new CallBackNormalDialog() {
		    				
        					@Override
        					public void onClick() {
		    		            }
        					}).show();
        				} catch (Exception e) {
        					NormalDialog.create(mActivity, arg0.getMessage(), new CallBackNormalDialog() {
			    				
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
	 * First step of redeeming. It sends only access_token and redeem_id. An "ok" reply stores
	 * redeem_token and opens a RedeemDialog whose first callback passes the entered text on as the
	 * pin; the second callback does nothing.
	 */
	private void useRedeem(String redeem_id){
		if( Check.isConnect(mActivity, false) ){
			api = Callservice.create();
			mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
			JSONObject object = new JSONObject();
			try
	        {
				if( GlobeUtils.user != null ){
					object.put("access_token", GlobeUtils.user.access_token);	
				}
				object.put("redeem_id",redeem_id);
	        } catch (JSONException e)  {
	            e.printStackTrace();
	        }
			TypedString in = new TypedString(object.toString());
			assert api != null;
	    	api.useRedeem(in, new Callback<String>() {
				
				@Override
				public void success(String result, Response arg1) {
					mProgressHUD.dismiss();
					MWZJsonObject jsonResult = null;
					try {
						jsonResult = new MWZJsonObject(result);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if( jsonResult != null && jsonResult.getString("status") != null ){
						if( jsonResult.getString("status").equals("ok") ){
							
							// Stored in the field, and the dialog callback reads it when the user
							// confirms.
							redeem_token = jsonResult.getString("redeem_token");
							RedeemDialog dialog = RedeemDialog.create(mActivity,new RedeemDialog.CallBackNormalDialog() {
								
								@Override
								public void onClick(String text) {
									confirmRedeem(redeem_id, text,redeem_token);
								}
							},new RedeemDialog.CallBackNormalDialog() {
								
								@Override
								public void onClick(String text) {
									
								}
							});
							dialog.show();
						}
						else{
							NormalDialog.create(mActivity,GlobeUtils.getText(jsonResult.getString("message"),jsonResult.getString("message")), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
								}
							}).show();
						}
					} else{
						try {
	        				String title_text_error_timeout = getResources().getString(R.string.text_error_timeout);
	        				NormalDialog.create(mActivity, GlobeUtils.getText(title_text_error_timeout, title_text_error_timeout), new CallBackNormalDialog() {
	 	    				
	        					@Override
	        					public void onClick() {
	 	    		            }
	        					}).show();
	        			} catch (Exception ex) {
	        			}
					}
				}
				
				@Override
				public void failure(RetrofitError arg0) {
					if( arg0.getKind() == RetrofitError.Kind.NETWORK ){
        				String title_text_error_timeout = getResources().getString(R.string.text_error_timeout);
        				NormalDialog.create(mActivity, GlobeUtils.getText(title_text_error_timeout, title_text_error_timeout), new CallBackNormalDialog() {
	    				
        					@Override
        					public void onClick() {
	    		            }
        					}).show();
        			} else{
        				try {
        					JSONObject js = new JSONObject(arg0.getBody().toString());
        					NormalDialog.create(mActivity, js.getString("message"), new CallBackNormalDialog() {
		    				
        					@Override
        					public void onClick() {
		    		            }
        					}).show();
        				} catch (Exception e) {
        					NormalDialog.create(mActivity, arg0.getMessage(), new CallBackNormalDialog() {
			    				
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
	 * Second step of redeeming. The body carries redeem_confirm_token, the SHA1 of redeem_token,
	 * access_token and pin joined in that order, together with access_token and redeem_id. For
	 * example, token "t1", access token "a2" and pin "1234" give the SHA1 of "t1a21234".
	 */
	private void confirmRedeem(final String redeem_id,String pin,String redeem_token){
		if( Check.isConnect(mActivity, false) ){
			api = Callservice.create();
			mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
			JSONObject object = new JSONObject();
			try
	        {
				if( GlobeUtils.user != null ){
					object.put("access_token", GlobeUtils.user.access_token);
				}
				//redeem_token+access_token+pin
				String redeem_confirm_token = "";
				try {
					// With no user, reading access_token throws; the exception is swallowed and
					// the token keeps its starting value.
					redeem_confirm_token =  GlobeUtils.SHA1(redeem_token+GlobeUtils.user.access_token+pin);
    			} catch(Exception ex){
    				
    			}
				object.put("redeem_confirm_token", redeem_confirm_token);
				object.put("redeem_id",redeem_id);
	        } catch (JSONException e)  {
	            e.printStackTrace();
	        }
			TypedString in = new TypedString(object.toString());
			assert api != null;
	    	api.confirmRedeem(in, new Callback<String>() {
				
				@Override
				public void success(String result, Response arg1) {
					mProgressHUD.dismiss();
					MWZJsonObject jsonResult = null;
					try {
						jsonResult = new MWZJsonObject(result);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if( jsonResult != null && jsonResult.getString("status") != null ){
						if( jsonResult.getString("status").equals("ok") ){
							
							// A successful confirmation shows the reference code from the reply.
							NormalDialog.create(mActivity,"Reference Code: "+jsonResult.getString("reference_code"), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
								}
							}).show();
						}
						else{
							NormalDialog.create(mActivity,GlobeUtils.getText(jsonResult.getString("message"),jsonResult.getString("message")), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
								}
							}).show();
						}
						// Whenever the reply has a status, "ok" or not, the promotion is fetched
						// again so its availability and favourite state match the server. This
						// does not happen for an unparseable reply or a failed request.
						try {
							getRedeem(redeem_id);
						} catch(Exception ex){
							
						}
					} else{
						try {
	        				String title_text_error_timeout = getResources().getString(R.string.text_error_timeout);
	        				NormalDialog.create(mActivity, GlobeUtils.getText(title_text_error_timeout, title_text_error_timeout), new CallBackNormalDialog() {
	 	    				
	        					@Override
	        					public void onClick() {
	 	    		            }
	        					}).show();
	        			} catch (Exception ex) {
	        			}
					}
				}
				
				@Override
				public void failure(RetrofitError arg0) {
					if( arg0.getKind() == RetrofitError.Kind.NETWORK ){
        				String title_text_error_timeout = getResources().getString(R.string.text_error_timeout);
        				NormalDialog.create(mActivity, GlobeUtils.getText(title_text_error_timeout, title_text_error_timeout), new CallBackNormalDialog() {
	    				
        					@Override
        					public void onClick() {
	    		            }
        					}).show();
        			} else{
        				try {
        					JSONObject js = new JSONObject(arg0.getBody().toString());
        					NormalDialog.create(mActivity, js.getString("message"), new CallBackNormalDialog() {
		    				
        					@Override
        					public void onClick() {
		    		            }
        					}).show();
        				} catch (Exception e) {
        					NormalDialog.create(mActivity, arg0.getMessage(), new CallBackNormalDialog() {
			    				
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
	 * Copies the loaded redeem into the views. It is called only after a reply was parsed into a
	 * new Redeem, and does nothing when redeem is null.
	 */
	private void setPage(){
    	if( redeem != null ){
    		
	    	textHeader.setText(GlobeUtils.getText(redeem.redeem_name_en,redeem.redeem_name_th));
	    	
	    	txtName.setText(GlobeUtils.getText(redeem.redeem_name_en,redeem.redeem_name_th));
	    	txtDesc.setText(GlobeUtils.getText(redeem.detail_en,redeem.detail_th));
	    	txtDate.setText(GlobeUtils.getText(redeem.time_text_en,redeem.time_text_th));
	    	txtTermCondition.setText(GlobeUtils.getText(redeem.condition_en,redeem.condition_th));
	    	if( redeem.favourited == true ){
				imgIconFav1.setImageResource(R.drawable.icon_favorite_all);
	    	}
	    	else{
				imgIconFav1.setImageResource(R.drawable.favorite_blank);
	    	}
	    	// The list is rebuilt on each load and holds at most the single banner url, so its
	    	// size is 0 or 1.
	    	photos = new ArrayList<String>();
	    	if( redeem.bannerurl != null ){
	    		photos.add(redeem.bannerurl);
	    	}
			pagerBannerDetialCampaignAdapter = new PagerBannerDetialCampaignAdapter(mActivity,photos,null, null);
			pager.setAdapter(pagerBannerDetialCampaignAdapter);
			// The counter starts at page one of the list size. With one banner it reads "1/1", and
			// onPageSelected shows position plus one over the same size.
			txtNumPager.setText("1/"+photos.size());
			pager.setOnPageChangeListener(new OnPageChangeListener() {
			 
			        @Override
			        public void onPageSelected(int position) {
			        	txtNumPager.setText((position+1)+"/"+photos.size());
			        }
			 
			        @Override
			        public void onPageScrolled(int arg0, float arg1,
			                int arg2) {
			        }
			 
			        @Override
			        public void onPageScrollStateChanged(int arg0) {
			        }
			});
			if( redeem.restaurant != null ){
				txtRestaurantName.setText(GlobeUtils.getText(redeem.restaurant.name_en,redeem.restaurant.name_th));
			}else{
				// Once hidden, the view is not made visible again by a later load.
				txtRestaurantName.setVisibility(View.GONE);
			}
			//Branches
			if( redeem.restaurant != null && redeem.restaurant.branches != null && redeem.restaurant.branches.size() > 0 ){
				Branch objBranch = redeem.restaurant.branches.get(0);
				txtRestaurantAddress.setText((GlobeUtils.getText(objBranch.address_en,objBranch.address_th)+" "+ GlobeUtils.getText(objBranch.province_en,objBranch.province_th)));
				// The pair 0,0 is taken to mean the branch has no location, so the map is hidden.
				if( objBranch.latitude == 0 && objBranch.longitude == 0 ){
					flMap.setVisibility(View.GONE);
				}else{
					flMap.setVisibility(View.VISIBLE);
				    setMap(objBranch);
				}
				
			} else{
				flMap.setVisibility(View.GONE);
			}
			// The grey background is set only when the promotion is unavailable; this method never
			// switches it back.
			if( redeem.avaliable == false ){
				btnRedeem.setBackgroundResource(R.drawable.border_circle_gray2);
			}
			
    	}
    }
	
	/**
	 * Sends the already toggled favourite flag for one redeem. An "ok" reply does nothing more,
	 * and other replies show a message without changing the local flag back.
	 */
	private void favouriteRedeem(Redeem objRedeem){
		if( Check.isConnect(mActivity, false) ){
			api = Callservice.create();
			mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
			JSONObject object = new JSONObject();
			try
	        {
				if( GlobeUtils.user != null ){
					object.put("access_token", GlobeUtils.user.access_token);	
				}
				object.put("redeem_id", objRedeem.id);
				object.put("favourite", objRedeem.favourited);
	        } catch (JSONException e)  {
	            e.printStackTrace();
	        }
			TypedString in = new TypedString(object.toString());
			assert api != null;
	    	api.favouriteRedeem(in, new Callback<String>() {
				
				@Override
				public void success(String result, Response arg1) {
					mProgressHUD.dismiss();
					MWZJsonObject jsonResult = null;
					try {
						jsonResult = new MWZJsonObject(result);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if( jsonResult != null && jsonResult.getString("status") != null ){
						if( jsonResult.getString("status").equals("ok") ){
	            			
						}
						else{
							NormalDialog.create(mActivity,GlobeUtils.getText(jsonResult.getString("message"),jsonResult.getString("message")), new CallBackNormalDialog() {
								
								@Override
								public void onClick() {
								}
							}).show();
						}
					} else{
						try {
	        				String title_text_error_timeout = mActivity.getResources().getString(R.string.text_error_timeout);
	        				NormalDialog.create(mActivity, GlobeUtils.getText(title_text_error_timeout, title_text_error_timeout), new CallBackNormalDialog() {
	 	    				
	        					@Override
	        					public void onClick() {
	 	    		            }
	        					}).show();
	        			} catch (Exception ex) {
	        			}
					}
				}
				
				@Override
				public void failure(RetrofitError arg0) {
					if( arg0.getKind() == RetrofitError.Kind.NETWORK ){
        				String title_text_error_timeout = mActivity.getResources().getString(R.string.text_error_timeout);
        				NormalDialog.create(mActivity, GlobeUtils.getText(title_text_error_timeout, title_text_error_timeout), new CallBackNormalDialog() {
	    				
        					@Override
        					public void onClick() {
	    		            }
        					}).show();
        			} else{
        				try {
        					JSONObject js = new JSONObject(arg0.getBody().toString());
        					NormalDialog.create(mActivity, js.getString("message"), new CallBackNormalDialog() {
		    				
        					@Override
        					public void onClick() {
		    		            }
        					}).show();
        				} catch (Exception e) {
        					NormalDialog.create(mActivity, arg0.getMessage(), new CallBackNormalDialog() {
			    				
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

	private ScrollView mScrollView;
	
	/**
	 * Fetches the map lazily if initMap could not, and returns without a marker while the map is
	 * still unavailable. Each call adds one more marker for the given branch.
	 */
	private void setMap(Branch obj){
		if (mMap == null) {
			mMap = mSupportMapFragment.getMap();
			if (mMap == null) {
				return;
			}
		}
		if (obj != null) {
			// Mark the place on the map
			LatLng loc = new LatLng(obj.latitude, obj.longitude);
			String title = GlobeUtils.getText(obj.branch_name_en,obj.branch_name_th);
			// The snippet holds the address and province on one line and the telephone on the
			// next.
			String snippet = GlobeUtils.getText(obj.address_en,obj.address_th) + " " +GlobeUtils.getText(obj.province_en,obj.province_th) + "\n" + obj.telephone;
			mMap.addMarker(new MarkerOptions().position(loc).title(title).snippet(snippet));
			mMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
			// The first move only centres on the branch; this second one centres on the same point
			// at zoom 15.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(loc).zoom(15).build();
    		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
    		mMap.moveCamera(cameraUpdate);
		}
	}
	/**
	 * Opens the marker's coordinates in the external maps app. setClassName names that app's
	 * activity explicitly, so the intent does not go through the chooser.
	 */
	private void gotoNavigator(Marker marker){
		String lat = "" + marker.getPosition().latitude;
		String lng = "" + marker.getPosition().longitude;
		String strUri = "http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (Label which you want)";
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
		            Uri.parse(strUri));
		intent.setClassName("com.google.android.apps.maps",
		            "com.google.android.maps.MapsActivity");
		startActivity(intent);
	}
    /**
     * Checks Play Services, finds or adds the map fragment, and sets up the map's my-location,
     * location-change and marker-click listeners. Everything after getMap is skipped when the map
     * is not ready yet, and setMap later fetches it without these listeners.
     */
    private void initMap() {
    	mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        // Getting Google Play availability status
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
   
        // Showing status
        if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
   
            int requestCode = 1122;
            // When Play Services are unavailable, a Play Services error dialog is shown, and setup
            // carries on regardless.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, mActivity, requestCode);
            dialog.show();
   
        }
        // Getting reference to SupportMapFragment of the layout
        FragmentManager fm = getSupportFragmentManager();
        mSupportMapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mSupportMapFragment == null) {
            mSupportMapFragment = new WorkaroundMapFragment();
            // The commit is carried out later, not at once, so getMap below may still return null
            // for a fragment added here.
            fm.beginTransaction().replace(R.id.map, mSupportMapFragment).commit();
        }
        
        if (mSupportMapFragment != null) {
  		  mSupportMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
      		@Override
      		public void onTouch() {
      		// Stops the enclosing ScrollView from taking over touches that start on the map, so
      		// drags pan the map and do not scroll the page.
      		mScrollView.requestDisallowInterceptTouchEvent(true);
      		}
      		});
      		}
   
        if (mMap == null) {
   
            mMap = mSupportMapFragment.getMap();  // Getting GoogleMap object from the SupportMapFragment
   
            // Checking if map is available
            if (mMap != null) {
   
                mMap.setMyLocationEnabled(true);
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                	
                	@Override
                	public void onMyLocationChange(Location location) {
                		// Keeps the global coordinates current; getRedeem sends them with the next
                		// request.
                		GlobeUtils.latitude = location.getLatitude();
            			GlobeUtils.longitude = location.getLongitude();

                	}
                });
   
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                    	CharSequence items[] = new CharSequence[] {"Google Map", "Cancel"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Index 0 is the "Google Map" entry. "Cancel" only closes the
                                // list.
                                if( item == 0 ){
                                	gotoNavigator(marker);
                                }
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                        // Returning false lets the map also run its default marker handling, such
                        // as showing the info window, besides opening this list.
                        return false;
                    }
                });
   
            }
   
        }
    }
}
