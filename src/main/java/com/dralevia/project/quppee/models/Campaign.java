/*
 * Holds one campaign parsed from a JSON object string, together with its redeem entries. readJson
 * reads the scalar fields with empty-string fallbacks, then turns each object in the redeems array
 * into a Redeem through Redeem.readJson.
 */
package com.dralevia.project.quppee.models;

import com.dralevia.project.quppee.service.MWZJsonObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class Campaign implements Serializable {
	public String id;
	public String campaign_name_th;
	public String campaign_name_en;
	public String condition_th;
	public String condition_en;
	public String detail_th;
	public String detail_en;
	public String media_id;
	public String valid_from_ts;
	public String valid_thru_ts;
	public String bannerurl;
	public String valid_thru;
	public String valid_from;
	public String time_text_en;
	public String time_text_th;
	public String created;

	public ArrayList<Redeem> redeems;
	

	
	
	public void readJson(String strJson) {
		try {
			MWZJsonObject js = new MWZJsonObject(strJson);
			this.id = js.getString("id", "");
			this.campaign_name_th = js.getString("campaign_name_th", "");
			this.campaign_name_en = js.getString("campaign_name_en", "");
			this.condition_th = js.getString("condition_th", "");
			this.condition_en = js.getString("condition_en", "");
			this.detail_en = js.getString("detail_en", "");
			this.detail_th = js.getString("detail_th", "");
			this.media_id = js.getString("media_id", "");
			this.valid_from_ts = js.getString("valid_from_ts", "");
			this.valid_thru_ts = js.getString("valid_thru_ts", "");
			this.bannerurl = js.getString("bannerurl", "");
			this.valid_thru = js.getString("valid_thru", "");
			this.valid_from = js.getString("valid_from", "");
			this.time_text_en = js.getString("time_text_en", "");
			this.time_text_th = js.getString("time_text_th", "");
			this.created = js.getString("created", "");
			
			
			
			try {
				redeems = new ArrayList<Redeem>();
				// There is no null check on the array: if getJSONArray yields null or throws, the
				// catch below takes it and redeems stays an empty list.
				JSONArray jsonArray = js.getJSONArray("redeems");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each entry has its own try, so an entry whose object cannot be read is
					// skipped without a log and later entries are still parsed; for example, items
					// 0 and 2 are kept if item 1 fails.
					try {
						Redeem objRedeem = new Redeem();
						objRedeem.readJson(jsonArray.getJSONObject(i).toString());
						redeems.add(objRedeem);
						
					} catch (Exception e) {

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
