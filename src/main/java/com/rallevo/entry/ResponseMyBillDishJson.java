/*
 * One dish line in an order's detail, with count, unit, price, note and the user's rating for that
 * line. id identifies the order line rather than the dish.
 */
package com.rallevo.entry;

/**
 * 订单详情中的一个菜品
 */
public class ResponseMyBillDishJson {
	private int id;				// 订单菜品id，评价时提交
	private String dishName;
	private int count;
	private String unit;
	private float price;
	private String memo;
	private int evaluate;		// 1 赞，2 踩，其它未评价

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDishName() {
		return dishName;
	}

	public void setDishName(String dishName) {
		this.dishName = dishName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}
}
