/*
 * Response wrapper that carries one page of Dish objects in data, besides the ResponseJson fields.
 */
package com.rallevo.entry;

import java.util.ArrayList;

/**
 * 菜品列表(分页)
 */
public class ResponseCategoryDishesJson extends ResponseJson {
	private ArrayList<Dish> data;

	public ArrayList<Dish> getData() {
		return data;
	}

	public void setData(ArrayList<Dish> data) {
		this.data = data;
	}
}
