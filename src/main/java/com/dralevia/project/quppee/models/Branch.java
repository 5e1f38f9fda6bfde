/*
 * Holds one restaurant branch parsed from a JSON object string. readJson reads the scalar fields
 * through MWZJsonObject getters that are each given a fallback of an empty string or zero, then
 * fills the English and Thai feature lists from string arrays. Restaurant.readJson creates one
 * instance per entry of its branches array, or one from a single branch object.
 */
package com.dralevia.project.quppee.models;

import com.dralevia.project.quppee.service.MWZJsonObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class Branch implements Serializable {
	public String id;
	public String restaurant_id;
	public String branch_name_th;
	public String branch_name_en;
	public String status;
	public String telephone;
	public String address_en;
	public String address_th;
	public String updated;
	public String building_type_en;
	public String building_type_th;
	public String detail_th;
	public String detail_en;
	public String close_time;
	public String open_time;
	public String travel_en;
	public String travel_th;
	public String province_en;
	public String province_th;
	public String distance_en;
	public String distance_th;
	public String time_text_en;
	public String time_text_th;
	
	public double latitude;
	public double longitude;
	
	public int tables;
	
	public ArrayList<String> features_en;
	public ArrayList<String> features_th;
	
	/**
	 * Stops at the first step that throws and keeps the fields set before it; if the MWZJsonObject
	 * cannot be built, every field keeps its prior value.
	 */
	public void readJson(String strJson) {
		try {
			MWZJsonObject js = new MWZJsonObject(strJson);
			this.id = js.getString("id", "");
			this.restaurant_id = js.getString("restaurant_id", "");
			this.branch_name_th = js.getString("branch_name_th", "");
			this.branch_name_en = js.getString("branch_name_en", "");
			this.status = js.getString("status", "");
			this.telephone = js.getString("telephone", "");
			this.address_en = js.getString("address_en", "");
			this.address_th = js.getString("address_th", "");
			this.updated = js.getString("updated", "");
			this.building_type_en = js.getString("building_type_en", "");
			this.building_type_th = js.getString("building_type_th", "");
			this.detail_th = js.getString("detail_th", "");
			this.detail_en = js.getString("detail_en", "");
			this.close_time = js.getString("close_time", "");
			this.open_time = js.getString("open_time", "");
			// The open-time text fields are filled from the keys open_time_en and open_time_th,
			// not time_text_en and time_text_th.
			this.time_text_en = js.getString("open_time_en", "");
			this.time_text_th = js.getString("open_time_th", "");
			this.travel_en = js.getString("travel_en", "");
			this.travel_th = js.getString("travel_th", "");
			this.province_en = js.getString("province_en", "");
			this.province_th = js.getString("province_th", "");
			this.distance_en = js.getString("distance_en", "");
			this.distance_th = js.getString("distance_th", "");
			this.latitude = js.getDouble("latitude", 0); 
			this.longitude = js.getDouble("longitude", 0); 
			this.tables = js.getInt("tables", 0); 
			
			
			// Each feature list is created before its array is read and is parsed in its own try,
			// so a failure leaves that list empty or partly filled while the other list is still
			// read.
			try {
				features_en = new ArrayList<String>();
				JSONArray jsonArray = js.getJSONArray("features_en");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						features_en.add(jsonArray.getString(i));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				features_th = new ArrayList<String>();
				JSONArray jsonArray = js.getJSONArray("features_th");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						features_th.add(jsonArray.getString(i));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
