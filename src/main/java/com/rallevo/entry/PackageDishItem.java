/*
 * One dish inside a package category, holding its dish id, name and chosen amount.
 */
package com.rallevo.entry;

/**
 * 套餐分类中的一个菜品
 */
public class PackageDishItem {
	private int dishId;
	private String name;
	private int amount;		// 份数，可选分类中由用户选定

	public PackageDishItem() {
	}

	/**
	 * Copy constructor that copies all three fields, so changing the copy's amount leaves the
	 * source item untouched.
	 */
	public PackageDishItem(PackageDishItem item) {
		this.dishId = item.getDishId();
		this.name = item.getName();
		this.amount = item.getAmount();
	}

	public int getDishId() {
		return dishId;
	}

	public void setDishId(int dishId) {
		this.dishId = dishId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
