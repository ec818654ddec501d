/*
 * Response wrapper that carries one page of reservations in data, besides the ResponseJson fields.
 */
package com.rallevo.entry;

import java.util.ArrayList;

/**
 * 我的预订列表(分页)
 */
public class ResponseMyBookListJson extends ResponseJson {
	private ArrayList<ResponseMyBookJson> data;

	public ArrayList<ResponseMyBookJson> getData() {
		return data;
	}

	public void setData(ArrayList<ResponseMyBookJson> data) {
		this.data = data;
	}
}
