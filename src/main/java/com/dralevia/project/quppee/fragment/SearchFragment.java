/*
 * Shows a searchable list of either restaurants or promotions, chosen by the type field, where
 * "redeem" selects promotions and any other value selects restaurants. onInitialized seeds the
 * query fields from the fragment arguments and runs a first search. initEvent wires the keyword
 * box and filter button to fresh searches, and wires the list's pull-from-end gesture to loading
 * the next page. search posts all query fields as one JSON body, refreshes the shared filter
 * option lists in GlobeUtils, then replaces or extends the current result list and hands it to
 * setListViewRestaurant or setListViewRedeem. The filter screen returns its choices through
 * onActivityResult with request code 111.
 */
package com.dralevia.project.quppee.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.activity.DetailPromotionAcitivity;
import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.activity.FilterActivity;
import com.dralevia.project.quppee.adapter.AdapterItemRedeem;
import com.dralevia.project.quppee.adapter.AdapterItemRestaurant;
import com.dralevia.project.quppee.base.BaseFragment;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class SearchFragment extends BaseFragment {

    private ProgressHUD mProgressHUD;
    private MyApi api;

    private LinearLayout lnNotFound;
    private TextView txtNotFound;
    /**
     * Set to pull only from the end in initView, so its refresh gesture means "load the next page"
     * rather than "reload".
     */
    private PullToRefreshListView listView;
    private AdapterItemRestaurant adapterItemRestaurant;
    private AdapterItemRedeem adapterItemRedeem;
    /**
     * Only one of the two result lists is in use at a time, following type; a reset search
     * replaces the list object, and a load-more appends to the existing one.
     */
    private ArrayList<Restaurant> restaurantArrayList;
    private ArrayList<Redeem> redeemArrayList;

    private EditText edtSearch;
    private Button btnFilter;

    /**
     * These query fields are sent unchanged in every request, so a load-more page uses the same
     * keywords and filters as the search that started it.
     */
    private String keywords;
    private String radius;
    private String price_range;
    private String food_type;
    private String type;
    /**
     * Zero-based page index of the last page requested; it is 0 after any reset search.
     */
    private int page;

    /**
     * With reset true, or when no adapter exists yet, a new adapter and click listener are
     * attached for the current list; otherwise the existing adapter is only notified, so it must
     * already wrap this same list instance.
     */
    private void setListViewRestaurant(boolean reset) {
        // A null or empty list shows the not-found panel in place of the list. A load-more that
        // returns no items leaves a non-empty list, so the list stays visible and is only
        // notified.
        if (restaurantArrayList == null || restaurantArrayList.size() == 0) {
            lnNotFound.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            txtNotFound.setText("ไม่มีข้อมูล Restaurant");
        } else {
            listView.setVisibility(View.VISIBLE);
            lnNotFound.setVisibility(View.GONE);
            // A reset search has put a new list object in restaurantArrayList, so the old adapter
            // would still point at the discarded list. For example, page 0 yields 10 items and
            // builds the adapter; pulling loads page 1, appends 10 more to the same list, and only
            // notifyDataSetChanged runs, giving 20 rows.
            if (reset || adapterItemRestaurant == null) {
                adapterItemRestaurant = new AdapterItemRestaurant(mActivity, restaurantArrayList, true);
                listView.setAdapter(adapterItemRestaurant);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent page = new Intent(mActivity, DetailRestaurantActivity.class);
                        // position is offset by one for the pull-to-refresh header
                        page.putExtra("restaurant_id", "" + restaurantArrayList.get(position-1).id);
                        startActivity(page);
                    }
                });
            } else {
                adapterItemRestaurant.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same flow as setListViewRestaurant, but for promotions: the adapter is rebuilt on reset or
     * when none exists, and is only notified when items were appended to the same list.
     */
    private void setListViewRedeem(boolean reset) {
        if (redeemArrayList == null || redeemArrayList.size() == 0) {
            lnNotFound.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            txtNotFound.setText("ไม่มีข้อมูล Promotion");
        } else {
            listView.setVisibility(View.VISIBLE);
            lnNotFound.setVisibility(View.GONE);
            if (reset || adapterItemRedeem == null) {
                adapterItemRedeem = new AdapterItemRedeem(mActivity, redeemArrayList, false, true);
                listView.setAdapter(adapterItemRedeem);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent page = new Intent(mActivity, DetailPromotionAcitivity.class);
                        // position is offset by one for the pull-to-refresh header
                        page.putExtra("redeem_id", "" + redeemArrayList.get(position-1).id);
                        startActivity(page);
                    }
                });
            } else {
                adapterItemRedeem.notifyDataSetChanged();
            }
        }
    }

    /**
     * When Check.isConnect reports no connection, nothing happens at all: no progress dialog, no
     * page change and no request.
     */
    private void search(final boolean reset) {
        if (Check.isConnect(mActivity, false)) {
            api = Callservice.create();
            mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
            // The page counter moves before the request is sent; a failed load-more moves it back.
            if (reset) {
                // Example: the first search sends page 0, and a pull then sends page 1. If that
                // request fails, failure sets page back to 0, so the next pull asks for page 1
                // again.
                page = 0;
            } else {
                page++;
            }
            // With org.json, putting a null value removes the key, so any query field that is null
            // is left out of the body rather than sent as null.
            JSONObject jsonObject = new JSONObject();
            try {
                // The access token is added only when a user is signed in; anonymous searches send
                // location and filters alone.
                if (GlobeUtils.user != null) {
                    jsonObject.put("access_token", GlobeUtils.user.access_token);
                }
                jsonObject.put("latitude", GlobeUtils.latitude);
                jsonObject.put("longitude", GlobeUtils.longitude);
                jsonObject.put("type", type);
                jsonObject.put("keywords", keywords);
                jsonObject.put("food_type", food_type);
                jsonObject.put("price_range", price_range);
                jsonObject.put("radius", radius);
                jsonObject.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TypedString in = new TypedString(jsonObject.toString());
            assert api != null;
            api.search(in, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // The progress dialog is dismissed first, so every success branch below,
                    // including those that show error dialogs, starts with it closed.
                    mProgressHUD.dismiss();
                    MWZJsonObject result = null;
                    try {
                        result = new MWZJsonObject(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A body that fails to parse, or one with no status, falls through to the
                    // generic timeout dialog at the end.
                    if (result != null && result.getString("status") != null) {
                        if (result.getString("status").equals("ok")) {
                            try {
                                // The filter option lists are rebuilt from every successful
                                // response. If any of the three objects is missing, getJSONObject
                                // throws before its parser runs, and the lists after it in this
                                // block keep their previous contents.
                                parseJsonDistance(result.getJSONObject("radius_list_th").toString());
                                parseJsonPrice(result.getJSONObject("price_range_list_th").toString());
                                parseJsonTypeFood(result.getJSONObject("food_type_list_th").toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!type.equals("redeem")) {
                                try {
                                    // A reset starts a fresh list, while a load-more keeps the
                                    // existing one so new items append after the ones already
                                    // shown.
                                    if (reset || restaurantArrayList == null) {
                                        restaurantArrayList = new ArrayList<>();
                                    }
                                    JSONArray jsonArray = result.getJSONArray("restaurant");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each item is parsed on its own, so a malformed entry is
                                        // skipped silently and the remaining entries are still
                                        // added.
                                        try {
                                            Restaurant restaurant = new Restaurant();
                                            restaurant.readJson(jsonArray.getJSONObject(i).toString());
                                            restaurantArrayList.add(restaurant);
                                        } catch (Exception e) {
                                        }
                                    }
                                    setListViewRestaurant(reset);
                                } catch (Exception e) {
                                    String msg = mActivity.getResources().getString(R.string.text_error_timeout);
                                    NormalDialog.create(mActivity, GlobeUtils.getText(msg, msg), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {

                                        }
                                    }).show();
                                }
                            } else {
                                try {
                                    if (reset || redeemArrayList == null) {
                                        redeemArrayList = new ArrayList<>();
                                    }
                                    // Promotions come from the "redeem" array, which is read only
                                    // when type is "redeem".
                                    JSONArray jsonArray = result.getJSONArray("redeem");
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
                                    String msg = mActivity.getResources().getString(R.string.text_error_timeout);
                                    NormalDialog.create(mActivity, GlobeUtils.getText(msg, msg), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {

                                        }
                                    }).show();
                                }
                            }
                        } else {
                            // Any status other than "ok" shows the server's own msg text, passed
                            // to GlobeUtils.getText as both arguments.
                            NormalDialog.create(mActivity, GlobeUtils.getText(result.getString("msg"), result.getString("msg")), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {

                                }
                            }).show();
                        }
                    } else {
                        try {
                            String msg = mActivity.getResources().getString(R.string.text_error_timeout);
                            NormalDialog.create(mActivity, GlobeUtils.getText(msg, msg), new NormalDialog.CallBackNormalDialog() {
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
                    // Network-level failures get the generic timeout text. Other failures try to
                    // show the "message" field from the error body, and fall back to the Retrofit
                    // error message if the body is not JSON or lacks that field.
                    if (error.getKind() == RetrofitError.Kind.NETWORK) {
                        String msg = mActivity.getResources().getString(R.string.text_error_timeout);
                        NormalDialog.create(mActivity, GlobeUtils.getText(msg, msg), new NormalDialog.CallBackNormalDialog() {
                            @Override
                            public void onClick() {

                            }
                        }).show();
                    } else {
                        try {
                            JSONObject json = new JSONObject(error.getBody().toString());
                            NormalDialog.create(mActivity, json.getString("message"), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {

                                }
                            }).show();
                        } catch (Exception ex) {
                            NormalDialog.create(mActivity, error.getMessage(), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {

                                }
                            }).show();
                        }
                    }
                    // Undoes the early increment from search, so only a failed load-more steps
                    // back; a failed reset leaves page at 0.
                    if (!reset) {
                        page--;
                    }
                    mProgressHUD.dismiss();
                }
            });
        }
    }

    /**
     * Each key of the object becomes one PriceRange, with the value used for both of its first two
     * arguments and the key as the third. The list is replaced before parsing, so unparseable JSON
     * leaves it empty, and an entry whose value is not a string is skipped by the cast failure.
     */
    private void parseJsonPrice(String json) {
        try {
            GlobeUtils.priceRangeArrayList = new ArrayList<>();
            JSONObject issueObj = new JSONObject(json);
            Iterator<String> iter = issueObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = (String) issueObj.get(key);
                    GlobeUtils.priceRangeArrayList.add(new PriceRange(value, value, key));
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds GlobeUtils.distanceArrayList from the radius object, using the same key/value rules
     * as parseJsonPrice.
     */
    private void parseJsonDistance(String json) {
        try {
            GlobeUtils.distanceArrayList = new ArrayList<>();
            JSONObject issueObj = new JSONObject(json);
            Iterator<String> iter = issueObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = (String) issueObj.get(key);
                    GlobeUtils.distanceArrayList.add(new Distance(value, value, key));
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds GlobeUtils.typeFoodArrayList from the food type object, using the same key/value
     * rules as parseJsonPrice.
     */
    private void parseJsonTypeFood(String json) {
        try {
            GlobeUtils.typeFoodArrayList = new ArrayList<>();
            JSONObject issueObj = new JSONObject(json);
            Iterator<String> iter = issueObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = (String) issueObj.get(key);
                    GlobeUtils.typeFoodArrayList.add(new TypeFood(value, value, key));
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 matches the startActivityForResult call in initEvent. A missing
        // isPromotion extra reads as 0 and selects restaurants. Keywords are kept, the filters are
        // replaced, and search(true) restarts from page 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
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

    @Override
    public void initEvent() {
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent page = new Intent(mActivity, FilterActivity.class);
                // Maps type back to the isPromotion flag that onActivityResult reads: "restaurant"
                // sends 0 and any other type sends 1, so a round trip keeps the same type.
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

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Both the Search and Done keyboard actions run a fresh search with the trimmed
                // text. Returning false leaves the event unconsumed, so the default editor
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    keywords = edtSearch.getText().toString().trim();
                    search(true);
                }
                return false;
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Because the list only pulls from the end, this appends the next page instead of
                // reloading from page 0.
                search(false);
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onInitialized() {
        // Defaults apply when no arguments are given. When arguments exist they overwrite type,
        // radius and keywords and may set them to null, which the checks below normalise.
        page = 0;
        keywords = "";
        radius = "";
        price_range = "";
        food_type = "";
        type = "restaurant";
        if (getArguments() != null) {
            type = getArguments().getString("type");
            radius = getArguments().getString("radius");
            keywords = getArguments().getString("keywords");
        }
        // An absent or blank type, for example an empty string in the arguments, falls back to
        // "restaurant".
        if (type == null || type.trim().length() == 0) {
            type = "restaurant";
        }
        if (keywords == null) {
            keywords = "";
        } else {
            // Fills the search box only when keywords came from the arguments; this needs initView
            // to have bound edtSearch already.
            edtSearch.setText(keywords);
        }
        if (radius == null) {
            radius = "";
        }

        // Runs the first search with page 0 as soon as the fields are set.
        search(true);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_search;
    }

    @Override
    public void initView(View view) {
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        btnFilter = (Button) view.findViewById(R.id.btnFilter);

        lnNotFound = (LinearLayout) view.findViewById(R.id.lnNotFound);
        txtNotFound = (TextView) view.findViewById(R.id.txtNotFound);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // Pulling from the end ties the gesture to the bottom of the list, which matches the
        // load-more handling wired in initEvent.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }
}
