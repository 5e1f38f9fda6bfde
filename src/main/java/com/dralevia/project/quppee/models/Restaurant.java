/*
 * Holds one restaurant parsed from a JSON object string, together with its redeems, comments,
 * photo strings, branches and review. readJson first reads the scalar fields, then parses each
 * nested array in its own try block so that one bad section does not stop the others. It falls
 * back to a single branch object when no branches were read, and finally reads the reviews object.
 * Redeem.readJson also builds instances of this class for a nested restaurant object.
 */
package com.dralevia.project.quppee.models;

import com.dralevia.project.quppee.service.MWZJsonObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class Restaurant implements Serializable {

	public String id;
	public String name_th;
	public String name_en;
	public String restaurant_type_en;
	public String restaurant_type_th;
	public int count_fav;
	public String price_range;
	public String status;
	public String branch_id;
	public String bannerurl;
	public String updated;
	public String detail_th;
	public String detail_en;
	public String facebook;
	public String website;
	public double rating;
	/**
	 * Filled from the rating_avg key, while rating comes from the rating key.
	 */
	public double ratin_feedback;
	public boolean favourited;
	public Review reviews;

	public ArrayList<Redeem> redeems;
	public ArrayList<Comment> comments;
	public ArrayList<String> photos;
	public ArrayList<Branch> branches;

	public void readJson(String strJson) {
		try {
			MWZJsonObject js = new MWZJsonObject(strJson);
			this.id = js.getString("id", "");
			this.name_th = js.getString("name_th", "");
			this.name_en = js.getString("name_en", "");
			this.restaurant_type_en = js.getString("restaurant_type_en", "");
			this.restaurant_type_th = js.getString("restaurant_type_th", "");
			this.price_range = js.getString("price_range", "");
			this.status = js.getString("status", "");
			this.branch_id = js.getString("branch_id", "");
			this.bannerurl = js.getString("bannerurl", "");
			this.updated = js.getString("updated", "");
			this.detail_th = js.getString("detail_th", "");
			this.detail_en = js.getString("detail_en", "");
			this.facebook = js.getString("facebook", "");
			this.website = js.getString("website", "");

			this.rating = js.getDouble("rating", 0);
			this.ratin_feedback = js.getDouble("rating_avg", 0);

			// count_fav is read from the key favourite_count.
			this.count_fav = js.getInt("favourite_count", 0);
			this.favourited = js.getBoolean("favourited", false);

			try {
				redeems = new ArrayList<Redeem>();
				// Each list is created empty before its array is read, so after this step it is
				// not null. A throw part way through, for example at item 2 of 4, keeps items 0
				// and 1 and skips the rest.
				if (js.getJSONArray("redeems") != null) {
					JSONArray jsonArray = js.getJSONArray("redeems");

					for (int i = 0; i < jsonArray.length(); i++) {

						Redeem objRedeem = new Redeem();
						objRedeem.readJson(jsonArray.getJSONObject(i)
								.toString());
						this.redeems.add(objRedeem);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				comments = new ArrayList<Comment>();
				if (js.getJSONArray("comments") != null) {
					JSONArray jsonArray = js.getJSONArray("comments");
					for (int i = 0; i < jsonArray.length(); i++) {

						Comment objComment = new Comment();
						objComment.readJson(jsonArray.getJSONObject(i)
								.toString());
						this.comments.add(objComment);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				photos = new ArrayList<String>();
				if (js.getJSONArray("photos") != null) {
					JSONArray jsonArray = js.getJSONArray("photos");
					for (int i = 0; i < jsonArray.length(); i++) {
						photos.add(jsonArray.getString(i));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				branches = new ArrayList<Branch>();
				if (js.getJSONArray("branches") != null) {
					JSONArray jsonArray = js.getJSONArray("branches");
					for (int i = 0; i < jsonArray.length(); i++) {
						Branch objBranch = new Branch();
						objBranch.readJson(jsonArray.getJSONObject(i)
								.toString());
						this.branches.add(objBranch);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Without a "branches" array, fall back to a single "branch" object
			if (branches == null || branches.size() == 0) {
				branches = new ArrayList<Branch>();
				try {

					// If getJSONObject throws here, branches stays the new empty list.
					if (js.getJSONObject("branch") != null) {
						Branch objBranch = new Branch();
						objBranch.readJson(js.getJSONObject("branch")
								.toString());
						this.branches.add(objBranch);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {

				// reviews stays null when getJSONObject returns null or throws before the Review
				// is created.
				if (js.getJSONObject("reviews") != null) {
					reviews = new Review();
					reviews.readJson(js.getJSONObject("reviews").toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
