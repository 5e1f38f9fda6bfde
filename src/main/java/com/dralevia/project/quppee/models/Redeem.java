/*
 * Holds one redeem entry parsed from a JSON object string, optionally with a nested Restaurant.
 * readJson reads the scalars with empty-string or false fallbacks. When a restaurant object is
 * present, it builds a Restaurant through Restaurant.readJson, which can in turn build Redeem
 * objects from that restaurant's redeems array.
 */
package com.dralevia.project.quppee.models;

import com.dralevia.project.quppee.service.MWZJsonObject;

import java.io.Serializable;

public class Redeem implements Serializable {
	public String id;
	public String restaurant_id;
	public String redeem_name_th;
	public String redeem_name_en;
	public String condition_th;
	public String condition_en;
	public String detail_th;
	public String detail_en;
	public String media_id;
	public String type;
	public String valid_from_ts;
	public String valid_thru_ts;
	public String time_text_en;
	public String time_text_th;
	public String bannerurl;
	public String redeem_count;
	public String valid_thru;
	public String valid_from;
	public String status;
	public String created;

	public boolean avaliable;
	public boolean favourited;

	/**
	 * Stays null unless getJSONObject returns a non-null restaurant object.
	 */
	public Restaurant restaurant;

	public void readJson(String strJson) {
		try {
			MWZJsonObject js = new MWZJsonObject(strJson);
			this.id = js.getString("id", "");
			this.restaurant_id = js.getString("restaurant_id", "");
			this.redeem_name_th = js.getString("redeem_name_th", "");
			this.redeem_name_en = js.getString("redeem_name_en", "");
			this.condition_th = js.getString("condition_th", "");
			this.condition_en = js.getString("condition_en", "");
			this.detail_en = js.getString("detail_en", "");
			this.detail_th = js.getString("detail_th", "");
			this.media_id = js.getString("media_id", "");
			this.type = js.getString("type", "");
			this.valid_from_ts = js.getString("valid_from_ts", "");
			this.valid_thru_ts = js.getString("valid_thru_ts", "");
			this.time_text_en = js.getString("time_text_en", "");
			this.time_text_th = js.getString("time_text_th", "");
			this.bannerurl = js.getString("bannerurl", "");
			this.redeem_count = js.getString("redeem_count", "");
			this.valid_thru = js.getString("valid_thru", "");
			this.valid_from = js.getString("valid_from", "");
			this.status = js.getString("status", "");
			this.created = js.getString("created", "");
			// The key is spelled avaliable, matching the field name.
			this.avaliable = js.getBoolean("avaliable", false);
			this.favourited = js.getBoolean("favourited", false);

			try {
				// getJSONObject is called twice, once for the null test and once to read. A throw
				// from the first leaves restaurant null, and a throw from the second leaves it as
				// an unfilled Restaurant.
				if (js.getJSONObject("restaurant") != null) {
					this.restaurant = new Restaurant();
					restaurant.readJson(js.getJSONObject("restaurant")
							.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
