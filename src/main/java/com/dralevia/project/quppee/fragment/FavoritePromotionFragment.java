/*
 * Lists the logged-in user's favourite redeem promotions. onInitialized raises the static isUpdate
 * flag, and onResume consumes it: if GlobeUtils.user is logged in, getFavoritePromotion posts a
 * JSON body through MyApi.getFavouriteRedeem and parses the "redeems" array into Redeem objects.
 * setListViewRedeem then switches between the list and the not-found panel after a 500 ms delay.
 * Bad statuses, unreadable replies and Retrofit failures each end in a NormalDialog. Without a
 * login, the login panel is shown and its button opens RegisterActvity. Tapping a row opens
 * DetailPromotionAcitivity for that row's redeem id.
 */
package com.dralevia.project.quppee.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.activity.DetailPromotionAcitivity;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.adapter.AdapterItemFavRedeem;
import com.dralevia.project.quppee.base.BaseFragment;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.models.Redeem;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MWZJsonObject;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.ProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class FavoritePromotionFragment extends BaseFragment {

    private ListView listView;
    private LinearLayout lnNotFound,lnNotLogin;
    private TextView txtNotFound;
    private Button btnLogin;

    private AdapterItemFavRedeem adapterItemFavRedeem;
    /**
     * Backing data for the list. It is replaced on a reset or when null, and row positions in the
     * click handler index straight into it.
     */
    private ArrayList<Redeem> redeemArrayList;

    // When set, the list is reloaded on the next resume
    public static boolean isUpdate = false;

    /**
     * A new HUD is created per request, and both Retrofit callbacks dismiss it.
     */
    private ProgressHUD mProgressHUD;
    private MyApi api;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_fav_promotions;
    }

    @Override
    public void initView(View pageView) {
        listView = (ListView) pageView.findViewById(R.id.listView);
        lnNotFound = (LinearLayout) pageView.findViewById(R.id.lnNotFound);
        lnNotLogin = (LinearLayout) pageView.findViewById(R.id.lnNotLogin);
        txtNotFound = (TextView) pageView.findViewById(R.id.txtNotFound);
        btnLogin = (Button) pageView.findViewById(R.id.btnLogin);
        // Replaces the not-found text in the shared layout with a message for this list.
        txtNotFound.setText("ไม่มีข้อมูล Favorite Promotions");
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent page = new Intent(mActivity, DetailPromotionAcitivity.class);
                // The position indexes redeemArrayList directly, so the list must hold the same
                // data the adapter shows. Appending "" turns the id into the String extra
                // "redeem_id".
                page.putExtra("redeem_id", redeemArrayList.get(position).id+"");
                startActivity(page);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, RegisterActvity.class));
            }
        });
    }

    @Override
    public void onInitialized() {
        // Only raises the flag. The actual load waits for onResume, which also checks the login.
        isUpdate = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (GlobeUtils.user != null && GlobeUtils.user.isLogin){
            lnNotLogin.setVisibility(View.GONE);
            // The flag is cleared before the request, so later resumes do not reload unless
            // isUpdate is raised again. While the user is logged out, the flag stays set, so the
            // first resume after login performs the load.
            if (isUpdate){
                isUpdate =false;
                getFavoritePromotion(true);
            }
        }else{
            lnNotLogin.setVisibility(View.VISIBLE);
        }
    }

    private void getFavoritePromotion(final boolean reset) {
        // When there is no connection, nothing further happens here. Because isUpdate is already
        // false, the next resume will not retry on its own.
        if (Check.isConnect(mActivity,false)) {
            api = Callservice.create();
            mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true,null);

            JSONObject object = new JSONObject();
            try {
                // access_token is added only for a non-null user. Location comes from GlobeUtils,
                // type is "redeem", the filters are empty strings and page is fixed at 0.
                if (GlobeUtils.user != null) {
                    object.put("access_token", GlobeUtils.user.access_token);
                }
                object.put("latitude",GlobeUtils.latitude);
                object.put("longitude",GlobeUtils.longitude);
                object.put("type","redeem");
                object.put("keywords","");
                object.put("food_type","");
                object.put("price_range","");
                object.put("radius","");
                object.put("page",0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON object is serialised and sent as the raw request body.
            TypedString typeString = new TypedString(object.toString());

            assert api != null;
            api.getFavouriteRedeem(typeString, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // Dismissing first means every branch below leaves the HUD closed.
                    mProgressHUD.dismiss();

                    MWZJsonObject jsonObject = null;
                    // An unparseable reply leaves jsonObject null, which falls through to the
                    // timeout dialog in the final else branch.
                    try {
                        jsonObject = new MWZJsonObject(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null && jsonObject.getString("status") != null) {
                        if (jsonObject.getString("status").equals("ok")) {
                            try {
                                // onResume always passes reset=true, so each load starts a fresh
                                // list. With reset=false, the new results would be appended to the
                                // existing list instead.
                                if (reset || redeemArrayList == null){
                                    redeemArrayList = new ArrayList<Redeem>();
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("redeems");
                                // An entry that throws while being read is skipped silently. For
                                // example, a 5-element array with one bad entry yields 4 rows.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        Redeem redeem = new Redeem();
                                        redeem.readJson(jsonArray.getJSONObject(i).toString());
                                        redeemArrayList.add(redeem);
                                    }catch (Exception e){}
                                }
                                // Called even when the array is empty, so an empty reply shows the
                                // not-found panel.
                                setListViewRedeem(reset);
                            } catch (Exception e) {
                                String timeout = mActivity.getResources().getString(R.string.text_error_timeout);
                                NormalDialog.create(mActivity,
                                        GlobeUtils.getText(timeout, timeout),
                                        new NormalDialog.CallBackNormalDialog() {
                                            @Override
                                            public void onClick() {

                                            }
                                        }).show();
                            }
                        } else {
                            // A status other than "ok" shows the server's "msg" field, passed
                            // through GlobeUtils.getText with the same value as its fallback.
                            NormalDialog.create(mActivity,
                                    GlobeUtils.getText(jsonObject.getString("msg"),
                                            jsonObject.getString("msg")),
                                    new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {

                                        }
                                    }).show();
                        }

                    } else {
                        try {
                            String timeout = mActivity.getResources().getString(R.string.text_error_timeout);
                            NormalDialog.create(mActivity,
                                    GlobeUtils.getText(timeout, timeout),
                                    new NormalDialog.CallBackNormalDialog() {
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
                    // Connection-level failures get the timeout text. Other kinds try to read a
                    // "message" field from the error body.
                    if (error.getKind() == RetrofitError.Kind.NETWORK) {
                        String timeout = mActivity.getResources().getString(R.string.text_error_timeout);
                        NormalDialog.create(mActivity,
                                GlobeUtils.getText(timeout, timeout),
                                new NormalDialog.CallBackNormalDialog() {
                                    @Override
                                    public void onClick() {

                                    }
                                }).show();
                    } else {

                        try {
                            // If the body is null or is not JSON with a "message" field, the
                            // exception is caught and error.getMessage() is shown instead.
                            JSONObject js = new JSONObject(error.getBody().toString());

                            NormalDialog.create(mActivity,
                                    js.getString("message"),
                                    new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {

                                        }
                                    }).show();

                        } catch (Exception ex) {
                            NormalDialog.create(mActivity,
                                    error.getMessage(),
                                    new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {

                                        }
                                    }).show();
                        }
                    }
                    // On the failure path, the HUD is closed only after the dialog has been
                    // created and shown.
                    mProgressHUD.dismiss();
                }
            });

        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so both runnables run on that thread 500
     * ms later. Each call schedules its own runnable.
     */
    public void setListViewRedeem(final boolean reset){
        if (redeemArrayList != null && redeemArrayList.size() != 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    lnNotFound.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    lnNotLogin.setVisibility(View.GONE);

                    // A reset or the first load builds an adapter over the current list object.
                    // Otherwise the same list was only appended to, so notifyDataSetChanged is
                    // enough.
                    if(reset || adapterItemFavRedeem == null){
                        adapterItemFavRedeem = new AdapterItemFavRedeem(mActivity, redeemArrayList);
                        listView.setAdapter(adapterItemFavRedeem);
                    }else{
                        adapterItemFavRedeem.notifyDataSetChanged();
                    }
                }
            }, 500);
        } else {
            // A null or empty list hides the ListView and shows the not-found panel, and it also
            // hides the login panel.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    lnNotFound.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    lnNotLogin.setVisibility(View.GONE);
                }
            }, 500);

        }
    }

}
