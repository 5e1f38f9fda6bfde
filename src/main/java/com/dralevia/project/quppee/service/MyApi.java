/*
 * Callservice.create hands this interface to Retrofit, which builds the implementation. Each path
 * is appended to the endpoint, so with an endpoint ending in /api, login posts to /api/login.
 * Every method returns void and takes a Callback, which makes the calls asynchronous: the method
 * returns at once, and the reply or failure reaches the callback later. The callback type is
 * String because Callservice's converter turns every reply body into one.
 */
package com.dralevia.project.quppee.service;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.mime.TypedString;

/**
 * The backend's methods. Each one posts a JSON body to "/<method name>" and hands the reply body
 * over as a String.
 */
public interface MyApi {

    @POST("/login")
    void login(@Body TypedString body, Callback<String> cb);

    @POST("/pushSet")
    void pushSet(@Body TypedString body, Callback<String> cb);

    @POST("/getHome")
    void getHome(@Body TypedString body, Callback<String> cb);

    @POST("/getNotificaiton")
    void getNotificaiton(@Body TypedString body, Callback<String> cb);

    @POST("/readNotify")
    void readNotify(@Body TypedString body, Callback<String> cb);

    @POST("/search")
    void search(@Body TypedString body, Callback<String> cb);

    @POST("/getFavouriteRestaurant")
    void getFavouriteRestaurant(@Body TypedString body, Callback<String> cb);

    @POST("/getFavouriteRedeem")
    void getFavouriteRedeem(@Body TypedString body, Callback<String> cb);

    @POST("/getRestaurant")
    void getRestaurant(@Body TypedString body, Callback<String> cb);

    @POST("/favouriteBranch")
    void favouriteBranch(@Body TypedString body, Callback<String> cb);

    @POST("/commentRestaurant")
    void commentRestaurant(@Body TypedString body, Callback<String> cb);

    @POST("/deleteFeedback")
    void deleteFeedback(@Body TypedString body, Callback<String> cb);

    @POST("/getRedeem")
    void getRedeem(@Body TypedString body, Callback<String> cb);

    @POST("/useRedeem")
    void useRedeem(@Body TypedString body, Callback<String> cb);

    @POST("/confirmRedeem")
    void confirmRedeem(@Body TypedString body, Callback<String> cb);

    @POST("/favouriteRedeem")
    void favouriteRedeem(@Body TypedString body, Callback<String> cb);

    @POST("/getCampaign")
    void getCampaign(@Body TypedString body, Callback<String> cb);

    @POST("/profile")
    void profile(@Body TypedString body, Callback<String> cb);

    @POST("/setProfile")
    void setProfile(@Body TypedString body, Callback<String> cb);
}
