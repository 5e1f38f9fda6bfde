package com.dralevia.project.quppee.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.dralevia.project.quppee.GcmRegistrationAsyncTask;
import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.adapter.AdapterHomeCampaign;
import com.dralevia.project.quppee.adapter.AdapterHomeRestaurant;
import com.dralevia.project.quppee.base.BaseFragment;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.models.Campaign;
import com.dralevia.project.quppee.models.NotificationQP;
import com.dralevia.project.quppee.models.Restaurant;
import com.dralevia.project.quppee.models.User;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MWZJsonObject;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.MyDevice;
import com.dralevia.project.quppee.utils.ProgressHUD;
import com.dralevia.project.quppee.view.ViewGroupCampaign;
import com.dralevia.project.quppee.view.ViewGroupRestaurant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class HomeFragment extends BaseFragment {

    private EditText edtSearch;

    private LinearLayout lnRestaurant;
    private LinearLayout lnCampaigns;

    private MyApi api;
    private ProgressHUD mProgressHUD;
    public HomeFragment() {

    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View pageView) {
        lnRestaurant = (LinearLayout) pageView.findViewById(R.id.lnRestaurant);
        lnCampaigns = (LinearLayout) pageView.findViewById(R.id.lnCampaigns);
        edtSearch = (EditText)pageView.findViewById(R.id.edtSearch);
    }

    @Override
    public void initEvent() {
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
                        && edtSearch.getText().toString().trim().length()>0) {
                    gotoSearchPage("restaurant",edtSearch.getText().toString().trim());
                }
                return false;
            }
        });

    }

    @Override
    public void onInitialized() {
        getHome();
        if(GlobeUtils.user != null && GlobeUtils.user.isLogin) {
            getNotificaiton();
        }
    }

    private void gotoSearchPage(String type,String keyword){
        SearchFragment f = new SearchFragment();
        Bundle b = new Bundle();
        b.putString("type",type);
        b.putString("keywords",keyword);
        f.setArguments(b);
        if(mActivity instanceof MainActivity){
            MainActivity ma = (MainActivity)mActivity;
            ma.setIconFooter(2);
            ma.switchContent(f,"Search");
        }
    }

    private ArrayList<Restaurant> recent;
    private ArrayList<Restaurant> nearby;
    private ArrayList<Restaurant> dessert;
    private ArrayList<Restaurant> food;
    private ArrayList<Campaign> campaigns;
    private void getHome(){
        if(!Check.isConnect(mActivity, false))
            return;
        api = Callservice.create();
        mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
        JSONObject object = new JSONObject();
        try {
            if(GlobeUtils.user != null)
                object.put("access_token",GlobeUtils.user.access_token);

            object.put("latitude",GlobeUtils.latitude);
            object.put("longitude",GlobeUtils.longitude);
        }catch (Exception e){}
        assert api != null;
        TypedString typeString = new TypedString(object.toString());
        api.getHome(typeString, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                mProgressHUD.dismiss();
                MWZJsonObject jsonObject = null;
                try {
                    jsonObject = new MWZJsonObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(jsonObject != null && jsonObject.getString("status") != null){
                    try{
                        MWZJsonObject update = null;
                        update = new MWZJsonObject(jsonObject.getJSONObject("update"));
                        MWZJsonObject android = new MWZJsonObject(update.getJSONObject("android"));

                        int version_code = android.getInt("version_code",-1);
                        int is_force_update = android.getInt("is_force_update",0);
                        String update_url = android.getString("update_url","https://play.google.com/store/apps/details?id=com.dralevia.project.quppee&hl=th");
                        String text_en = android.getString("message_en","Please update your application before use.");
                        String text_th = android.getString("message_th","Please update your application before use.");
                        checkVersion(version_code,is_force_update,update_url,text_en,text_th);
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    if(jsonObject.getString("status").equals("ok")){
                        try{
                            parseJson(jsonObject);
                            setPage();
                        } catch (Exception e){}
                    } else{
                        NormalDialog.create(mActivity,GlobeUtils.getText(jsonObject.getString("message"),jsonObject.getString("message")), new NormalDialog.CallBackNormalDialog() {
                            @Override
                            public void onClick() {

                            }
                        }).show();
                    }
                } else {
                    try{
                        String timeout = mActivity.getResources().getString(R.string.text_error_timeout);
                        NormalDialog.create(mActivity,GlobeUtils.getText(timeout,timeout), new NormalDialog.CallBackNormalDialog() {
                            @Override
                            public void onClick() {

                            }
                        }).show();
                    } catch (Exception e){}
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    String timeout = mActivity.getResources().getString(R.string.text_error_timeout);
                    NormalDialog.create(mActivity,GlobeUtils.getText(timeout,timeout), new NormalDialog.CallBackNormalDialog() {
                        @Override
                        public void onClick() {

                        }
                    }).show();
                } else {
                    try {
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

    private void getNotificaiton(){
        if(!Check.isConnect(mActivity, false))
            return;
        api = Callservice.create();
        JSONObject object = new JSONObject();
        try {
            if(GlobeUtils.user != null)
                object.put("access_token",GlobeUtils.user.access_token);
        }catch (JSONException e){
            e.printStackTrace();
        }
        TypedString typeString = new TypedString(object.toString());
        assert api != null;
        api.getNotificaiton(typeString,new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                MWZJsonObject jsonObject = null;
                try {
                    jsonObject = new MWZJsonObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(jsonObject != null && jsonObject.getString("status") != null) {
                    if (jsonObject.getString("status").equals("ok")) {
                        try {
                            ArrayList<NotificationQP> notificationQPs = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("notify");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    NotificationQP noti = new NotificationQP();
                                    noti.readJson(jsonArray.getJSONObject(i).toString());
                                    notificationQPs.add(noti);
                                } catch (Exception e) {

                                }
                            }

                            if(mActivity instanceof MainActivity){
                                MainActivity ma = (MainActivity)mActivity;
                                int sum = 0;
                                for(int i=0;i < notificationQPs.size();i++){
                                    if(notificationQPs.get(i).is_read == 0)
                                        sum++;
                                }
                                ma.setNumNoti(sum);
                            }
                        } catch (Exception e) {}
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    private void checkVersion(int version_code,int is_force_android,final String update_url_android,String text_en,String text_th){
        if (version_code > MyDevice.getVersionCode(mActivity))
        {
            NormalDialog.CallBackNormalDialog cbOK = new NormalDialog.CallBackNormalDialog() {
                @Override
                public void onClick() {
                    String url = update_url_android;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                    logout();
                    mActivity.finish();
                }
            };
            NormalDialog.CallBackNormalDialog cbCancel = null;
            if(is_force_android == 0) {
                cbCancel = new NormalDialog.CallBackNormalDialog() {
                    @Override
                    public void onClick() {}
                };
            }

            NormalDialog.create(mActivity,GlobeUtils.getText(text_en,text_th),cbOK,cbCancel).show();
            return;
        }
    }

    private void logout(){
        LoginManager.getInstance().logOut();
        if (GlobeUtils.user != null) {
            GlobeUtils.user.isLogin = false;
            User.save(mActivity, GlobeUtils.user);
        }
        GlobeUtils.isUpdate = true;
        GlobeUtils.user = null;
        if (mActivity instanceof MainActivity) {
            MainActivity ma = (MainActivity) mActivity;
            ma.closeMenuLeft();
            ma.updateProfile();
            ma.setIconFooter(1);
            HomeFragment f = new HomeFragment();
            ma.switchContent(f, "Quppee");
        }
        GcmRegistrationAsyncTask gTask = new GcmRegistrationAsyncTask(mActivity);
        gTask.execute();
    }

    private void parseJson(MWZJsonObject jsonObject){
        try {
            recent = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("recent");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Restaurant restaurant = new Restaurant();
                    restaurant.readJson(jsonArray.getJSONObject(i).toString());
                    recent.add(restaurant);
                } catch (Exception e) {}
            }
        } catch (Exception e){}

        try {
            nearby = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("nearby");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Restaurant restaurant = new Restaurant();
                    restaurant.readJson(jsonArray.getJSONObject(i).toString());
                    nearby.add(restaurant);
                } catch (Exception e) {}
            }
        } catch (Exception e){}

        try {
            dessert = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("dessert");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Restaurant restaurant = new Restaurant();
                    restaurant.readJson(jsonArray.getJSONObject(i).toString());
                    dessert.add(restaurant);
                } catch (Exception e) {}
            }
        } catch (Exception e){}

        try {
            food = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("food");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Restaurant restaurant = new Restaurant();
                    restaurant.readJson(jsonArray.getJSONObject(i).toString());
                    food.add(restaurant);
                } catch (Exception e) {}
            }
        } catch (Exception e){}

        try {
            campaigns = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("campaigns");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Campaign campaign = new Campaign();
                    campaign.readJson(jsonArray.getJSONObject(i).toString());
                    campaigns.add(campaign);
                } catch (Exception e) {}
            }
        } catch (Exception e){}
    }

    public void setPage(){
        if(recent != null){
            addListRestaurant(lnRestaurant, "Recent Searches", "recent",recent);
        }

        if(nearby != null){
            addListRestaurant(lnRestaurant, "Nearby","nearby",nearby);
        }

        if(dessert != null){
            addListRestaurant(lnRestaurant, "Dessert and Beverage", "food/drink",dessert);
        }

        if(food != null){
            addListRestaurant(lnRestaurant, "Other Restaurants", "other",food);
        }

        if(campaigns != null) {
            addListCampaign(lnCampaigns, "Campaigns","redeem",campaigns);
        }
    }

    public void addListRestaurant(LinearLayout root,String title,String type,ArrayList<Restaurant> restaurantArrayList){
        if (root == null)
            return;
        try {
            ViewGroupRestaurant viewGroupRestaurant = new ViewGroupRestaurant(mActivity);
            viewGroupRestaurant.setValue(mActivity, title,type,restaurantArrayList,  new AdapterHomeRestaurant.CallBackAdapter() {
                @Override
                public void onClick(Restaurant prd, int type) {

                }
            });
            root.addView(viewGroupRestaurant);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void addListCampaign(LinearLayout root,String title,String type,ArrayList<Campaign> campaignArrayList){
        if (root == null)
            return;
        try {
            ViewGroupCampaign viewGroupCampaign = new ViewGroupCampaign(mActivity);
            viewGroupCampaign.setValue(mActivity, title,type,campaignArrayList,  new AdapterHomeCampaign.CallBackAdapter() {
                @Override
                public void onClick(Restaurant prd, int type) {

                }
            });
            root.addView(viewGroupCampaign);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
