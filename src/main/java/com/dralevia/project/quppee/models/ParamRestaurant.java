/*
 * Wraps one restaurant id string, set by the constructor.
 */
package com.dralevia.project.quppee.models;

public class ParamRestaurant {
	public String restaurant_id;
	
	public ParamRestaurant(String restaurant_id) {
		this.restaurant_id = restaurant_id;
	}

}
