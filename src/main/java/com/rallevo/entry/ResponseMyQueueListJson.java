/*
 * Response wrapper whose data holds one page of Queue entries, besides the ResponseJson fields.
 */
package com.rallevo.entry;

import java.util.ArrayList;

/**
 * 我的排队列表(分页)
 */
public class ResponseMyQueueListJson extends ResponseJson {
	private ArrayList<Queue> data;

	public ArrayList<Queue> getData() {
		return data;
	}

	public void setData(ArrayList<Queue> data) {
		this.data = data;
	}
}
