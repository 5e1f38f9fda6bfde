/*
 * Holds one menu entry: English and Thai labels, notification text, two resource ids, a selection
 * flag, a spacer flag and an event id that may match one of the constants below. AdepterMenu reads
 * the labels, notification and isSpace when drawing a row.
 */
package com.dralevia.project.quppee.menu;

import java.io.Serializable;

public class Menu implements Serializable {
	public static final int home_id = 1;
	public static final int calculation_id = 2;
	public static final int free_coupon_id = 3;
	public static final int brochure_id = 4;
	public static final int agenda_id = 5;
	public static final int map_id = 6;
	public static final int homepro_app_id = 7;
	public static final int product_list = 8;

	public String text_en = "";
	public String text_th = "";
	public String notification = "";
	public int res_normal = -1;
	public int res_active = -1;
	public boolean isSelect = false;
	public int event_id = -1;
	public boolean isSpace = false;

	public Menu(String text_en, String text_th, String notification,
			int res_normal, int res_active, boolean isSelect, boolean isSpace,
			int event_id) {
		this.text_en = text_en;
		this.text_th = text_th;
		this.notification = notification;
		this.res_normal = res_normal;
		this.res_active = res_active;
		this.isSelect = isSelect;
		this.isSpace = isSpace;
		this.event_id = event_id;
	}

}
