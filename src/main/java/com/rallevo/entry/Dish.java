/*
 * Menu dish as received from the server and also as ordering state: count and memo record what the
 * user ordered, and resetDishOrder clears only those two, leaving the catalogue fields intact. The
 * new, recommended and package flags are public fields with read accessors, only isPackage has a
 * setter, and packageObj lists the package's categories.
 */
package com.rallevo.entry;

import java.util.ArrayList;

public class Dish {
	private int id;
	private String name;
	private float price;
	private String image;
	private String unit;
	private int categoryId;
	private String code;		// 菜品编码，搜索用
	private String pinyin;		// 拼音，搜索用
	private String memo;		// 点菜备注
	private int count;			// 已点数量

	/**
	 * Public fields; isNew and isRecommended have no setter, so they are written directly.
	 */
	public boolean isNew;			/* 新菜 */
	public boolean isRecommended;	/* 推荐菜 */
	public boolean isPackage;		/* 套餐 */
	private ArrayList<PackageDishCategory> packageObj;	// 套餐内容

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

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isRecommended() {
		return isRecommended;
	}

	public boolean isPackage() {
		return isPackage;
	}

	public void setPackage(boolean isPackage) {
		this.isPackage = isPackage;
	}

	public ArrayList<PackageDishCategory> getPackageObj() {
		return packageObj;
	}

	public void setPackageObj(ArrayList<PackageDishCategory> packageObj) {
		this.packageObj = packageObj;
	}

	/**
	 * 清空已点数量和备注
	 */
	public void resetDishOrder() {
		// Only the order state is cleared: count 0 and a null memo are the same values a freshly
		// created Dish starts with.
		this.count = 0;
		this.memo = null;
	}
}
