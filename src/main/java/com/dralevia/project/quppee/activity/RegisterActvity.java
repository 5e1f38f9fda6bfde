/*
 * Runs the sign-in screen: a saved logged-in user skips straight to MainActivity, and otherwise
 * the user can log in with Facebook, use a mock login, or skip. Both login buttons go through
 * onFblogin, which starts the Facebook login, reads the profile with a Graph "me" request, and
 * passes id, names and email to loginFB (server login) or loginFBMock (local only). Each path
 * stores the result in the shared GlobeUtils.user and via User.save, sets GlobeUtils.isUpdate, and
 * opens MainActivity with noti_id unless it is already open. Login results reach the Facebook
 * callback only because onActivityResult forwards them to callbackManager.
 */
package com.dralevia.project.quppee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dralevia.project.quppee.GcmRegistrationAsyncTask;
import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.base.BaseKobActivity;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.models.User;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MWZJsonObject;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.dralevia.project.quppee.utils.MyDevice;
import com.dralevia.project.quppee.utils.ProgressHUD;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class RegisterActvity extends BaseKobActivity {


    private Button btnLogin,btnLoginMock;
    /**
     * Created lazily on the first login tap and reused afterwards; stays null until then, which
     * onActivityResult checks.
     */
    private CallbackManager callbackManager;
    /**
     * Replaced by a fresh Callservice client on each server login attempt.
     */
    private MyApi api;
    private ProgressHUD mProgressHUD;

    private TextView txtSkip;

    /**
     * The "id" extra this screen was started with, or -1 when there is none; passed on unchanged
     * as "noti_id" to every MainActivity launch from this screen.
     */
    private int noti_id=-1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook SDK is initialized before super.onCreate, so it is set up before any
        // base-class setup runs.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);

        // Reset on each creation so an intent without the extra always yields -1.
        noti_id=-1;

        if(getIntent().getExtras()!=null){
            noti_id=getIntent().getExtras().getInt("id",-1);

        }

        // Cleared first so a user is only kept in memory when a saved, logged-in one is found
        // below.
        GlobeUtils.user=null;
        // Auto-forwarding only happens when MainActivity is not already open; otherwise this
        // screen stays visible for a new login.
        if(MainActivity.isOpen==false) {
            User user = User.getUser(mActivity);
            if (user != null) {
                if(user.isLogin==true) {
                    GlobeUtils.user = user;
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    intent.putExtra("noti_id", noti_id);
                    startActivity(intent);
                    finish();
                }
            }
        }

        // Runs on every creation, including when finish() was just called above for an
        // auto-forwarded user.
        new GcmRegistrationAsyncTask(mActivity).execute();

    }

    @Override
    public void initView() {
        btnLogin=(Button)findViewById(R.id.btnLogin);
        btnLoginMock=(Button)findViewById(R.id.btnLoginMock);
        txtSkip=(TextView)findViewById(R.id.txtSkip);
    }

    @Override
    public void initEvent() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFblogin(false);
            }
        });
        btnLoginMock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mock button runs the same Facebook login but stores the profile locally
                // instead of calling the server.
                onFblogin(true);
            }
        });
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When MainActivity is already open, skipping just closes this screen and returns
                // to it; no user is set in either case.
                if(MainActivity.isOpen==false) {
                    Intent i=new Intent(mActivity,MainActivity.class);
                    i.putExtra("noti_id",noti_id);
                    startActivity(i);
                }
                finish();
            }
        });
    }

    /**
     * Fills GlobeUtils.user from the Facebook profile alone, with empty server fields such as
     * access_token, saves it, and navigates like a real login. Any exception ends the method with
     * no dialog and no navigation.
     */
    private void loginFBMock( String str_id,final String firstName, final String lastName,final String str_email){
        try {
            GlobeUtils.user=new User();
            GlobeUtils.user.firstName=firstName;
            GlobeUtils.user.lastName=lastName;
            GlobeUtils.user.email=str_email;
            GlobeUtils.user.facebook_id=str_id;

            GlobeUtils.user.api_version="";
            GlobeUtils.user.min_api_version="";
            GlobeUtils.user.access_token="";
            GlobeUtils.user.avatar_url="";

            User.save(mActivity,GlobeUtils.user);

            GlobeUtils.isUpdate=true;

            if(MainActivity.isOpen==false) {
                Intent i=new Intent(mActivity,MainActivity.class);
                i.putExtra("noti_id",noti_id);
                startActivity(i);
            }
            finish();
        }catch (Exception ex){

        }

    }


    @Override
    public int getLayoutResID() {
        return R.layout.activity_register;
    }


    /**
     *  FB LOGIN
     */
    private void onFblogin(final boolean isMock){
        // Logging out first makes each tap start a new Facebook login instead of reusing the
        // current session.
        LoginManager.getInstance().logOut();

        if(callbackManager==null){
            callbackManager= CallbackManager.Factory.create();
        }
        // The login result arrives later through onActivityResult, which hands it to
        // callbackManager and so to the callback registered below.
        LoginManager.getInstance().logInWithReadPermissions(RegisterActvity.this, Arrays.asList("email","public_profile"));

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                System.out.println("Success");
                // The profile is read in a second asynchronous step; its completion callback
                // decides which login path runs.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject json, GraphResponse response) {


                        if (response.getError() != null) {
                            NormalDialog dialog = NormalDialog.create(mActivity, response.getError().getErrorMessage(), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {

                                }
                            });
                            dialog.show();
                        } else {
                            try {
                                String jsonresult = String.valueOf(json);
                                System.out.println("JSON Result" + jsonresult);

                                String str_email = "";
                                String str_id = "";
                                String str_firstname = "";
                                String str_lastname = "";

                                // Each field is read separately, so a missing key throws only for
                                // that field and leaves its default of "". For example, a profile
                                // without "email" keeps str_email as "" and ends in the dialog
                                // below.
                                try {
                                    str_email = json.getString("email");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    str_id = json.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    str_firstname = json.getString("first_name");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    str_lastname = json.getString("last_name");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Id and email are required, after trimming; first and last names
                                // may stay empty.
                                if (str_id != null && str_id.trim().length() > 0 && str_email != null && str_email.trim().length() > 0) {
                                    if(isMock==false) {
                                        loginFB(str_id, str_firstname, str_lastname, str_email);
                                    }else{
                                        loginFBMock(str_id, str_firstname, str_lastname, str_email);
                                    }
                                } else {
                                    NormalDialog dialog = NormalDialog.create(mActivity, "ข้อมูลไม่ครบ", new NormalDialog.CallBackNormalDialog() {
                                        @Override
                                        public void onClick() {

                                        }
                                    });
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Only id, first_name, last_name and email are read from the response; the other
                // requested fields are ignored here.
                parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // After an authorization error any remaining access token is dropped, so the next
                // attempt starts logged out.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                NormalDialog dialog = NormalDialog.create(mActivity, error.getMessage(), new NormalDialog.CallBackNormalDialog() {
                    @Override
                    public void onClick() {

                    }
                });
                dialog.show();
            }
        });

    }



    /**
     * Runs only when Check.isConnect returns true; otherwise nothing happens and no message is
     * shown. Posts the Facebook profile plus device data to api.login, and on status "ok" builds,
     * saves and activates the user, then opens MainActivity.
     */
    private void loginFB( final String str_id,final String str_firstname, final String str_lastname,final String str_email){
        if(Check.isConnect(mActivity,false)==true) {
            api = Callservice.create();
            mProgressHUD = ProgressHUD.show(mActivity,
                    "Loading...", true, null);
            JSONObject data=new JSONObject();
            try {
                data.put("facebook_id",str_id);
                data.put("email",str_email);
                // The display name is first and last joined by a space, e.g. "Ann" and "Lee" give
                // "Ann Lee"; with both empty it is a single space.
                data.put("name",str_firstname+" "+str_lastname);
                data.put("devicetype","android");
                data.put("deviceref",MyDevice.getIMEI(mActivity));
            }catch (JSONException e){
                e.printStackTrace();
            }




            // The JSON is sent as a raw string body.
            TypedString type = new TypedString(data.toString());


            assert api != null;
            api.login(type, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    mProgressHUD.dismiss();

                    MWZJsonObject jsonObj = null;
                    try {
                        // A response that is not valid JSON leaves jsonObj null, which falls
                        // through to the timeout message below.
                        jsonObj = new MWZJsonObject(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsonObj != null && jsonObj.getString("status")!=null) {
                        if (jsonObj.getString("status").equals("ok")) {
                            try {
                                // Server values come from the nested "user" object, except
                                // access_token, which is read from the top level of the response.
                                MWZJsonObject jobj = new MWZJsonObject(jsonObj.getJSONObject("user"));


                                GlobeUtils.user = new User();
                                GlobeUtils.user.firstName = str_firstname;
                                GlobeUtils.user.lastName = str_lastname;
                                GlobeUtils.user.email = str_email;
                                GlobeUtils.user.facebook_id = str_id;

                                GlobeUtils.user.display_name=jobj.getString("display_name");
                                GlobeUtils.user.api_version = jobj.getString("api_version");
                                GlobeUtils.user.min_api_version = jobj.getString("min_api_version");
                                GlobeUtils.user.access_token = jsonObj.getString("access_token");
                                // These fields fall back to "" or 0 when the server omits them.
                                GlobeUtils.user.avatar_url = jobj.getString("avatar_url", "");
                                GlobeUtils.user.points = jobj.getInt("points", 0);
                                GlobeUtils.user.restaurant_fav_count = jobj.getInt("restaurant_fav_count", 0);
                                GlobeUtils.user.redeem_fav_count = jobj.getInt("redeem_fav_count", 0);

                                User.save(mActivity, GlobeUtils.user);

                                GlobeUtils.isUpdate = true;

                                // Registration runs again now that a logged-in user with an access
                                // token is set.
                                new GcmRegistrationAsyncTask(mActivity).execute();

                                if (MainActivity.isOpen == false) {
                                    Intent i = new Intent(mActivity, MainActivity.class);
                                    i.putExtra("noti_id", noti_id);
                                    startActivity(i);
                                }
                                finish();


                            } catch (Exception ex) {

                            }


                        } else {
                            // Any status other than "ok" shows the server's "message", passed
                            // through GlobeUtils.getText with itself as the fallback.
                            NormalDialog dialog = NormalDialog.create(mActivity, GlobeUtils.getText(jsonObj.getString("message"), jsonObj.getString("message")), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {

                                }
                            });
                            dialog.show();

                        }
                    } else {
                        try {
                            // Also reached when the response has no "status" field.
                            String err = getResources().getString(R.string.text_error_timeout);
                            NormalDialog dialog = NormalDialog.create(mActivity, GlobeUtils.getText(err, err), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {

                                }
                            });
                            dialog.show();
                        } catch (Exception e) {

                        }
                    }


                }

                @Override
                public void failure(RetrofitError error) {
                    // Network failures show the timeout text; other failures try the "message"
                    // field of a JSON error body, and fall back to the Retrofit error message if
                    // that body cannot be read or parsed.
                    if (error.getKind() == RetrofitError.Kind.NETWORK) {
                        String err = getResources().getString(R.string.text_error_timeout);
                        NormalDialog dialog = NormalDialog.create(mActivity, GlobeUtils.getText(err, err), new NormalDialog.CallBackNormalDialog() {
                            @Override
                            public void onClick() {

                            }
                        });
                        dialog.show();
                    } else {
                        try {
                            JSONObject js = new JSONObject(error.getBody().toString().trim());
                            NormalDialog dialog = NormalDialog.create(mActivity, js.getString("message"), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {

                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                            NormalDialog dialog = NormalDialog.create(mActivity, error.getMessage(), new NormalDialog.CallBackNormalDialog() {
                                @Override
                                public void onClick() {
                                }
                            });
                            dialog.show();
                        }


                    }

                    // The progress indicator is dismissed only after the error dialog has been
                    // shown.
                    mProgressHUD.dismiss();
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only forwards results once a Facebook login has been started from this screen.
        if(callbackManager!=null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

}
