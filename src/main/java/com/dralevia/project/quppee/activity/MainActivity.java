/*
 * Runs the app's main screen. It shows one fragment at a time in the content frame, and the
 * fragment is chosen by five footer tabs, a left drawer list, or a notification id passed in the
 * launching intent. onCreate sets up the image loader, the drawer and toolbar, the views, the
 * click listeners and the drawer menu, in that order, and then checkNoti places the first
 * fragment. Screen changes go through switchContent, which swaps the fragment, shows the nearby
 * button only for search and sets the header text. Callers call setIconFooter first so that the
 * highlighted tab matches the fragment.
 */
package com.dralevia.project.quppee.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.fragment.FavoriteFragment;
import com.dralevia.project.quppee.fragment.HomeFragment;
import com.dralevia.project.quppee.fragment.NotificationFragment;
import com.dralevia.project.quppee.fragment.ProfileFragment;
import com.dralevia.project.quppee.fragment.SearchFragment;
import com.dralevia.project.quppee.menu.AdepterMenu;
import com.dralevia.project.quppee.menu.Menu;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.ListDataNotification;
import com.dralevia.project.quppee.utils.UtilNotification;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click listener for the footer tabs and the nearby button, and onClick
 * tells them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
	private ListView listViewMenuLeft;
	AdepterMenu adpMenu;
	private FrameLayout content, flNumNoti;
	private Toolbar toolbar;
	private TextView text_header, text_header2, textHeader, textHeader2, txtFav,
			txtSearch, txtHome, txtProfile, txtNoti, txtVersion, txtNumNoti, txtName;
	private Button btnback;
	private ImageView logo_header, logoHeader, imgIconHome, imgIconSearch,
			imgIconFav, imgIconNoti, imgIconProfile, imgBGProfile, imgProfile;
	private FrameLayout headerBar2, btnNearBy;
	private DrawerLayout drawerLayout;
	private ListView leftDrawer;
	private LinearLayout lnIconHome, lnIconSearch, lnIconFav, lnIconProfile,
			lnIconNoti;
	private Fragment currentFragment;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private View headerView;
	/**
	 * This is a static flag that is true from the start of onCreate until onDestroy finishes.
	 * Other code can read it without holding a reference to this activity.
	 */
	public static boolean isOpen = false;
	private Activity mActivity;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private FrameLayout flVersion;
	private static final boolean isUseMenu = false;
	private MyApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isOpen = true;
		super.onCreate(savedInstanceState);
		mActivity = this;

		setContentView(R.layout.activity_main);
		GlobeUtils.getScreen(mActivity);
		initImageLoader();
		// initDrawerLayout looks up the toolbar and installs it as the support action bar, so this
		// must happen before anything that uses getSupportActionBar.
		initDrawerLayout();
		initView();
		initEvent();
		// setMenuLeft uses listViewMenuLeft, which is only assigned inside initView, so this call
		// must stay after initView.
		setMenuLeft();

		// checkNoti is what places the first fragment into the content area. Without extras, or
		// without "noti_id", it gets -1, which means no notification and shows Home.
		if (getIntent().getExtras() != null) {
			int noti_id = getIntent().getExtras().getInt("noti_id", -1);
			checkNoti(noti_id);
		} else {
			checkNoti(-1);
		}
	}

	/**
	 * checkNoti finds the stored notification whose id matches, opens the detail screen for its
	 * type, deletes the notification from storage, and then always places a fragment. For example,
	 * id 7 with type "web" starts WebActivity and puts Home underneath it. An id that is not
	 * found, a null list, or id -1 also shows Home.
	 */
	private void checkNoti(int id) {
		boolean isOpenMain = true;
		// Ids come from extras with a default of -1, so only non-negative ids are searched for.
		if (id > -1) {
			ListDataNotification list = UtilNotification.getListDataNotification(mActivity);
			if (list != null) {
				for (int i = 0; i < list.data.size(); i++) {
					if (list.data.get(i).id == id) {

						// String concatenation turns each field into a String, so it can be
						// compared and passed as a String extra.
						String content_id = "" + list.data.get(i).content_id;
						String sub_content_id = "" + list.data.get(i).sub_content_id;
						String type = "" + list.data.get(i).type;

						if (content_id != null && content_id.trim().length() > 0) {
							if (type != null && type.trim().length() > 0) {
								if (type.equals("redeem_detail")) {

									Intent page = new Intent(mActivity, DetailPromotionAcitivity.class);
									page.putExtra("redeem_id", content_id);
									startActivity(page);
								} else if (type.equals("restaurant_detail")) {
									Intent page = new Intent(mActivity, DetailRestaurantActivity.class);
									page.putExtra("restaurant_id", content_id);
									page.putExtra("branch_id", sub_content_id);
									startActivity(page);
								} else if (type.equals("web")) {
									// For web notifications the same content_id is used as both
									// the header text and the url.
									Intent page = new Intent(mActivity, WebActivity.class);
									page.putExtra("textheader", content_id);
									page.putExtra("url", content_id);
									startActivity(page);
								} else {
									// Only a non-empty type that is not recognised changes the
									// outcome: the Notifications screen opens instead of Home. An
									// empty type or an empty content_id still leads to Home.
									isOpenMain = false;
								}
							}
						}

						// The notification is removed and saved even when its type is unknown, so
						// it is consumed only once. The break right after the removal means the
						// shifted indices are never read.
						list.data.remove(i);
						UtilNotification.save(mActivity, list);
						break;
					}
				}
			}
		}

		if (!isOpenMain) {
			switchContent(new NotificationFragment(), "Notifications");
		} else {
			switchContent(new HomeFragment(), "Quppee");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isOpen = false;
	}

	private void getInit() {
	}

	/**
	 * The shared ImageLoader is initialised only when this instance has none yet. The display
	 * options are rebuilt on every call: memory and disk caching, no scaling, and a Handler bound
	 * to the calling thread, which is the main thread when called from onCreate.
	 */
	private void initImageLoader() {
		if (imageLoader == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					mActivity).build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.handler(new Handler())
				.imageScaleType(ImageScaleType.NONE).build();
	}

	/**
	 * setMenuLeft fills the drawer list from getDataMenu, adds a footer with a fixed version
	 * label, and adds a header with the profile image and name.
	 */
	private void setMenuLeft() {
		adpMenu = new AdepterMenu(mActivity, getDataMenu());
		listViewMenuLeft.setAdapter(adpMenu);

		flVersion = new FrameLayout(mActivity);
		txtVersion = new TextView(mActivity);
		txtVersion.setText("v2.0 b9");
		txtVersion.setTextColor(Color.parseColor("#ffffff"));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 20, 20, 20);
		txtVersion.setLayoutParams(lp);
		flVersion.addView(txtVersion);
		listViewMenuLeft.addFooterView(flVersion);

		headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_menu,
				null);
		imgProfile = (ImageView) headerView.findViewById(R.id.imgProfile);
		txtName = (TextView) headerView.findViewById(R.id.txtName);
		// A click on the header does the same thing as the More tab: it opens registration when
		// there is no user, and otherwise opens ProfileFragment. The drawer is closed first in
		// both cases.
		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenuLeft();
				if (GlobeUtils.user == null) {
					startActivity(new Intent(mActivity, RegisterActvity.class));
				} else {
					setIconFooter(5);
					switchContent(new ProfileFragment(), "More");
				}
			}
		});
		listViewMenuLeft.addHeaderView(headerView);
		listViewMenuLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// the header view takes list position 0
				Menu menu = adpMenu.getItem(position - 1);
				// Only the entry whose event id is Menu.home_id changes the content. Every other
				// entry falls to default and just closes the drawer.
				switch (menu.event_id) {
					case Menu.home_id:
						setIconFooter(1);
						switchContent(new HomeFragment(), "Quppee");
						break;
					default:
						break;
				}

				mDrawerLayout.closeDrawers();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The profile check runs on every resume, so a flag set by another screen is handled when
		// the user returns here.
		updateProfile();
	}

	/**
	 * initView binds several views under two field names each (text_header and textHeader,
	 * logo_header and logoHeader, left_drawer as both list fields). Both names refer to the same
	 * view, so changing one affects the other.
	 */
	public void initView() {
		imgBGProfile = (ImageView) findViewById(R.id.imgBGProfile);
		// The background profile image is hidden as soon as it is found.
		imgBGProfile.setVisibility(View.GONE);
		listViewMenuLeft = (ListView) findViewById(R.id.left_drawer);
		content = (FrameLayout) findViewById(R.id.content);

		headerBar2 = (FrameLayout) findViewById(R.id.headerBar2);
		text_header = (TextView) findViewById(R.id.text_header);
		text_header2 = (TextView) findViewById(R.id.text_header2);
		logo_header = (ImageView) findViewById(R.id.logo_header);
		btnNearBy = (FrameLayout) findViewById(R.id.btnNearBy);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		textHeader = (TextView) findViewById(R.id.text_header);
		logoHeader = (ImageView) findViewById(R.id.logo_header);
		textHeader2 = (TextView) findViewById(R.id.text_header2);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		lnIconHome = (LinearLayout) findViewById(R.id.lnIconHome);
		imgIconHome = (ImageView) findViewById(R.id.imgIconHome);
		txtHome = (TextView) findViewById(R.id.txtHome);

		lnIconSearch = (LinearLayout) findViewById(R.id.lnIconSearch);
		imgIconSearch = (ImageView) findViewById(R.id.imgIconSearch);
		txtSearch = (TextView) findViewById(R.id.txtSearch);

		lnIconFav = (LinearLayout) findViewById(R.id.lnIconFav);
		imgIconFav = (ImageView) findViewById(R.id.imgIconFav);
		txtFav = (TextView) findViewById(R.id.txtFav);

		lnIconNoti = (LinearLayout) findViewById(R.id.lnIconNoti);
		imgIconNoti = (ImageView) findViewById(R.id.imgIconNoti);
		txtNoti = (TextView) findViewById(R.id.txtNoti);

		lnIconProfile = (LinearLayout) findViewById(R.id.lnIconProfile);
		imgIconProfile = (ImageView) findViewById(R.id.imgIconProfile);
		txtProfile = (TextView) findViewById(R.id.txtProfile);
		imgBGProfile = (ImageView) findViewById(R.id.imgBGProfile);

		leftDrawer = (ListView) findViewById(R.id.left_drawer);

		flNumNoti = (FrameLayout) findViewById(R.id.flNumNoti);
		txtNumNoti = (TextView) findViewById(R.id.txtNumNoti);
	}

	/**
	 * A count of zero or less hides the badge. A count such as 3 shows the badge with the text
	 * "3".
	 */
	public void setNumNoti(int num) {
		if (num <= 0) {
			flNumNoti.setVisibility(View.GONE);
		} else {
			flNumNoti.setVisibility(View.VISIBLE);
			txtNumNoti.setText("" + num);
		}
	}

	/**
	 * getDataMenu is static, so it builds a fresh list of six entries on each call. Only Home uses
	 * Menu.home_id and has both flags set to true; the others use the fixed ids 8, 2, 3, 4 and 5.
	 */
	public static List<Menu> getDataMenu() {
		List<Menu> listMenu = new ArrayList<Menu>();
		listMenu.add(new Menu("Home", "Home", "", -1, -1, true, true,
				Menu.home_id));
		listMenu.add(new Menu("Search", "Search", "", -1, -1, false, false,
				8));
		listMenu.add(new Menu("New", "New", "", -1, -1, false, false,
				2));

		listMenu.add(new Menu("New Review", "New Review", "", -1, -1, false, false,
				3));
		listMenu.add(new Menu("New Promotion", "New Promotion", "", -1, -1, false, false,
				4));
		listMenu.add(new Menu("New Campaign", "New Campaign", "", -1, -1, false, false,
				5));

		return listMenu;
	}

	/**
	 * These are the six views the activity listens to directly; each click is sent to onClick.
	 */
	public void initEvent() {

		lnIconHome.setOnClickListener(this);
		lnIconSearch.setOnClickListener(this);
		lnIconFav.setOnClickListener(this);
		lnIconNoti.setOnClickListener(this);
		lnIconProfile.setOnClickListener(this);
		btnNearBy.setOnClickListener(this);
	}

	/**
	 * The toolbar and headerBar2 are shown one at a time: one is made visible and the other is
	 * hidden.
	 */
	public void setHeaderBar2(boolean show) {
		if (show) {
			toolbar.setVisibility(View.GONE);
			headerBar2.setVisibility(View.VISIBLE);
		} else {
			toolbar.setVisibility(View.VISIBLE);
			headerBar2.setVisibility(View.GONE);
		}
	}

	public Button getBtnback() {
		return btnback;
	}

	/**
	 * A null fragment leaves the content and the nearby button unchanged but still updates the
	 * header. currentFragment records the fragment most recently placed here.
	 */
	public void switchContent(Fragment fragment, String header) {
		System.gc();
		if (fragment != null) {
			if (fragment instanceof SearchFragment) {
				btnNearBy.setVisibility(View.VISIBLE);
			} else {
				btnNearBy.setVisibility(View.GONE);
			}

			currentFragment = fragment;
			// replace is used without addToBackStack, so Back never returns to an earlier fragment
			// and goes straight to onBackPressed. commit runs asynchronously, so the new fragment
			// is not attached until a later frame.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, fragment).commit();
		}
		System.gc();
		setHeader(header);
	}

	/**
	 * setHeader always switches to headerBar2 and hides the toolbar, as setHeaderBar2(true) does,
	 * before it sets the title text.
	 */
	public void setHeader(String header) {
		if (headerBar2.getVisibility() != View.VISIBLE) {
			headerBar2.setVisibility(View.VISIBLE);
		}
		if (toolbar.getVisibility() != View.GONE) {
			toolbar.setVisibility(View.GONE);
		}
		text_header2.setText("" + header);
	}

	private void removeTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void initDrawerLayout() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Locked closed, the drawer cannot be opened by a user swipe.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The action bar title is left empty because titles are shown in the header text views
		// instead.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void closeMenuLeft() {
		mDrawerLayout.closeDrawers();
	}

	/**
	 * This is set by the first Back press and cleared 2000 ms later. For example, a press at 0 s
	 * shows the toast and a press at 1.5 s exits; if the second press comes at 2.5 s, it only
	 * shows the toast again.
	 */
	boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// syncState runs after the state is restored, so the toggle icon matches whether the
		// drawer is open or closed.
		mDrawerToggle.syncState();
	}

	/**
	 * All five tabs are first reset to their inactive icon and text color, and then the tab for
	 * num is highlighted: 1 home, 2 search, 3 favorites, 4 notifications, 5 more. Any other value
	 * leaves every tab inactive.
	 */
	public void setIconFooter(int num) {
		imgIconHome.setImageResource(R.drawable.icon_footer_home);
		imgIconSearch.setImageResource(R.drawable.icon_footer_search);
		imgIconFav.setImageResource(R.drawable.icon_footer_favorites);
		imgIconNoti.setImageResource(R.drawable.icon_footer_noti);
		imgIconProfile.setImageResource(R.drawable.more_inactive);

		txtHome.setTextColor(Color.parseColor("#989898"));
		txtSearch.setTextColor(Color.parseColor("#989898"));
		txtFav.setTextColor(Color.parseColor("#989898"));
		txtNoti.setTextColor(Color.parseColor("#989898"));
		txtProfile.setTextColor(Color.parseColor("#989898"));

		switch (num) {
			case 1:
				imgIconHome.setImageResource(R.drawable.icon_footer_home_a);
				txtHome.setTextColor(Color.parseColor("#5bcaef"));
				break;
			case 2:
				imgIconSearch.setImageResource(R.drawable.icon_footer_search_a);
				txtSearch.setTextColor(Color.parseColor("#5bcaef"));
				break;
			case 3:
				imgIconFav.setImageResource(R.drawable.icon_footer_favorites_a);
				txtFav.setTextColor(Color.parseColor("#5bcaef"));
				break;
			case 4:
				imgIconNoti.setImageResource(R.drawable.icon_footer_noti_a);
				txtNoti.setTextColor(Color.parseColor("#5bcaef"));
				break;
			case 5:
				imgIconProfile.setImageResource(R.drawable.more_active);
				txtProfile.setTextColor(Color.parseColor("#5bcaef"));
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnback:
				setIconFooter(1);
				switchContent(new HomeFragment(), "Quppee");
				break;
			case R.id.btnNearBy:
				// The radius and type are passed as String extras, not numbers.
				Intent nearby = new Intent(mActivity, NearByActivity.class);
				nearby.putExtra("radius", "100");
				nearby.putExtra("type",
						"restaurant");
				startActivity(nearby);
				break;
			case R.id.lnIconHome:
				setIconFooter(1);
				switchContent(new HomeFragment(), "Quppee");
				break;
			case R.id.lnIconSearch:
				setIconFooter(2);
				switchContent(new SearchFragment(), "Search");
				break;
			case R.id.lnIconFav:
				setIconFooter(3);
				switchContent(new FavoriteFragment(), "Favorites");
				break;
			case R.id.lnIconNoti:
				setIconFooter(4);
				switchContent(new NotificationFragment(), "Notifications");
				break;
			case R.id.lnIconProfile:
				// The More tab needs a signed-in user. Without one, registration opens and the tab
				// highlight and content stay unchanged.
				if (GlobeUtils.user == null) {
					startActivity(new Intent(mActivity, RegisterActvity.class));
				} else {
					setIconFooter(5);
					switchContent(new ProfileFragment(), "More");
				}
				break;
			default:
				break;
		}
	}

	public void updateProfile() {
		// Only clears the shared update flag when it is set; the profile views are not touched
		// here.
		if (GlobeUtils.isUpdate) {
			GlobeUtils.isUpdate = false;
		}
	}
}
