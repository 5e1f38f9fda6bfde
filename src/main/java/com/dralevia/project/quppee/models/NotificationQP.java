/*
 * Holds one notification parsed from a JSON object string. readJson reads the top-level keys
 * first, then parses the nested ext string for the type, the content id and a branch id stored as
 * sub_content_id.
 */
package com.dralevia.project.quppee.models;

import com.dralevia.project.quppee.service.MWZJsonObject;

import java.io.Serializable;

public class NotificationQP implements Serializable {
	public String id;
	public String content_id;
	public String sub_content_id;
	public String type;
	public String title_en;
	public String title_th;
	public String detail_en;
	public String detail_th;
	public String time_text_en;
	public String time_text_th;
	public int is_read;

	public void readJson(String strJson) {
		try {
			MWZJsonObject js = new MWZJsonObject(strJson);
			this.id = js.getString("id", "");
			this.content_id = js.getString("content_id", "");
			// English and Thai titles and details both come from the same title and message keys,
			// so each pair holds equal text.
			this.title_en = js.getString("title", "");
			this.title_th = js.getString("title", "");
			this.detail_en = js.getString("message", "");
			this.detail_th = js.getString("message", "");
			this.time_text_en = js.getString("time_text_en", "");
			this.time_text_th = js.getString("time_text_th", "");
			this.is_read = js.getInt("is_read", 0);
			
			// "ext" holds a nested JSON string whose id overrides content_id
			try {
				// If reading or parsing ext throws, type and sub_content_id stay null and
				// content_id keeps the top-level value.
				MWZJsonObject jsonObject = new MWZJsonObject(js.getString("ext"));
				this.type = jsonObject.getString("type", "");
				this.content_id = jsonObject.getString("id", "");
				this.sub_content_id = jsonObject.getString("branch_id", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
					
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
