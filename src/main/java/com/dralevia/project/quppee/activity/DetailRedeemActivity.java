/*
 * Shows one redeem offer and runs its favourite and redeem requests against a remote API. onCreate
 * takes a restaurant and a redeem from the intent extras, and getRedeem reloads the redeem by id;
 * on success setPage fills the views. Redeeming takes two calls: useRedeem gets a redeem_token and
 * opens a PIN dialog, then confirmRedeem sends a SHA1 of token, access token and PIN, shows the
 * reference code and reloads the offer. The favourite icon flips the flag at once, posts it
 * through favouriteRedeem and updates the shared GlobeUtils.redeemFavArrayList. All four requests
 * reuse the api and mProgressHUD fields.
 */
package com.dralevia.project.quppee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.adapter.PagerBannerDetialCampaignAdapter;
import com.dralevia.project.quppee.base.BaseKobActivity;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.fragment.FavoritePromotionFragment;
import com.dralevia.project.quppee.models.Redeem;
import com.dralevia.project.quppee.models.Restaurant;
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

/**
 * Reads its layout id from getLayoutResID and sets up views and listeners in initView and
 * initEvent, overriding BaseKobActivity; mActivity, used as the context for every dialog and
 * request, comes from that base class.
 */
public class DetailRedeemActivity extends BaseKobActivity {

    /**
     * View references bound in initView; setPage and the click listeners read them, so they must
     * be bound before a getRedeem reply is handled.
     */
    private LinearLayout headerBar;
    private ImageView imgIconFav1;
    private Button btnback, btnRedeem;
    private TextView textHeader, txtNumPager, txtName, txtDesc, txtDate, txtHTermCondition, txtTermCondition;
    private ScrollView mScrollView;
    private ViewPager pager;

    /**
     * Rebuilt on every setPage call, so each reload replaces the pager's adapter and its photo
     * list.
     */
    private PagerBannerDetialCampaignAdapter pagerBannerDetialCampaignAdapter;
    private ArrayList<String> photos;

    /**
     * Taken only from the intent extras and used only for the header title; no request here loads
     * or changes it.
     */
    private Restaurant restaurant;
    /**
     * Starts as the intent extra, which supplies the id to fetch. A successful getRedeem replaces
     * it with a new object built from the reply, and the favourite toggle changes its favourited
     * flag in place.
     */
    private Redeem redeem;

    /**
     * Every request method reassigns both fields before it sends. Callbacks dismiss whatever HUD
     * the field holds when they run, which is the one shown by the latest request.
     */
    private MyApi api;
    private ProgressHUD mProgressHUD;
    /**
     * Set from a successful useRedeem reply and read when the PIN dialog is confirmed, so it
     * always holds the token of the latest redeem attempt.
     */
    private String redeem_token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra is cast in its own try block, so a restaurant extra of the wrong type does
        // not stop the redeem extra from being read. A missing key gives null, and the cast of
        // null succeeds.
        if (getIntent().getExtras() != null) {
            try {
                restaurant = (Restaurant) getIntent().getExtras().get("restaurant");
            } catch (Exception ex) {
            }
            try {
                redeem = (Redeem) getIntent().getExtras().get("redeem");
            } catch (Exception ex) {
            }
        }

        // With no redeem extra no request is made and setPage never runs, so the views keep their
        // layout defaults.
        if (redeem != null)
            getRedeem(redeem.id);

    }

    @Override
    public void initView() {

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

        // The term-condition header has fixed text; only its body, txtTermCondition, is filled
        // from the redeem.
        txtHTermCondition.setText("Special conditions");

    }

    /**
     * Loads one redeem by id and shows it. When Check.isConnect returns false nothing happens,
     * with no HUD and no dialog. Also called again after each confirmRedeem reply, so its success
     * path must cope with running while the page is already filled.
     */
    private void getRedeem(final String redeem_id) {

        if (Check.isConnect(mActivity, false)) {
            api = Callservice.create();
            mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);

            // The access token is added only when a user exists, so a guest can still load the
            // offer. latitude and longitude come from the shared GlobeUtils values at the time of
            // the call.
            JSONObject jsonObject = new JSONObject();
            try {

                //input parameter
                if (GlobeUtils.user != null)
                    jsonObject.put("access_token", GlobeUtils.user.access_token);

                jsonObject.put("latitude", GlobeUtils.latitude);
                jsonObject.put("longitude", GlobeUtils.longitude);
                jsonObject.put("redeem_id", redeem_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON is sent as a raw string body; the reply comes back as a String and is
            // parsed by hand below.
            TypedString typedString = new TypedString(jsonObject.toString());
            assert api != null;
            api.getRedeem(typedString, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {

                            // The HUD is dismissed before parsing, so every outcome below, dialog
                            // or filled page, shows without it.
                            mProgressHUD.dismiss();

                            // json stays null when the reply is not valid JSON, and that case
                            // takes the same timeout-message branch as a reply with no status.
                            MWZJsonObject json = null;
                            try {
                                json = new MWZJsonObject(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The timeout text is passed to GlobeUtils.getText as both arguments,
                            // so whichever of the two getText picks, it shows the same string. The
                            // try block keeps a failure in building the dialog from escaping the
                            // callback.
                            if (json == null || json.getString("status") == null) {
                                //alert && return
                                try {
                                    String message = getResources().getString(R.string.text_error_timeout);
                                    NormalDialog.create(mActivity, GlobeUtils.getText(message, message), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }).show();
                                } catch (Exception e) {
                                }
                            } else {

                                // Only the exact status "ok" counts as success; any other value
                                // shows the server's message field.
                                if (json.getString("status").equals("ok")) {

                                    // A malformed redeem object shows the timeout text, as an
                                    // unreadable reply does.
                                    try {
                                        // A new Redeem is built from the reply's redeem object, so
                                        // values held only by the intent copy are not carried
                                        // over.
                                        redeem = new Redeem();
                                        redeem.readJson(json.getJSONObject("redeem").toString());
                                        setPage();
                                    } catch (Exception ex) {
                                        String message = getResources().getString(R.string.text_error_timeout);
                                        NormalDialog.create(mActivity, GlobeUtils.getText(message, message), new NormalDialog.CallBackNormalDialog() {
                                            @Override
                                            public void onClick() {
                                            }
                                        }).show();
                                    }


                                } else {
                                    //alert message
                                    NormalDialog.create(mActivity, GlobeUtils.getText(json.getString("message"), json.getString("message")), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }).show();
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The same failure handling is repeated in all four requests. A
                            // NETWORK error shows the timeout text. Any other kind tries to read a
                            // "message" from the error body as JSON, and if that throws, because
                            // there is no body, it is not JSON or the key is missing, it falls
                            // back to error.getMessage().
                            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                                String message = getResources().getString(R.string.text_error_timeout);
                                NormalDialog.create(mActivity, GlobeUtils.getText(message, message), new NormalDialog.CallBackNormalDialog() {
                                    @Override
                                    public void onClick() {
                                    }
                                }).show();

                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(error.getBody().toString());
                                    NormalDialog.create(mActivity, jsonObject.getString("message"), new NormalDialog.CallBackNormalDialog() {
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
                            // Here the HUD is dismissed after the dialog is shown, where the
                            // success path dismisses it first.
                            mProgressHUD.dismiss();

                        }
                    }

            );
        }
    }

    /**
     * Wires the favourite icon, the back button and the redeem button. The favourite and redeem
     * handlers read the redeem field at click time, so they act on whatever copy the latest
     * getRedeem reply put there.
     */
    @Override
    public void initEvent() {

        imgIconFav1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both a user object and its isLogin flag; otherwise a login dialog opens
                // RegisterActvity when its button is tapped.
                if (GlobeUtils.user != null && GlobeUtils.user.isLogin) {
                    if (redeem != null) {
                        FavoritePromotionFragment.isUpdate = true;
                        // The flag is flipped before the request so favouriteRedeem sends the new
                        // state and the icon changes at once. A failed request shows a dialog but
                        // does not flip the flag back.
                        redeem.favourited = redeem.favourited ? false : true;
                        favouriteRedeem(redeem);
                        if (redeem.favourited)
                            imgIconFav1.setImageResource(R.drawable.icon_favorite_all);
                        else
                            imgIconFav1.setImageResource(R.drawable.favorite_blank);

                        //static variable
                        boolean isFine = false;
                        // Keeps the shared favourites list in step with the new flag, matching
                        // entries by id. Example: list [A, B] and B is switched off, so B is found
                        // at j = 1, removed, and the list becomes [A]. If B is switched on and no
                        // entry has its id, the list becomes [A, B, B']. The loop stops at the
                        // first match, so only one entry per id is removed.
                        if (GlobeUtils.redeemFavArrayList != null) {
                            for (int j = 0; j < GlobeUtils.redeemFavArrayList.size(); j++) {
                                if (redeem.id.equals(GlobeUtils.redeemFavArrayList.get(j).id)) {
                                    isFine = true;
                                    //remove
                                    if (!redeem.favourited) {
                                        if (redeem.id.equals(GlobeUtils.redeemFavArrayList.remove(j).id)) {
                                        }
                                    }
                                    break;
                                }
                            }

                            //add
                            if (!isFine && redeem.favourited)
                                GlobeUtils.redeemFavArrayList.add(redeem);
                        } else {
                            // A null list is created here, and it gets the redeem only when the
                            // toggle just turned it on.
                            GlobeUtils.redeemFavArrayList = new ArrayList<Redeem>();
                            if (redeem.favourited)
                                GlobeUtils.redeemFavArrayList.add(redeem);
                        }
                    }
                } else {
                    NormalDialog.create(mActivity, mActivity.getResources().getString(R.string.title_popup_login), "Login", new NormalDialog.CallBackNormalDialog() {
                        @Override
                        public void onClick() {
                            startActivity(new Intent(mActivity, RegisterActvity.class));
                        }
                    }).show();
                }
            }
        });

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen; a request still running keeps its callback, which may
                // show a dialog on the finishing activity.
                finish();
            }
        });

        btnRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the offer is unavailable the tap does nothing, which fits the gray
                // background setPage gives the button. This check needs only a user object, not
                // the isLogin flag the favourite icon needs.
                if (redeem.avaliable) {

                    if (GlobeUtils.user == null) {
                        NormalDialog.create(mActivity, mActivity.getResources().getString(R.string.title_popup_login), "Login", new NormalDialog.CallBackNormalDialog() {
                            @Override
                            public void onClick() {
                                startActivity(new Intent(mActivity, RegisterActvity.class));
                            }
                        }).show();
                    } else {
                        useRedeem(redeem.id);
                    }
                }
            }
        });

    }

    /**
     * First of the two redeem steps: asks the server to start a redeem and gets back a
     * redeem_token. It uses the same connection check, HUD and error handling as getRedeem, but
     * sends no location.
     */
    private void useRedeem(final String redeem_id) {
        if (Check.isConnect(mActivity, false)) {
            api = Callservice.create();
            mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);

            JSONObject jsonObject = new JSONObject();
            try {

                //input parameter
                if (GlobeUtils.user != null)
                    jsonObject.put("access_token", GlobeUtils.user.access_token);

                jsonObject.put("redeem_id", redeem_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            TypedString typedString = new TypedString(jsonObject.toString());
            assert api != null;
            api.useRedeem(typedString, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {

                            mProgressHUD.dismiss();

                            MWZJsonObject json = null;
                            try {
                                json = new MWZJsonObject(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (json == null || json.getString("status") == null) {
                                //alert && return
                                try {
                                    String message = getResources().getString(R.string.text_error_timeout);
                                    NormalDialog.create(mActivity, GlobeUtils.getText(message, message), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }).show();
                                } catch (Exception e) {
                                }
                            } else {

                                if (json.getString("status").equals("ok")) {
                                    // The token is kept in the field so that the PIN dialog's
                                    // callback, which may run much later, can pass it on.
                                    redeem_token = json.getString("redeem_token");

                                    // RedeemDialog gets two callbacks that each receive a string.
                                    // Only the first acts, passing the entered text as the PIN
                                    // together with the stored token; the second does nothing.
                                    RedeemDialog redeemDialog = RedeemDialog.create(
                                            mActivity,
                                            new RedeemDialog.CallBackNormalDialog() {
                                                @Override
                                                public void onClick(String text) {
                                                    confirmRedeem(redeem_id, text, redeem_token);
                                                }
                                            },
                                            new RedeemDialog.CallBackNormalDialog() {
                                                @Override
                                                public void onClick(String text) {
                                                }
                                            }
                                    );

                                    redeemDialog.show();

                                } else {
                                    //alert message
                                    NormalDialog.create(mActivity, GlobeUtils.getText(json.getString("message"), json.getString("message")), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }).show();
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                                String message = getResources().getString(R.string.text_error_timeout);
                                NormalDialog.create(mActivity, GlobeUtils.getText(message, message), new NormalDialog.CallBackNormalDialog() {
                                    @Override
                                    public void onClick() {
                                    }
                                }).show();

                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(error.getBody().toString());
                                    NormalDialog.create(mActivity, jsonObject.getString("message"), new NormalDialog.CallBackNormalDialog() {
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
                            mProgressHUD.dismiss();

                        }
                    }

            );
        }
    }

    /**
     * Second redeem step: proves the PIN without sending it, by sending only a hash built from it.
     * Whatever status comes back, it then reloads the offer so the page shows its new state.
     */
    private void confirmRedeem(final String redeem_id, String pin, String redeem_token) {
        if (Check.isConnect(mActivity, false)) {
            api = Callservice.create();
            mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);


            JSONObject jsonObject = new JSONObject();
            try {
                if (GlobeUtils.user != null)
                    jsonObject.put("access_token", GlobeUtils.user.access_token);

                // The hash input is the plain join, in order, of token, access token and PIN.
                // Example: token "t1", access token "a2" and PIN "1234" give the input "t1a21234".
                // Any exception from building or hashing it leaves SHA1 as the empty string, and
                // the request is still sent.
                String SHA1 = "";
                try {
                    SHA1 = GlobeUtils.SHA1(redeem_token + GlobeUtils.user.access_token + pin);
                } catch (Exception ex) {
                }

                jsonObject.put("redeem_confirm_token", SHA1);    //hash(redeem_token+access_token+redeem_pin)
                jsonObject.put("redeem_id", redeem_id);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            TypedString typedString = new TypedString(jsonObject.toString());
            assert api != null;
            api.confirmRedeem(typedString, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {

                            mProgressHUD.dismiss();

                            MWZJsonObject json = null;
                            try {
                                json = new MWZJsonObject(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (json == null || json.getString("status") == null) {
                                //alert && return
                                try {
                                    String message = getResources().getString(R.string.text_error_timeout);
                                    NormalDialog.create(mActivity, GlobeUtils.getText(message, message), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }).show();
                                } catch (Exception e) {
                                }
                            } else {

                                if (json.getString("status").equals("ok")) {

                                    // On success the only result the user sees is the reference
                                    // code read from the reply, shown in a dialog.
                                    NormalDialog.create(mActivity, "Reference Code: " + json.getString("reference_code"), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }).show();

                                } else {
                                    //alert message
                                    NormalDialog.create(mActivity, GlobeUtils.getText(json.getString("message"), json.getString("message")), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }).show();
                                }

                                // Runs after both the ok and non-ok branches, so the page reloads
                                // even when the server refuses the PIN. An unreadable reply or a
                                // failed request does not reload. getRedeem shows its own HUD over
                                // the dialog just shown.
                                try {
                                    getRedeem(redeem_id);
                                } catch (Exception ex) {

                                }

                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                                String message = getResources().getString(R.string.text_error_timeout);
                                NormalDialog.create(mActivity, GlobeUtils.getText(message, message), new NormalDialog.CallBackNormalDialog() {
                                    @Override
                                    public void onClick() {
                                    }
                                }).show();

                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(error.getBody().toString());
                                    NormalDialog.create(mActivity, jsonObject.getString("message"), new NormalDialog.CallBackNormalDialog() {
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
                            mProgressHUD.dismiss();

                        }
                    }

            );
        }
    }

    /**
     * Sends the favourite state for the given redeem, which the caller has already flipped. On
     * success with status "ok" nothing more happens, because the icon and the shared list were
     * updated before the request.
     */
    private void favouriteRedeem(final Redeem redeem) {

        if (Check.isConnect(mActivity, false)) {
            api = Callservice.create();
            mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);

            JSONObject jsonObject = new JSONObject();
            try {

                //input parameter
                if (GlobeUtils.user != null)
                    jsonObject.put("access_token", GlobeUtils.user.access_token);

                // favourite is sent as the boolean flag itself, so the server gets the wanted end
                // state, not a toggle command.
                jsonObject.put("redeem_id", redeem.id);
                jsonObject.put("favourite", redeem.favourited);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            TypedString typedString = new TypedString(jsonObject.toString());
            assert api != null;
            api.favouriteRedeem(typedString, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {

                            mProgressHUD.dismiss();

                            MWZJsonObject json = null;
                            try {
                                json = new MWZJsonObject(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (json == null || json.getString("status") == null) {
                                //alert && return
                                try {
                                    // Unlike the other requests, these callbacks get resources
                                    // through mActivity; the text is the same timeout string.
                                    String message = mActivity.getResources().getString(R.string.text_error_timeout);
                                    NormalDialog.create(mActivity, GlobeUtils.getText(message, message), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }).show();
                                } catch (Exception e) {
                                }
                            } else {

                                if (json.getString("status").equals("ok")) {

                                } else {
                                    //alert message
                                    NormalDialog.create(mActivity, GlobeUtils.getText(json.getString("message"), json.getString("message")), new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }).show();
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                                String message = mActivity.getResources().getString(R.string.text_error_timeout);
                                NormalDialog.create(mActivity, GlobeUtils.getText(message, message), new NormalDialog.CallBackNormalDialog() {
                                    @Override
                                    public void onClick() {
                                    }
                                }).show();

                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(error.getBody().toString());
                                    NormalDialog.create(mActivity, jsonObject.getString("message"), new NormalDialog.CallBackNormalDialog() {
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
                            mProgressHUD.dismiss();

                        }
                    }

            );
        }

    }


    @Override
    public int getLayoutResID() {
        // The base class gets this screen's layout from here.
        return R.layout.activity_detail_redeem;
    }

    /**
     * Copies the current redeem into the views. It runs only from a successful getRedeem reply, so
     * it always shows server data, never the bare intent copy.
     */
    private void setPage() {

        // The header is set only when a restaurant extra was passed, and otherwise keeps its
        // layout text.
        if (restaurant != null)
            textHeader.setText(GlobeUtils.getText(restaurant.name_en, restaurant.name_th));

        if (redeem != null) {

            // Each text view gets GlobeUtils.getText applied to the matching _en and _th field
            // pair.
            txtName.setText(GlobeUtils.getText(redeem.redeem_name_en, redeem.redeem_name_th));
            txtDesc.setText(GlobeUtils.getText(redeem.detail_en, redeem.detail_th));
            txtDate.setText(GlobeUtils.getText(redeem.time_text_en, redeem.time_text_th));
            txtTermCondition.setText(GlobeUtils.getText(redeem.condition_en, redeem.condition_th));

            // The list holds at most one photo, the banner, so the counter reads "1/1", or "1/0"
            // when bannerurl is null and the pager is empty.
            photos = new ArrayList<String>();

            if (redeem.bannerurl != null)
                photos.add(redeem.bannerurl);

            // The icon is set from the server copy, so a toggle whose request failed shows the
            // server's state again after the next reload.
            if (redeem.favourited)
                imgIconFav1.setImageResource(R.drawable.icon_favorite_all);
            else
                imgIconFav1.setImageResource(R.drawable.favorite_blank);

            // A new adapter each call resets the pager to its first page after a reload; the two
            // nulls are passed as the adapter's last two arguments.
            pagerBannerDetialCampaignAdapter = new PagerBannerDetialCampaignAdapter(mActivity, photos,null,null);
            pager.setAdapter(pagerBannerDetialCampaignAdapter);
            txtNumPager.setText("1/" + photos.size());

            // Only the unavailable case changes the background; for an available offer the button
            // keeps its current background.
            if (!redeem.avaliable)
                btnRedeem.setBackgroundResource(R.drawable.border_circle_gray2);

        }

    }

}
