/*
 * Detail of one order: total portion count, total price, whether it has been rated, and the dish
 * lines in data.
 */
package com.rallevo.entry;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class ResponseMyBillDetailJson extends ResponseJson {
	private int total;			// 总份数
	private float price;		// 总额
	private int evaluate;		// 0 表示尚未评价
	/**
	 * Each entry is one dish line with its own rating state and the id submitted when rating it.
	 */
	private ArrayList<ResponseMyBillDishJson> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}

	public ArrayList<ResponseMyBillDishJson> getData() {
		return data;
	}

	public void setData(ArrayList<ResponseMyBillDishJson> data) {
		this.data = data;
	}
}
