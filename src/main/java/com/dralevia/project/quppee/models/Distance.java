/*
 * Serializable value with English and Thai names and a string id, all set once by the constructor.
 */
package com.dralevia.project.quppee.models;

import java.io.Serializable;

public class Distance implements Serializable{
	public String name_en;
	public String name_th;
	public String id;
	
	public Distance(String name_en, String name_th, String id) {
		this.name_en = name_en;
		this.name_th = name_th;
		this.id = id;
	}

}
