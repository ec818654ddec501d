/*
 * Response wrapper that carries one page of order-list rows in data, on top of the ResponseJson
 * fields.
 */
package com.rallevo.entry;

import java.util.ArrayList;

/**
 * 我的订单列表(分页)
 */
public class ResponseMyBillListJson extends ResponseJson {
	private ArrayList<ResponseMyBillListItemJson> data;

	public ArrayList<ResponseMyBillListItemJson> getData() {
		return data;
	}

	public void setData(ArrayList<ResponseMyBillListItemJson> data) {
		this.data = data;
	}
}
