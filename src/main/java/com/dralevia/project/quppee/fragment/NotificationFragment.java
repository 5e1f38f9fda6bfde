/*
 * Shows the signed-in user's notifications in a list, loads them from the server, and routes a
 * tapped item to a detail screen, a web page or a message dialog. The layout is bound in initView
 * and the listeners in initEvent. onInitialized raises the static isUpdate flag, and onResume
 * turns that flag into a single getNotificaiton(true) call. The response fills notificationQPs,
 * and setListView then binds that list to the adapter after a short delay. Tapping an unread item
 * marks it read on the device, calls readNotify, and recounts the unread items for MainActivity's
 * badge.
 */
package com.dralevia.project.quppee.fragment;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.activity.DetailPromotionAcitivity;
import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.activity.WebActivity;
import com.dralevia.project.quppee.adapter.AdapterItemNotification;
import com.dralevia.project.quppee.base.BaseFragment;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.models.NotificationQP;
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

public class NotificationFragment extends BaseFragment {
    private ListView listView;
    /**
     * Backing list for the adapter. It stays null until the first successful load, so the click
     * handler checks for null before indexing it.
     */
    private ArrayList<NotificationQP> notificationQPs;
    private AdapterItemNotification adapterItemNotification;

    private LinearLayout lnNotFound;
    private LinearLayout lnNotLogin;
    private TextView txtNotFound;
    private MyApi api;
    /**
     * Static, so every instance of the fragment shares one flag. onResume loads only while the
     * flag is true and clears it first, so each time it is raised gives at most one reload.
     */
    public static boolean isUpdate = false;
    private ProgressHUD mProgressHUD;
    private Button btnLogin;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_notification;
    }

    @Override
    public void initView(View pageView) {
        listView = pageView.findViewById(R.id.listView);
        lnNotFound = pageView.findViewById(R.id.lnNotFound);
        lnNotLogin = pageView.findViewById(R.id.lnNotLogin);

        txtNotFound = pageView.findViewById(R.id.txtNotFound);
        btnLogin = pageView.findViewById(R.id.btnLogin);
        // The empty-state panel reuses this label, so its text is set once here and not per load.
        txtNotFound.setText("ไม่มีข้อมูล Notification");
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes notificationQPs directly, which relies on the adapter showing
                // this same list in the same order.
                if (notificationQPs != null) {
                    NotificationQP notify = notificationQPs.get(position);
                    final String title = GlobeUtils.getText(notify.title_en, notify.title_th);
                    final String message = GlobeUtils.getText(notify.detail_en, notify.detail_th);
                    final String content_id = notify.content_id;
                    final String type = notify.type;
                    final String sub_content_id = notify.sub_content_id;

                    // The item is marked read on the device right away, without waiting for
                    // readNotify. The UI updates at once, and the server call runs separately and
                    // its reply is never checked.
                    if (notify.is_read == 0) {
                        readNotify(notify.id);
                        notify.is_read = 1;
                        if (adapterItemNotification != null) {
                            adapterItemNotification.notifyDataSetChanged();
                            try {
                                if (mActivity instanceof MainActivity) {
                                    MainActivity ma = (MainActivity) mActivity;
                                    // The badge count is recomputed over the whole list, not
                                    // decremented. For example, flags 0,0,1 become 1,0,1 after
                                    // tapping the first item, so sum is 1. The try/catch lets a
                                    // failure in setNumNoti leave the click flow running.
                                    int sum = 0;
                                    for (int i = 0; i < notificationQPs.size(); i++) {
                                        if (notificationQPs.get(i).is_read == 0) {
                                            sum++;
                                        }
                                    }
                                    ma.setNumNoti(sum);
                                }
                            } catch(Exception ex) {}
                        }
                    }
                    // Routing needs both a non-blank content_id and a non-blank type. If either is
                    // missing, or the type is not one of the three known values, the item's
                    // message is shown in a dialog. The blank checks trim, but the equals calls
                    // compare the raw type. For example, a type of " web" passes the blank check,
                    // matches nothing, and falls through to the popup.
                    if (content_id != null && content_id.trim().length() > 0) {
                        if (type != null && type.trim().length() > 0) {
                            if (type.equals("redeem_detail")) {
                                Intent page = new Intent(mActivity, DetailPromotionAcitivity.class);
                                page.putExtra("redeem_id", content_id);
                                startActivity(page);
                            } else if (type.equals("restaurant_detail")) {
                                Intent page = new Intent(mActivity, DetailRestaurantActivity.class);
                                page.putExtra("restaurant_id", content_id);
                                // Only restaurant items forward sub_content_id, as branch_id. It
                                // may be null here, because only content_id is checked.
                                page.putExtra("branch_id", sub_content_id);
                                startActivity(page);
                            } else if (type.equals("web")) {
                                Intent page = new Intent(mActivity, WebActivity.class);
                                page.putExtra("textheader", title);
                                // For web items, content_id holds the URL, and the resolved title
                                // becomes the page header.
                                page.putExtra("url", content_id);
                                startActivity(page);
                            } else {
                                showPopup(message);
                            }
                        } else {
                            showPopup(message);
                        }
                    } else {
                        showPopup(message);
                    }
                }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, RegisterActvity.class));
            }
        });
    }

    /**
     * Shows the message in a dialog whose button callback does nothing, so tapping it only closes
     * the dialog.
     */
    private void showPopup(String message) {
        NormalDialog.create(mActivity, message, new NormalDialog.CallBackNormalDialog() {
            @Override
            public void onClick() {

            }
        }).show();
    }

    @Override
    public void onInitialized() {
        // Raising the flag here makes the first onResume after initialization fetch the list.
        isUpdate = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no user is logged in, isUpdate stays set. The first resume after logging in
        // therefore still triggers the initial load.
        if (GlobeUtils.user != null && GlobeUtils.user.isLogin) {
            lnNotLogin.setVisibility(View.GONE);
            if (isUpdate) {
                isUpdate = false;
                getNotificaiton(true);
            }
        } else {
            lnNotLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * reset=true replaces the list and rebuilds the adapter, while false appends to the existing
     * list. Nothing runs when Check.isConnect returns false, and in that case no progress
     * indicator appears.
     */
    private void getNotificaiton(boolean reset) {
        if (Check.isConnect(mActivity, false)) {
            api = Callservice.create();
            // The success callback dismisses this HUD first, and the failure callback dismisses it
            // last.
            mProgressHUD = ProgressHUD.show(mActivity, "Loading...", true, null);
            JSONObject object = new JSONObject();
            try {
                // The request body is a JSON string with the token (only when a user object
                // exists) and the current latitude and longitude from GlobeUtils.
                if (GlobeUtils.user != null) {
                    object.put("access_token", GlobeUtils.user.access_token);
                }
                object.put("latitude", GlobeUtils.latitude);
                object.put("longitude", GlobeUtils.longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TypedString typeString = new TypedString(object.toString());
            assert api != null;
            api.getNotificaiton(typeString, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    mProgressHUD.dismiss();
                    MWZJsonObject jsonObject = null;
                    try {
                        jsonObject = new MWZJsonObject(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null && jsonObject.getString("status") != null) {
                        if (jsonObject.getString("status").equals("ok")) {
                            try {
                                // With reset false and an existing list, the new items are
                                // appended, so repeated loads would add duplicates.
                                if (reset || notificationQPs == null) {
                                    notificationQPs = new ArrayList<>();
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("notify");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A per-item try/catch drops any entry that fails readJson,
                                    // and the rest of the page still loads. For example, if the
                                    // second of three entries fails, two rows are shown.
                                    try {
                                        NotificationQP noti = new NotificationQP();
                                        noti.readJson(jsonArray.getJSONObject(i).toString());
                                        notificationQPs.add(noti);
                                    } catch (Exception e) {

                                    }
                                }
                                // setListView also runs when the array is empty, so the not-found
                                // panel replaces any earlier list view.
                                setListView(reset);
                                if (mActivity instanceof MainActivity) {
                                    MainActivity ma = (MainActivity) mActivity;
                                    int sum = 0;
                                    for (int i = 0; i < notificationQPs.size(); i++) {
                                        if (notificationQPs.get(i).is_read == 0) {
                                            sum++;
                                        }
                                    }
                                    ma.setNumNoti(sum);
                                }
                            } catch (Exception e) {
                                String timeout = mActivity.getResources().getString(R.string.text_error_timeout);
                                NormalDialog.create(mActivity, GlobeUtils.getText(timeout, timeout), new NormalDialog.CallBackNormalDialog() {
                                    @Override
                                    public void onClick() {

                                    }
                                }).show();
                            }
                        } else {
                            // Any status other than "ok" shows the server's msg field in a dialog.
                            String msgError = jsonObject.getString("msg");
                            NormalDialog.create(mActivity, GlobeUtils.getText(msgError, msgError), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {

                                }
                            }).show();
                        }
                    } else {
                        // This branch is reached when the body is not valid JSON or has no status.
                        // The same timeout text is shown.
                        try {
                            String timeout = mActivity.getResources().getString(R.string.text_error_timeout);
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
                    // NETWORK failures show the timeout text. Other kinds first try to read a
                    // "message" field from the error body, and fall back to
                    // RetrofitError.getMessage() if that body is missing or is not JSON.
                    if (error.getKind() == RetrofitError.Kind.NETWORK) {
                        String timeout = mActivity.getResources().getString(R.string.text_error_timeout);
                        NormalDialog.create(mActivity, GlobeUtils.getText(timeout, timeout), new NormalDialog.CallBackNormalDialog() {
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
            });
        }
    }


    /**
     * Reports an item as read. The call is fire-and-forget: its reply and its errors are only
     * logged, and the local is_read value is never changed back.
     */
    private void readNotify(String id) {
        if (Check.isConnect(mActivity, false)) {
            api = Callservice.create();
            JSONObject object = new JSONObject();
            try {
                if (GlobeUtils.user != null) {
                    object.put("access_token", GlobeUtils.user.access_token);
                }
                // The id sent here is the one from the tapped NotificationQP.
                object.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TypedString typeString = new TypedString(object.toString());
            assert api != null;
            api.readNotify(typeString, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    Log.e("readNotify", "" + s);
                    Log.e("readNotify", "" + response.getUrl());
                    MWZJsonObject jsonObject = null;
                    try {
                        jsonObject = new MWZJsonObject(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null && jsonObject.getString("status") != null) {
                        if (jsonObject.getString("status").equals("ok")) {
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("readNotify", "error " + error.getMessage());
                    Log.e("readNotify", "error " + error.getBody());
                    Log.e("readNotify", "error " + error.getUrl());
                }
            });
        }
    }

    /**
     * Both branches post to a new Handler tied to the calling thread's looper, with a 250 ms
     * delay. The views change after the current callback returns, and the list is read when the
     * Runnable runs, not when it is posted.
     */
    public void setListView(final boolean reset) {
        if (notificationQPs == null || notificationQPs.size() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lnNotFound.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // The not-logged-in panel is hidden in both branches, because this method only
                    // runs after a load started while logged in.
                    lnNotLogin.setVisibility(View.GONE);
                }
            }, 250);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lnNotFound.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    lnNotLogin.setVisibility(View.GONE);
                    // A new adapter is needed when reset replaced the list object, because the old
                    // adapter still holds the previous list. Otherwise the same list grew in
                    // place, and notifyDataSetChanged is enough.
                    if (reset || adapterItemNotification == null) {
                        adapterItemNotification = new AdapterItemNotification(mActivity, notificationQPs);
                        listView.setAdapter(adapterItemNotification);
                    } else {
                        adapterItemNotification.notifyDataSetChanged();
                    }
                }
            }, 250);
        }
    }
}
