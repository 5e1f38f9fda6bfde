/*
 * Holds one review with author details, title texts, a link and a rating. Restaurant.readJson
 * creates it from the reviews object, and readJson fills it from a JSON object string.
 */
package com.dralevia.project.quppee.models;

import com.dralevia.project.quppee.service.MWZJsonObject;

import java.io.Serializable;

public class Review implements Serializable {

	public String facebook_id;
	public String title_th;
	public String title_en;
	public String name;
	public String avatar_url;
	public String url;
	public double rating;

	/**
	 * A throw while building the MWZJsonObject leaves every field unchanged.
	 */
	public void readJson(String strJson) {
		try {
			MWZJsonObject js = new MWZJsonObject(strJson);
			this.title_th = js.getString("title_th", "");
			this.title_en = js.getString("title_en", "");
			this.facebook_id = js.getString("facebook_id", "");
			this.name = js.getString("name", "");
			this.url = js.getString("url", "");
			this.avatar_url = js.getString("avatar_url", "");
			this.rating = js.getDouble("rating", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
