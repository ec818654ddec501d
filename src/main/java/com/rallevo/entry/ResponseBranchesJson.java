/*
 * Response wrapper whose data field carries one page of BranchInfo entries on top of the common
 * ResponseJson fields.
 */
package com.rallevo.entry;

import java.util.ArrayList;

/**
 * 门店列表(分页)
 */
public class ResponseBranchesJson extends ResponseJson {
	private ArrayList<BranchInfo> data;

	public ArrayList<BranchInfo> getData() {
		return data;
	}

	public void setData(ArrayList<BranchInfo> data) {
		this.data = data;
	}
}
