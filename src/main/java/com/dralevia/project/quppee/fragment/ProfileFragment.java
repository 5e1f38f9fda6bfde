/*
 * Shows the signed-in user's profile screen: name, email, points, a favorites total, a round
 * avatar with a blurred copy behind it, and on/off toggles for notification settings.
 * onInitialized draws the cached GlobeUtils.user at once and starts profile(). When profile()
 * succeeds, its callback writes the server's values into that shared user, saves it and redraws
 * through setPage. Tapping a toggle flips its flag, redraws its icon and posts the settings
 * through setProfile. Logout asks for confirmation, clears the shared user and sends MainActivity
 * back to the home screen.
 */
package com.dralevia.project.quppee.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.dralevia.project.quppee.GcmRegistrationAsyncTask;
import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.base.BaseFragment;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.models.User;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MWZJsonObject;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.BlurBuilder;
import com.dralevia.project.quppee.utils.DataNotification;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.MyDevice;
import com.dralevia.project.quppee.utils.ProgressHUD;
import com.dralevia.project.quppee.utils.UtilNotification;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

	private ImageView imgBGProfile, imgProfile, imgNotification, imgPromotion, imgNearby, imgCampaign, imgLocation;
	private TextView txtHProfile, txtName, txtEmail, txtPoint, txtFavorite, txtHNotification, txtHLocition,
			txtHLogout, txtLogout, txtVersion, txtDebug, txtFBID, txtResultDebug;
	/**
	 * Toggle state. onInitialized sets these to true, a successful profile() overwrites four of
	 * them from the server, and onClick flips them. isLocation is only flipped and drawn here; no
	 * server value is read into it.
	 */
	private boolean isNotification, isPromotion, isNearby, isCampaign, isLocation;
	private LinearLayout lnLogout, lnDebug;
	private Button btnLogout;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ProgressHUD mProgressHUD;
	private MyApi api;

	/**
	 * Creates the singleton ImageLoader at most once per fragment instance, because of the null
	 * check, but rebuilds the display options on every call.
	 */
	private void initImageLoader() {
		if (imageLoader == null) {

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mActivity).build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}

		// getActivity() is used here, so this needs the fragment to be attached.
		int px = getActivity().getResources().getDimensionPixelSize(R.dimen.user_profile);

		// The corner radius is half the user_profile dimension. For 120 px the radius is 60, so a
		// 120 px square bitmap is drawn as a circle. An empty URI or a failed load shows the
		// placeholder picture, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(px / 2))
				.showImageForEmptyUri(R.drawable.user_picture_temp).showImageOnFail(R.drawable.user_picture_temp)
				.cacheInMemory(true).cacheOnDisc(true).handler(new Handler()).imageScaleType(ImageScaleType.NONE)
				.build();

	}

	@Override
	public int getLayoutResID() {
		return R.layout.fragment_profile;
	}

	@Override
	public void initView(View pageView) {
		imgBGProfile = (ImageView) pageView.findViewById(R.id.imgBGProfile);
		imgProfile = (ImageView) pageView.findViewById(R.id.imgProfile);
		txtName = (TextView) pageView.findViewById(R.id.txtName);
		txtEmail = (TextView) pageView.findViewById(R.id.txtEmail);
		txtHProfile = (TextView) pageView.findViewById(R.id.txtHProfile);
		txtPoint = (TextView) pageView.findViewById(R.id.txtPoint);
		txtFavorite = (TextView) pageView.findViewById(R.id.txtFavorite);
		txtHNotification = (TextView) pageView.findViewById(R.id.txtHNotification);
		imgNotification = (ImageView) pageView.findViewById(R.id.imgNotification);
		imgPromotion = (ImageView) pageView.findViewById(R.id.imgPromotion);
		imgNearby = (ImageView) pageView.findViewById(R.id.imgNearby);
		imgCampaign = (ImageView) pageView.findViewById(R.id.imgCampaign);
		txtHLocition = (TextView) pageView.findViewById(R.id.txtHLocation);
		imgLocation = (ImageView) pageView.findViewById(R.id.imgLocation);
		txtHLogout = (TextView) pageView.findViewById(R.id.txtHLogout);
		lnLogout = (LinearLayout) pageView.findViewById(R.id.lnLogout);
		lnDebug = (LinearLayout) pageView.findViewById(R.id.lnDebug);
		txtLogout = (TextView) pageView.findViewById(R.id.txtLogout);
		txtVersion = (TextView) pageView.findViewById(R.id.txtVersion);
		txtDebug = (TextView) pageView.findViewById(R.id.txtDebug);
		txtFBID = (TextView) pageView.findViewById(R.id.txtFBID);
		txtResultDebug = (TextView) pageView.findViewById(R.id.txtResultDebug);
		btnLogout = (Button) pageView.findViewById(R.id.btnLogout);
		// Runs after every view is bound, so imageLoader and options exist before setPage uses
		// them.
		initImageLoader();
	}

	@Override
	public void initEvent() {

		// Every listener is this fragment, and onClick tells the sources apart by view id.
		lnLogout.setOnClickListener(this);
		imgNotification.setOnClickListener(this);
		imgLocation.setOnClickListener(this);
		imgPromotion.setOnClickListener(this);
		imgNearby.setOnClickListener(this);
		imgCampaign.setOnClickListener(this);

		txtFBID.setOnClickListener(this);
		txtDebug.setOnClickListener(this);
	}

	/**
	 * The order matters here. isLogin is cleared and saved while the user object is still
	 * reachable, and only then is the shared reference set to null.
	 */
	private void logout() {
		LoginManager.getInstance().logOut();

		// Assumes a signed-in user; if GlobeUtils.user is null, this line throws a
		// NullPointerException.
		GlobeUtils.user.isLogin = false;
		User.save(mActivity, GlobeUtils.user);
		GlobeUtils.isUpdate = true;
		GlobeUtils.user = null;
		if (mActivity instanceof MainActivity) {
			MainActivity ma = (MainActivity) mActivity;
			ma.closeMenuLeft();
			ma.updateProfile();
			ma.setIconFooter(1);
			ma.switchContent(new HomeFragment(), "Quppee");
		}
		new GcmRegistrationAsyncTask(mActivity).execute();
	}

	@Override
	public void onInitialized() {
		// Resets every toggle to on before anything is drawn, so a failed or offline profile()
		// leaves all toggles shown as on.
		FacebookSdk.sdkInitialize(getActivity());
		isNotification = true;
		isPromotion = true;
		isNearby = true;
		isCampaign = true;
		isLocation = true;
		if (GlobeUtils.user != null) {

			// profile() only starts an asynchronous request. setPage then draws the cached user at
			// once, and the success callback redraws it later with fresh values.
			profile();
			setPage();
			txtFBID.setText(GlobeUtils.user.facebook_id);
		}

		// The push registration id and the last registration result are shown only when they are
		// not blank.
		if (GcmRegistrationAsyncTask.register_id != null && GcmRegistrationAsyncTask.register_id.trim().length() > 0)
			txtDebug.setText(GcmRegistrationAsyncTask.register_id);
		if (GcmRegistrationAsyncTask.result_api != null && GcmRegistrationAsyncTask.result_api.trim().length() > 0)
			txtResultDebug.setText(GcmRegistrationAsyncTask.result_api);

	}

	private void setButtonONOFF(ImageView imageView, boolean isOn) {
		if (isOn)
			imageView.setImageResource(R.drawable.on_bt_en);
		else
			imageView.setImageResource(R.drawable.off_bt_en);
	}

	/**
	 * Needs GlobeUtils.user and its avatar_url to be non-null, because the URL is trimmed. The
	 * format groups thousands: 1234567 points gives "1,234,567 Points" in a locale that uses
	 * commas, and 3 redeem favorites plus 12 restaurant favorites gives "15 Favorites".
	 */
	private void setPage() {
		txtName.setText(GlobeUtils.user.display_name);
		txtEmail.setText(GlobeUtils.user.email);

		DecimalFormat d = new DecimalFormat("#,###,###");
		int fav_count = GlobeUtils.user.redeem_fav_count + GlobeUtils.user.restaurant_fav_count;
		txtFavorite.setText(d.format(fav_count) + " Favorites");

		int points = GlobeUtils.user.points;
		txtPoint.setText(d.format(points) + " Points");
		String avatar_url = GlobeUtils.user.avatar_url;
		// fall back to the Facebook picture when no avatar is set
		if (avatar_url.trim().length() == 0)
			avatar_url = GlobeUtils.getLinkImageFaceBook(GlobeUtils.user.facebook_id);
		// Loading is asynchronous. The blurred background is set only when a bitmap arrives, so
		// after a failed load the avatar shows the placeholder and the background keeps its
		// previous image.
		imageLoader.displayImage(avatar_url, imgProfile, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					imgBGProfile.setImageBitmap(BlurBuilder.blur(mActivity, loadedImage));
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		// The icons are redrawn from the flags, so after profile() succeeds they show the server's
		// settings.
		setButtonONOFF(imgNotification, isNotification);
		setButtonONOFF(imgPromotion, isPromotion);
		setButtonONOFF(imgNearby, isNearby);
		setButtonONOFF(imgCampaign, isCampaign);
		setButtonONOFF(imgLocation, isLocation);
	}

	/**
	 * Does nothing when Check.isConnect reports no connection. Otherwise it posts the access
	 * token, the device type and the IMEI as a raw JSON string. The progress HUD is dismissed in
	 * both callbacks.
	 */
	private void profile() {
		if (Check.isConnect(mActivity, false)) {
			api = Callservice.create();
			mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
			JSONObject js = new JSONObject();
			try {

				js.put("access_token", GlobeUtils.user.access_token);
				js.put("devicetype", "android");
				js.put("deviceref", MyDevice.getIMEI(mActivity));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TypedString data = new TypedString(js.toString());
			assert api != null;
			api.profile(data, new Callback<String>() {

				@Override
				public void success(String json, Response response) {
					mProgressHUD.dismiss();

					MWZJsonObject jsonObject = null;
					try {
						jsonObject = new MWZJsonObject(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Updates are applied only when status equals "ok". Any other reply leaves the
					// user unchanged and shows no message.
					if (jsonObject != null && jsonObject.getString("status") != null
							&& jsonObject.getString("status").equals("ok")) {
						try {
							MWZJsonObject userJson = new MWZJsonObject(jsonObject.getJSONObject("user"));
							// A missing field falls back to "" or 0. An empty avatar_url makes
							// setPage use the Facebook picture.
							GlobeUtils.user.avatar_url = userJson.getString("avatar_url", "");
							GlobeUtils.user.points = userJson.getInt("points", 0);
							GlobeUtils.user.restaurant_fav_count = userJson.getInt("restaurant_fav_count", 0);
							GlobeUtils.user.redeem_fav_count = userJson.getInt("redeem_fav_count", 0);

							// If reading the notify fields throws, the flags keep their earlier
							// values, but the points and counts read above are still saved.
							try {
								int notify = userJson.getInt("notify", 0);
								int nearby = userJson.getInt("notify_nearby", 0);
								int campaign = userJson.getInt("notify_news", 0);
								int promotion = userJson.getInt("notify_promotion", 0);

								// Only exactly 1 means on; 0, 2 or a missing field means off.
								isPromotion = (promotion == 1 ? true : false);
								isCampaign = (campaign == 1 ? true : false);
								isNearby = (nearby == 1 ? true : false);
								isNotification = (notify == 1 ? true : false);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Saves the user and sets isUpdate before redrawing, so the stored
							// copy matches what is shown.
							User.save(mActivity, GlobeUtils.user);
							GlobeUtils.isUpdate = true;
							setPage();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
					mProgressHUD.dismiss();
				}
			});

		}

	}

	/**
	 * Sends the whole settings set with the name and email, not just the toggle that changed.
	 * isCampaign goes out as notify_news. The flag was flipped before this call, and neither
	 * callback reverts it or its icon.
	 */
	private void setProfile() {
		if (Check.isConnect(mActivity, false)) {

			api = Callservice.create();
			mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
			JSONObject js = new JSONObject();
			try {
				js.put("access_token", GlobeUtils.user.access_token);
				js.put("display_name", GlobeUtils.user.display_name);
				js.put("email", GlobeUtils.user.email);
				js.put("devicetype", "android");
				js.put("deviceref", MyDevice.getIMEI(mActivity));
				js.put("notify", (isNotification ? 1 : 0));
				js.put("notify_nearby", (isNearby ? 1 : 0));
				js.put("notify_promotion", (isPromotion ? 1 : 0));
				js.put("notify_news", (isCampaign ? 1 : 0));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			TypedString data = new TypedString(js.toString());
			assert api != null;
			api.setProfile(data, new Callback<String>() {

				@Override
				public void success(String json, Response response) {
					mProgressHUD.dismiss();

					MWZJsonObject jsonObject = null;
					try {
						jsonObject = new MWZJsonObject(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A reply with a status other than "ok" shows the server's message, passed to
					// GlobeUtils.getText as both arguments. An "ok" reply shows nothing.
					if (jsonObject != null && jsonObject.getString("status") != null) {

						if (!jsonObject.getString("status").equals("ok")) {
							NormalDialog
									.create(mActivity,
											GlobeUtils.getText(jsonObject.getString("message"),
													jsonObject.getString("message")),
											new NormalDialog.CallBackNormalDialog() {

												@Override
												public void onClick() {
												}
											})
									.show();
						}
					} else {
						// Reached when the body could not be parsed or had no status; the timeout
						// text is shown.
						try {
							// mActivity's resources still answer after the fragment is detached.
							String message = mActivity.getResources().getString(R.string.text_error_timeout);
							NormalDialog
									.create(mActivity, GlobeUtils.getText(message, message),
											new NormalDialog.CallBackNormalDialog() {

												@Override
												public void onClick() {
												}
											})
									.show();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// A network-level failure shows the timeout text. For any other kind, the
					// response body is read as JSON for its "message" field.
					if (error.getKind() == RetrofitError.Kind.NETWORK) {
						String message = mActivity.getResources().getString(R.string.text_error_timeout);
						NormalDialog
								.create(mActivity, GlobeUtils.getText(message, message),
										new NormalDialog.CallBackNormalDialog() {

											@Override
											public void onClick() {
											}
										})
								.show();
					} else {
						try {
							// If getBody() returns null or the body is not JSON with a message,
							// the exception is caught and the RetrofitError's own message is shown
							// instead.
							String body = error.getBody().toString().trim();
							JSONObject jsonObject = new JSONObject(body);
							NormalDialog.create(mActivity, jsonObject.getString("message"),
									new NormalDialog.CallBackNormalDialog() {

										@Override
										public void onClick() {
										}
									}).show();
						} catch (Exception e) {
							NormalDialog.create(mActivity, error.getMessage(),
									new NormalDialog.CallBackNormalDialog() {

										@Override
										public void onClick() {
										}
									}).show();

						}
					}
					// The HUD is dismissed only after the dialog has been created.
					mProgressHUD.dismiss();
				}
			});

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txtFBID:
			// shows a test notification
			DataNotification data = new DataNotification();
			data.message = "test";
			UtilNotification.create(mActivity, data, null);
			break;
		case R.id.txtDebug:
			// Copies the registration id shown in txtDebug to the clipboard under the label
			// "push_key".
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("push_key", txtDebug.getText().toString());
			clipboard.setPrimaryClip(clip);
			Toast("copy push_key to clipboard");
			break;
		case R.id.imgPromotion:
			// Each toggle flips its flag, redraws its icon at once and then sends the settings.
			// Several quick taps start several requests, and each one carries the flags as they
			// were when it started.
			isPromotion = !isPromotion;
			setButtonONOFF(imgPromotion, isPromotion);
			setProfile();
			break;
		case R.id.imgNotification:
			isNotification = !isNotification;
			setButtonONOFF(imgNotification, isNotification);
			setProfile();
			break;
		case R.id.imgNearby:
			isNearby = !isNearby;
			setButtonONOFF(imgNearby, isNearby);
			setProfile();
			break;
		case R.id.imgCampaign:
			isCampaign = !isCampaign;
			setButtonONOFF(imgCampaign, isCampaign);
			setProfile();
			break;
		case R.id.imgLocation:
			isLocation = !isLocation;
			setButtonONOFF(imgLocation, isLocation);
			setProfile();
			break;
		case R.id.lnLogout:
			// The first callback runs logout; the second does nothing, so declining leaves the
			// session as it is.
			NormalDialog.create(mActivity, "Are you sure you want to sign out of the app?",
					new NormalDialog.CallBackNormalDialog() {

						@Override
						public void onClick() {
							logout();
						}
					} , new NormalDialog.CallBackNormalDialog() {

						@Override
						public void onClick() {
						}
					}).show();
			break;
		default:
			break;
		}
	}
}
