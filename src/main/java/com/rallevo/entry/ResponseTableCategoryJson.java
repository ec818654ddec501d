/*
 * Response holding two lists, the table categories and the free tables. Each Table has a
 * categoryId field that can be matched against the id of a TableCategory.
 */
package com.rallevo.entry;

import java.util.ArrayList;

/**
 * 空闲桌位及桌位分类
 */
public class ResponseTableCategoryJson extends ResponseJson {
	private ArrayList<TableCategory> category;
	private ArrayList<Table> table;

	public ArrayList<TableCategory> getCategory() {
		return category;
	}

	public void setCategory(ArrayList<TableCategory> category) {
		this.category = category;
	}

	public ArrayList<Table> getTable() {
		return table;
	}

	public void setTable(ArrayList<Table> table) {
		this.table = table;
	}
}
