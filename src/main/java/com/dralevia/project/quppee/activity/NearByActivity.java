/*
 * Shows nearby restaurants or promotions (type "redeem") from a remote search service, both as a
 * horizontal card list and as map markers. onCreate binds views and listeners, sets up the map,
 * then onInitialized reads the launch extras and runs the first search. search posts the location
 * and filters as JSON, refreshes the shared filter option lists in GlobeUtils, and stores the
 * results; setListViewRestaurant or setListViewRedeem then rebuilds the adapter, the item tap
 * handler and the markers. The isService flag keeps only one request in flight. After the first
 * location fix, callServiceByDeley waits for that request and searches again with the new
 * coordinates; extraMarkerInfo links each marker to its list position so a marker tap scrolls the
 * list.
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
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.adapter.AdapterHomeRedeem;
import com.dralevia.project.quppee.adapter.AdapterHomeRestaurant;
import com.dralevia.project.quppee.base.BaseRecyclerView;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.base.RecyclerItemClickListener;
import com.dralevia.project.quppee.fragment.WorkaroundMapFragment;
import com.dralevia.project.quppee.models.Branch;
import com.dralevia.project.quppee.models.Distance;
import com.dralevia.project.quppee.models.PriceRange;
import com.dralevia.project.quppee.models.Redeem;
import com.dralevia.project.quppee.models.Restaurant;
import com.dralevia.project.quppee.models.TypeFood;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MWZJsonObject;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class NearByActivity extends FragmentActivity {
    private Activity mActivity;
    private Button close_btn;
    private Button btnFilter;
    private EditText edtSearch;
    private LinearLayout flMap;
    private LinearLayout lnNotFound;
    private TextView txtNotFound;
    private ListView listView;
    private WorkaroundMapFragment mSupportMapFragment;
    private GoogleMap mMap;
    private BaseRecyclerView ryc_home;
    /**
     * Page index sent with every search; onInitialized sets it to 0 and nothing else here assigns
     * it.
     */
    private int page;//đánh  dấu phân trang
    /**
     * Either "restaurant" or "redeem". The success handler treats any value other than "redeem" as
     * restaurant, while the filter button treats any value other than "restaurant" as promotion.
     */
    private String type;//phân biệt là promotion hay restaurant
    /**
     * radius, price_range and food_type are filter values sent as-is in the request; the last two
     * start as "" and are only changed by the filter screen's result.
     */
    private String radius;
    private String price_range;
    private String food_type;
    private String keywords;
    private MyApi api;
    private ProgressHUD mProgressHUD;
    /**
     * Current result lists; a search with reset true replaces them, otherwise new entries are
     * appended.
     */
    private ArrayList<Restaurant> restaurantArrayList;
    private ArrayList<Redeem> redeemArrayList;
    /**
     * Markers now on the map, rebuilt on each list refresh; cameraFitBounds reads them.
     */
    private ArrayList<Marker> markers;
    /**
     * Maps a marker id to the index of its item in the current list; cleared together with the map
     * so stale ids don't remain.
     */
    HashMap<String, Integer> extraMarkerInfo = new HashMap<String, Integer>();

    /**
     * initView must run before initEvent because the listeners attach to the views it finds. A
     * MapsInitializer failure is only printed, so map setup and the first search still proceed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        mActivity = this;
        initView();
        initEvent();
        try {
            MapsInitializer.initialize(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initMap();
        onInitialized();
    }

    /**
     * Rebuilds the whole list view from restaurantArrayList on every call. Only the first branch
     * of each restaurant gets a marker, and the marker's position value is the restaurant's list
     * index, not a count of markers. Example: [A with no branches, B with branches] gives one
     * marker for B with position 1, and no camera move, because isMove is true only for index 0.
     */
    private void setListViewRestaurant(boolean reset) {
        // An empty or missing list hides the map and shows the not-found panel instead.
        if (restaurantArrayList == null || restaurantArrayList.size() == 0) {
            lnNotFound.setVisibility(View.VISIBLE);
            flMap.setVisibility(View.GONE);
            txtNotFound.setText("ไม่มีข้อมูล Restaurant");
        } else {
            lnNotFound.setVisibility(View.GONE);
            flMap.setVisibility(View.VISIBLE);
            AdapterHomeRestaurant adapterHomeRestaurant = new AdapterHomeRestaurant(mActivity, restaurantArrayList, null);
            ryc_home.setAdapter(adapterHomeRestaurant);
            // The old touch listener is removed first; otherwise every rebuild would add one more
            // and a single tap would open the detail screen several times.
            if (recyclerItemClickListener != null) {
                ryc_home.removeOnItemTouchListener(recyclerItemClickListener);
                recyclerItemClickListener = null;
            }
            recyclerItemClickListener = new RecyclerItemClickListener(mActivity, ryc_home,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent page = new Intent(mActivity, DetailRestaurantActivity.class);
                            // The id is turned into a String by concatenation; the detail screen
                            // reads it under "restaurant_id".
                            page.putExtra("restaurant_id", "" + restaurantArrayList.get(position).id);
                            startActivity(page);

                        }

                        @Override
                        public void onItemLongClick(View childView, int position) {
                        }
                    });
            ryc_home.addOnItemTouchListener(recyclerItemClickListener);
            // If the map is not ready yet, only the marker list is reset here; setMap tries to
            // obtain the map again for each marker.
            if (mMap != null) {
                mMap.clear();
                extraMarkerInfo.clear();
            }
            if (markers == null) {
                markers = new ArrayList<Marker>();
            } else {
                markers.clear();
            }
            for (int i = 0; i < restaurantArrayList.size(); i++) {
                if (restaurantArrayList.get(i).branches != null && restaurantArrayList.get(i).branches.size() > 0) {
                    boolean isMove = false;
                    if (i == 0) {
                        isMove = true;
                    }
                    setMap(restaurantArrayList.get(i).branches.get(0), isMove, i);
                }
            }
        }
    }

    /**
     * Same steps as setListViewRestaurant, but each marker uses the first branch of the
     * promotion's restaurant, the tap opens the promotion detail with "redeem_id", and the camera
     * is fitted to all markers at the end.
     */
    private void setListViewRedeem(boolean reset) {
        if (redeemArrayList == null || redeemArrayList.size() == 0) {
            lnNotFound.setVisibility(View.VISIBLE);
            flMap.setVisibility(View.GONE);
            txtNotFound.setText("ไม่มีข้อมูล Promotion");

        } else {
            flMap.setVisibility(View.VISIBLE);
            lnNotFound.setVisibility(View.GONE);
            AdapterHomeRedeem adapterHomeRedeem = new AdapterHomeRedeem(mActivity, redeemArrayList, null);
            ryc_home.setAdapter(adapterHomeRedeem);
            if (recyclerItemClickListener != null) {
                ryc_home.removeOnItemTouchListener(recyclerItemClickListener);
                recyclerItemClickListener = null;
            }
            recyclerItemClickListener = new RecyclerItemClickListener(mActivity, ryc_home,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent page = new Intent(mActivity, DetailPromotionAcitivity.class);
                            page.putExtra("redeem_id", "" + redeemArrayList.get(position).id);
                            startActivity(page);

                        }

                        @Override
                        public void onItemLongClick(View childView, int position) {
                        }
                    });
            ryc_home.addOnItemTouchListener(recyclerItemClickListener);

            if (mMap != null) {
                mMap.clear();
                extraMarkerInfo.clear();
            }
            if (markers == null) {
                markers = new ArrayList<Marker>();
            } else {
                markers.clear();
            }
            for (int i = 0; i < redeemArrayList.size(); i++) {
                if (redeemArrayList.get(i).restaurant.branches != null && redeemArrayList.get(i).restaurant.branches.size() > 0) {
                    boolean isMove = false;
                    if (i == 0) {
                        isMove = true;
                    }
                    setMap(redeemArrayList.get(i).restaurant.branches.get(0), isMove, i);
                }
            }
            // Runs after the loop, so it replaces the zoom-15 view centred on the first marker
            // with one that encloses every marker.
            cameraFitBounds();
        }
    }

    /**
     * Builds bounds from every marker position and moves the camera to them with 20 px padding.
     * With no markers or no map the camera is left alone.
     */
    private void cameraFitBounds() {
        if (markers != null && markers.size() > 0 && mMap != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker m : markers) {
                builder.include(m.getPosition());
            }
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
            mMap.moveCamera(cu);
        }
    }

    /**
     * True from just before a search request is sent until either callback runs. While it is set,
     * search does nothing, and callServiceByDeley keeps waiting.
     */
    private boolean isService = false;

    /**
     * Returns without a message when Check.isConnect reports no connection. The reset flag decides
     * whether results replace or extend the current list.
     */
    private void search(boolean reset) {
        if (!Check.isConnect(mActivity, false)) return;
        if (!isService) {
            api = Callservice.create();
            mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
            JSONObject object = new JSONObject();
            try {
                // access_token is added only when a user is stored in GlobeUtils; the other fields
                // are always sent. latitude and longitude come from GlobeUtils, which the map's
                // location listener updates.
                if (GlobeUtils.user != null) {
                    object.put("access_token", GlobeUtils.user.access_token);
                }
                object.put("latitude", GlobeUtils.latitude);
                object.put("longitude", GlobeUtils.longitude);
                object.put("type", type);//  restaurant or redeem
                object.put("keywords", keywords);//ไว้สำหรับ search
                object.put("food_type", food_type);
                object.put("price_range", price_range);
                object.put("radius", radius);
                object.put("page", page);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // Set before the call so that repeated triggers (keyboard action, filter result,
            // location retry) are dropped until a callback clears it.
            isService = true;
            // The request body is the JSON text wrapped as a Retrofit TypedString.
            TypedString typeString = new TypedString(object.toString());
            assert api != null;
            api.search(typeString, new Callback<String>() {

                @Override
                public void success(String s, Response response) {
                    // The flag and the progress HUD are cleared first, so every later branch,
                    // including the error dialogs, leaves the screen ready for another search.
                    isService = false;
                    mProgressHUD.dismiss();
                    MWZJsonObject jsonObject = null;
                    try {
                        jsonObject = new MWZJsonObject(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An unparseable body or a missing "status" shows the timeout text; errors
                    // while showing that dialog are swallowed.
                    if (jsonObject == null || jsonObject.getString("status") == null) {
                        try {
                            String timeout = getResources().getString(R.string.text_error_timeout);
                            NormalDialog.create(mActivity, GlobeUtils.getText(timeout, timeout), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {
                                }
                            }).show();
                        } catch (Exception e3) {
                        }
                    } else if (jsonObject.getString("status").equals("ok")) {
                        try {
                            // The three filter option lists are refreshed on every "ok" response
                            // before the results are read. They share one try, so if reading one
                            // throws, the ones after it are skipped, but the results are still
                            // processed.
                            parseJsonDistance(jsonObject.getJSONObject("radius_list_th").toString());
                            parseJsonPrice(jsonObject.getJSONObject("price_range_list_th").toString());
                            parseJsonTypeFood(jsonObject.getJSONObject("food_type_list_th").toString());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Any type other than "redeem" is read from the "restaurant" array.
                        if (!type.equals("redeem")) {
                            try {
                                // When reset is true, or no list exists yet, results replace the
                                // list; otherwise they are appended. Entries that fail to parse
                                // are skipped one by one without dropping the rest; a missing
                                // list or a failure showing it gives the timeout text.
                                if (reset || restaurantArrayList == null) {
                                    restaurantArrayList = new ArrayList<Restaurant>();
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("restaurant");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        Restaurant restaurant = new Restaurant();
                                        restaurant.readJson(jsonArray.getJSONObject(i).toString());
                                        restaurantArrayList.add(restaurant);
                                    } catch (Exception e) {
                                    }
                                }
                                setListViewRestaurant(reset);
                            } catch (Exception e) {
                                String timeout = getResources().getString(R.string.text_error_timeout);
                                NormalDialog.create(mActivity, GlobeUtils.getText(timeout, timeout), new NormalDialog.CallBackNormalDialog() {
                                    @Override
                                    public void onClick() {
                                    }
                                }).show();
                            }
                        } else {
                            try {
                                // Same replace-or-append rule and per-entry skipping as the
                                // restaurant branch above.
                                if (reset || redeemArrayList == null) {
                                    redeemArrayList = new ArrayList<Redeem>();
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("redeem");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        Redeem redeem = new Redeem();
                                        redeem.readJson(jsonArray.getJSONObject(i).toString());
                                        redeemArrayList.add(redeem);
                                    } catch (Exception e) {
                                    }
                                }
                                setListViewRedeem(reset);
                            } catch (Exception e) {
                                String timeout = getResources().getString(R.string.text_error_timeout);
                                NormalDialog.create(mActivity, GlobeUtils.getText(timeout, timeout), new NormalDialog.CallBackNormalDialog() {
                                    @Override
                                    public void onClick() {
                                    }
                                }).show();
                            }
                        }
                    } else {
                        // Any status other than "ok" shows the server's "message", passed as both
                        // arguments to GlobeUtils.getText.
                        NormalDialog.create(mActivity, GlobeUtils.getText(jsonObject.getString("message"), jsonObject.getString("message")), new NormalDialog.CallBackNormalDialog() {
                            @Override
                            public void onClick() {

                            }
                        }).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Network failures show the timeout text. Other failures show the "message"
                    // from the error body read as JSON; if that fails, they show the
                    // RetrofitError's own message. The HUD is dismissed only after the dialog is
                    // built.
                    isService = false;
                    if (error.getKind() == RetrofitError.Kind.NETWORK) {
                        String timeout = getResources().getString(R.string.text_error_timeout);
                        NormalDialog.create(mActivity, GlobeUtils.getText(timeout, timeout), new NormalDialog.CallBackNormalDialog() {
                            @Override
                            public void onClick() {

                            }
                        }).show();
                    } else {
                        try {
                            // The error body's string form is parsed as a JSON object; any
                            // exception, including a missing "message", falls through to the
                            // generic error text.
                            JSONObject js = new JSONObject(error.getBody().toString());
                            NormalDialog.create(mActivity, js.getString("message"), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {

                                }
                            }).show();
                        } catch (Exception e) {
                            NormalDialog.create(mActivity, error.getMessage(), new NormalDialog.CallBackNormalDialog() {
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
     * Replaces GlobeUtils.priceRangeArrayList with a new list before parsing, so a malformed
     * object leaves it empty rather than keeping the old one. Each key/value pair becomes
     * PriceRange(value, value, key): for example, {"k":"v"} gives PriceRange("v", "v", "k"). A
     * non-string value fails the cast and only that entry is skipped.
     */
    private void parseJsonPrice(String jsonContent) {// parse json object
        try {
            GlobeUtils.priceRangeArrayList = new ArrayList<PriceRange>();
            JSONObject issueObj = new JSONObject(jsonContent);

            Iterator<String> iter = issueObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = (String) issueObj.get(key);
                    GlobeUtils.priceRangeArrayList.add(new PriceRange(value, value, key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same scheme as parseJsonPrice, filling GlobeUtils.distanceArrayList with Distance(value,
     * value, key).
     */
    private void parseJsonDistance(String jsonContent) {// parse json object
        try {
            GlobeUtils.distanceArrayList = new ArrayList<Distance>();
            JSONObject issueObj = new JSONObject(jsonContent);

            Iterator<String> iter = issueObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = (String) issueObj.get(key);
                    GlobeUtils.distanceArrayList.add(new Distance(value, value, key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same scheme as parseJsonPrice, filling GlobeUtils.typeFoodArrayList with TypeFood(value,
     * value, key).
     */
    private void parseJsonTypeFood(String jsonContent) {// parse json object
        try {
            GlobeUtils.typeFoodArrayList = new ArrayList<TypeFood>();
            JSONObject issueObj = new JSONObject(jsonContent);

            Iterator<String> iter = issueObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = (String) issueObj.get(key);
                    GlobeUtils.typeFoodArrayList.add(new TypeFood(value, value, key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only handles a successful result for request code 111, the code initEvent uses to open
     * FilterActivity. A missing "isPromotion" reads as 0 and selects restaurant. Keywords are
     * kept, and search(true) replaces the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK&&requestCode==111) {
            int isPromotion = data.getExtras().getInt("isPromotion");
            radius = data.getExtras().getString("selectDistance");
            price_range = data.getExtras().getString("selectPrice");
            food_type = data.getExtras().getString("typeFood");
            if (isPromotion == 1) {
                type = "redeem";
            } else {
                type = "restaurant";
            }
            search(true);
        }
    }

    /**
     * The filter screen receives the current type and filter values and returns them under the
     * same extra names that onActivityResult reads.
     */
    public void initEvent() {
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent page = new Intent(mActivity, FilterActivity.class);
                // Any type other than "restaurant" is sent as a promotion (1).
                if (type.equals("restaurant")) {
                    page.putExtra("isPromotion", 0);
                } else {
                    page.putExtra("isPromotion", 1);
                }
                page.putExtra("selectDistance", radius);
                page.putExtra("selectPrice", price_range);
                page.putExtra("typeFood", food_type);
                startActivityForResult(page, 111);
            }
        });
        // run the search from the soft keyboard's 'Search' or 'Done' key
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    keywords = edtSearch.getText().toString().trim();
                    search(true);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for the key still runs after the search starts.
                return false;
            }
        });
    }

    /**
     * Sets defaults first, then overrides type, radius and keywords from the launch extras. Absent
     * extras read as null, and the null checks below restore the defaults; price_range and
     * food_type are never read from the intent. Example: extras holding only type "redeem" give
     * keywords "" and radius "", and a redeem search.
     */
    public void onInitialized() {
        page = 0;
        keywords = "";
        radius = "";
        price_range = "";
        food_type = "";
        type = "restaurant";
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getString("type");//phân biệt promotion hay restaurant
            radius = getIntent().getExtras().getString("radius");//điều kiện cự ly
            keywords = getIntent().getExtras().getString("keywords");// khi search
        }

        if (type == null || type.trim().length() == 0) {
            type = "restaurant";
        }
        if (keywords == null) {
            keywords = "";
        } else {
            // Non-null keywords from the intent are also shown in the search box so the user sees
            // what was searched.
            edtSearch.setText(keywords);
        }
        if (radius == null) {
            radius = "";
        }
        search(true);
    }

    public int getLayoutResID() {
        return R.layout.activity_nearby;
    }

    /**
     * The ListView is hidden; results appear only in the horizontally scrolling RecyclerView.
     */
    public void initView() {
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        btnFilter = (Button) findViewById(R.id.btnFilter);
        close_btn = (Button) findViewById(R.id.btnback);
        flMap = (LinearLayout) findViewById(R.id.flMap);
        lnNotFound = (LinearLayout) findViewById(R.id.lnNotFound);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);
        listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.GONE);
        ryc_home = (BaseRecyclerView) findViewById(R.id.ryc_home);
        ryc_home.setHasFixedSize(false);

        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        ryc_home.setLayoutManager(mLayoutManager1);
    }

    /**
     * A Play Services problem shows the platform error dialog but setup continues. The map
     * fragment is reused if already attached under R.id.map, otherwise a new one is added. getMap
     * can return null here, in which case no location or marker listeners are attached and setMap
     * retries obtaining the map later.
     */
    private void initMap() {
        int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices,
                    mActivity, 1122).show();
        }

        FragmentManager fm = getSupportFragmentManager();
        mSupportMapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mSupportMapFragment == null) {
            mSupportMapFragment = new WorkaroundMapFragment();
            fm.beginTransaction().replace(R.id.map, mSupportMapFragment).commit();
        }
        if (mSupportMapFragment != null) {
            mSupportMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {

                }

            });
        }

        if (mMap == null) {
            mMap = mSupportMapFragment.getMap();
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                // Every fix updates the GlobeUtils coordinates used by the next search. Only the
                // first fix centres the map at zoom 15 and schedules a fresh search, which waits
                // up to 15 polls for a request still in flight.
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        GlobeUtils.latitude = location.getLatitude();
                        GlobeUtils.longitude = location.getLongitude();
                        if (!isFirst) {
                            isFirst = true;
                            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
                            CameraPosition cameraPosition = new CameraPosition.Builder().target(loc).zoom(15).build();
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                            mMap.moveCamera(cameraUpdate);
                            countService = 15;
                            callServiceByDeley();
                        }
                    }
                });
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // The marker id gives the list index stored by setMap, so the card list
                        // scrolls to the tapped place. Returning false keeps the map's default
                        // marker behaviour of opening the info window and centring the camera.
                        int index = extraMarkerInfo.get(marker.getId());
                        ryc_home.scrollToPosition(index);
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The default of 10 is overwritten with 15 before the location listener starts polling.
     */
    private int countService = 10;
    /**
     * Becomes true at the first location fix so later fixes don't move the camera or trigger
     * another search.
     */
    private boolean isFirst = false;

    /**
     * Polls until the in-flight search finishes, then starts a fresh one. Each poll while
     * isService is set uses up one count and re-posts itself 1 s later. If the count reaches zero
     * first, no search is started, so 15 allows at most 15 re-posts, about 15 s.
     */
    private void callServiceByDeley() {
        if (countService > 0) {
            if (isService) {
                countService--;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callServiceByDeley();
                    }
                }, 1000);
            } else {
                // Reached as soon as a poll finds no request in flight, even on the very first
                // poll, without using up a count.
                search(true);
            }
        }

    }

    /**
     * Adds one marker for the branch and records its list position in extraMarkerInfo. The map is
     * fetched lazily; if it is still unavailable, the call returns without adding a marker, so the
     * markers list stays short. Callers must have created markers before calling.
     */
    private void setMap(Branch obj, boolean isMove, int position) {
        //set Marker
        if (mMap == null) {
            mMap = mSupportMapFragment.getMap();
            if (mMap == null) return;
        }
        if (obj != null) {
            LatLng loc = new LatLng(obj.latitude, obj.longitude);
            // The title and snippet pass each field's _en and _th variants to GlobeUtils.getText.
            // The snippet is the address, a space, the province, a newline, then the telephone
            // number.
            String title = GlobeUtils.getText(obj.branch_name_en, obj.branch_name_th);
            String snippet = GlobeUtils.getText(obj.address_en, obj.address_th) + " "
                    + GlobeUtils.getText(obj.province_en, obj.province_th) + "\n" + obj.telephone;
            Marker marker = mMap.addMarker(new MarkerOptions().position(loc)
                    .title(title)
                    .snippet(snippet));

            extraMarkerInfo.put(marker.getId(), position);
            markers.add(marker);
            // Only the caller's first item requests this move. The first moveCamera is superseded
            // at once by the zoom-15 position on the same target.
            if (isMove) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(loc).zoom(15).build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                mMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Builds a view intent for the marker's latitude and longitude and pins it to the maps app's
     * activity class through setClassName.
     */
    private void gotoNavigator(Marker marker) {
        String lat = "" + marker.getPosition().latitude;
        String lng = "" + marker.getPosition().longitude;
        String strUri = "http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (Label which you want)";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    /**
     * The one item touch listener currently attached to ryc_home; it is kept so the next list
     * rebuild can remove it before adding its own.
     */
    RecyclerItemClickListener recyclerItemClickListener;
}
