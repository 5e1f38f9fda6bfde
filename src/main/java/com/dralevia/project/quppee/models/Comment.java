/*
 * Holds one user comment on a restaurant, with author details, time texts and a rating. readJson
 * fills it from a JSON object string, and Restaurant.readJson builds one per entry of its comments
 * array.
 */
package com.dralevia.project.quppee.models;

import com.dralevia.project.quppee.service.MWZJsonObject;

import java.io.Serializable;

public class Comment implements Serializable {
	public String comment_id;
	public String created;
	public String comment;
	public String avatar_url;
	public String facebook_id;
	public String name;
	public String time_text_th;
	public String time_text_en;

	public double rating;

	public void readJson(String strJson) {
		try {
			MWZJsonObject js = new MWZJsonObject(strJson);
			this.comment_id = js.getString("comment_id", "");
			this.created = js.getString("created", "");
			this.comment = js.getString("comment", "");
			this.avatar_url = js.getString("avatar_url", "");
			this.facebook_id = js.getString("facebook_id", "");
			this.name = js.getString("name", "");
			this.time_text_th = js.getString("time_text_th", "");
			this.time_text_en = js.getString("time_text_en", "");
			// A rating of 0 cannot be told apart from the fallback value.
			this.rating = js.getDouble("rating", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
