/*
 * Holds a user's profile, API version strings, access token and counts, and stores one User object
 * in the file user.dat through FileIO. save writes it and getUser reads it back.
 */
package com.dralevia.project.quppee.models;

import android.content.Context;

import com.dralevia.project.quppee.utils.FileIO;

import java.io.Serializable;

public class User implements Serializable {
	public String facebook_id;
	public String email;
	public String firstName;
	public String lastName;
	public String avatar_url;
	public String display_name;

	public String api_version;
	public String min_api_version;
	public String access_token;
	public boolean isLogin = true;

	public int points;
	public int redeem_fav_count;
	public int restaurant_fav_count;

	private static String filename = "user.dat";

	public static void save(Context context, User user) {
		try {
			FileIO.writeObject(context, user, filename);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when FileIO.readObject throws or the object read is not a User, since both
	 * errors are caught silently.
	 */
	public static User getUser(Context context) {
		User user = null;
		try {
			user = (User) FileIO.readObject(context, filename);
		} catch (Exception e) {
		}
		return user;
	}
}
