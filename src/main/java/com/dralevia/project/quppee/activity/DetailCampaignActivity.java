/*
 * Shows one campaign loaded from the server by the "campaign_id" intent extra. onCreate reads the
 * id and calls getCampaign, which posts the access token, location and id as JSON through
 * Callservice. On status "ok" the reply's "campaign" object is read into a Campaign, and setPage
 * fills the header, texts, a banner pager and a list of redeem items. Other statuses, unreadable
 * replies and request failures are shown in a NormalDialog. Tapping a redeem item opens
 * DetailPromotionAcitivity for it.
 */
package com.dralevia.project.quppee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.adapter.AdapterItemRedeem;
import com.dralevia.project.quppee.adapter.PagerBannerDetialCampaignAdapter;
import com.dralevia.project.quppee.base.BaseKobActivity;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.models.Campaign;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MWZJsonObject;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.ProgressHUD;
import com.dralevia.project.quppee.view.ExpandableHeightListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class DetailCampaignActivity extends BaseKobActivity {

    private LinearLayout headerBar;
    private Button btnback;
    private TextView textHeader;

    private ScrollView mScrollView;
    private ViewPager pager;

    private ImageView imgIconFav1;
    private TextView txtNumPager;
    private TextView txtName;
    private TextView txtDesc;
    private TextView txtDate;
    private TextView txtHTermCondition;
    private TextView txtTermCondition;

    private TextView txtHPromotion;
    private ExpandableHeightListView listView;

    private PagerBannerDetialCampaignAdapter pagerBannerDetialCampaignAdapter;

    private MyApi api;
    private ProgressHUD mProgressHUD;

    private Campaign campaign;
    private AdapterItemRedeem adapterItemRedeem;
    /**
     * Banner URLs for the pager; setPage fills it with at most one entry, campaign.bannerurl.
     */
    ArrayList<String> photos;

    /**
     * Stays null when the extra is absent, in which case no request is made and the views stay
     * unfilled.
     */
    private String campaign_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            // Any failure reading the extra is swallowed, leaving campaign_id null.
            try {
                campaign_id = getIntent().getExtras().getString("campaign_id");
            } catch (Exception e) {
            }
        }
        if (campaign_id != null) {
            getCampaign(campaign_id);
        }
    }

    @Override
    public void initView() {
        headerBar = (LinearLayout) findViewById(R.id.headerBar);
        btnback = (Button) findViewById(R.id.btnback);
        textHeader = (TextView) findViewById(R.id.text_header);

        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        pager = (ViewPager) findViewById(R.id.pager);

        imgIconFav1 = (ImageView) findViewById(R.id.imgIconFav1);
        txtNumPager = (TextView) findViewById(R.id.txtNumPager);

        txtName = (TextView) findViewById(R.id.txtName);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        txtDate = (TextView) findViewById(R.id.txtDate);

        txtHTermCondition = (TextView) findViewById(R.id.txtHTermCondition);
        txtHPromotion = (TextView) findViewById(R.id.txtHPromotion);

        txtHTermCondition.setText("Terms & conditions");
        txtHPromotion.setText("Promotions");

        txtTermCondition = (TextView) findViewById(R.id.txtTermCondition);

        listView = (ExpandableHeightListView) findViewById(R.id.listView);
        listView.setExpanded(true);
        listView.setFocusable(false);

        // The terms header and text start hidden; setPage sets the terms text but not its
        // visibility, so it remains hidden.
        txtHTermCondition.setVisibility(View.GONE);
        txtTermCondition.setVisibility(View.GONE);
    }

    @Override
    public void initEvent() {
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_detail_campaign;
    }

    private void setPage() {
        // Does nothing until a campaign has been read; each text goes to GlobeUtils.getText as its
        // _en and _th pair.
        if (campaign != null) {
            textHeader.setText(GlobeUtils.getText(campaign.campaign_name_en, campaign.campaign_name_th));

            txtName.setText(GlobeUtils.getText(campaign.campaign_name_en, campaign.campaign_name_th));
            txtDesc.setText(GlobeUtils.getText(campaign.detail_en, campaign.detail_th));
            txtDate.setText(GlobeUtils.getText(campaign.time_text_en, campaign.time_text_th));

            txtTermCondition.setText(GlobeUtils.getText(campaign.condition_en, campaign.condition_th));

            // The list is rebuilt on each call; with no bannerurl it stays empty and the counter
            // reads "1/0", with one banner it reads "1/1".
            photos = new ArrayList<String>();
            if (campaign.bannerurl != null) {
                photos.add(campaign.bannerurl);
            }

            pagerBannerDetialCampaignAdapter = new PagerBannerDetialCampaignAdapter(mActivity, photos, null, null);
            pager.setAdapter(pagerBannerDetialCampaignAdapter);
            txtNumPager.setText("1/" + (photos.size()));

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Page indexes are zero-based, so selecting index 0 shows "1/1" for a single
                    // banner.
                    txtNumPager.setText((i+1) + "/" + (photos.size()));
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            adapterItemRedeem = new AdapterItemRedeem(mActivity, campaign.redeems, true);
            listView.setAdapter(adapterItemRedeem);

            // Runs 100 ms later on the list's message queue, after the adapter set above, and
            // moves the outer ScrollView back to the top.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            }, 100);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent page = new Intent(mActivity, DetailPromotionAcitivity.class);
                    // The redeem id is turned into a string by concatenation before being passed
                    // as the "redeem_id" extra.
                    page.putExtra("redeem_id", adapterItemRedeem.getItem(i).id + "");
                    startActivity(page);
                }
            });
        }
    }

    /**
     * The campaign_id parameter shadows the field of the same name; the two hold the same value
     * when called from onCreate.
     */
    private void getCampaign(final String campaign_id) {
        // When Check.isConnect reports no connection, nothing is requested and no dialog is shown.
        if (Check.isConnect(mActivity, false)) {
            api = Callservice.create();
            mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
            JSONObject object = new JSONObject();
            try {
                // access_token is sent only when GlobeUtils.user is set; location and campaign_id
                // are always sent.
                if (GlobeUtils.user != null)
                    object.put("access_token", GlobeUtils.user.access_token);
                object.put("latitude", GlobeUtils.latitude);
                object.put("longitude", GlobeUtils.longitude);

                object.put("campaign_id", campaign_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The request body is the JSON object's text wrapped as a TypedString.
            TypedString type = new TypedString(object.toString());
            assert api != null;
            api.getCampaign(type, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // The progress HUD is closed before the reply is parsed, whatever the outcome.
                    mProgressHUD.dismiss();
                    MWZJsonObject jsonObject = null;
                    try {
                        jsonObject = new MWZJsonObject(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A reply that is not valid JSON leaves jsonObject null, and that or a missing
                    // status falls through to the timeout message below.
                    if (jsonObject != null && jsonObject.getString("status") != null) {
                        if (jsonObject.getString("status").equals("ok")) {
                            try {
                                campaign = new Campaign();
                                // Errors while reading the campaign or filling the page are
                                // swallowed, leaving the page unfilled.
                                campaign.readJson(jsonObject.getJSONObject("campaign").toString());
                                setPage();
                            } catch (Exception ev) {

                            }
                        } else {
                            // The server's message is passed as both arguments to
                            // GlobeUtils.getText.
                            NormalDialog.create(mActivity,
                                    GlobeUtils.getText(jsonObject.getString("message"), jsonObject.getString("message")),
                                    new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }).show();
                        }
                    } else {
                        // Resource lookup and dialog creation are wrapped so that a failure here
                        // is silently ignored.
                        try {
                            String timeout = getResources().getString(R.string.text_error_timeout);
                            NormalDialog.create(mActivity, GlobeUtils.getText(timeout, timeout), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {

                                }
                            }).show();
                        } catch (Exception ex) {
                        }
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // Network-kind failures show the timeout text; every other kind tries to show
                    // the server's message.
                    if (error.getKind() == RetrofitError.Kind.NETWORK) {
                        String timeout = getResources().getString(R.string.text_error_timeout);
                        NormalDialog.create(mActivity, GlobeUtils.getText(timeout, timeout), new NormalDialog.CallBackNormalDialog() {
                            @Override
                            public void onClick() {

                            }
                        }).show();
                    } else {
                        try {
                            // If the body cannot be parsed as JSON or has no message, the dialog
                            // falls back to the Retrofit error message.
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
                    // On the failure path the HUD is closed only after the dialog is shown.
                    mProgressHUD.dismiss();
                }
            });
        }
    }
}
