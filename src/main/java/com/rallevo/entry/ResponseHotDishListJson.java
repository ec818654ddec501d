/*
 * One named group of recommended dishes. Unlike the page responses it does not extend
 * ResponseJson, so it has no result code or message of its own.
 */
package com.rallevo.entry;

import java.util.ArrayList;

/**
 * 一类推荐菜(如热销、新菜)
 */
public class ResponseHotDishListJson {
	private String name;
	private ArrayList<Dish> dishes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Dish> getDishes() {
		return dishes;
	}

	public void setDishes(ArrayList<Dish> dishes) {
		this.dishes = dishes;
	}
}
