/*
 * Dish category holding its dishes, the number ordered from it and whether it is the selected
 * category. resetDishCategory clears the category count and then each dish's count and memo.
 */
package com.rallevo.entry;

import java.util.ArrayList;

public class DishCategory {
	private int id;
	private String name;
	private int count;				// 本分类已点数量
	private boolean sel;			// 是否为选中分类
	private ArrayList<Dish> dishs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSel() {
		return sel;
	}

	public void setSel(boolean sel) {
		this.sel = sel;
	}

	public ArrayList<Dish> getDishs() {
		return dishs;
	}

	public void setDishs(ArrayList<Dish> dishs) {
		this.dishs = dishs;
	}

	/**
	 * 清空本分类的已点数量
	 */
	public void resetDishCategory() {
		this.count = 0;
		// dishs may be null when the category's dishes were never set, and then only the category
		// count is cleared.
		if (dishs != null) {
			for (Dish dish : dishs) {
				dish.resetDishOrder();
			}
		}
	}
}
