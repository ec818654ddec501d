/*
 * One dining table, holding its id, name, category id and seat count.
 */
package com.rallevo.entry;

public class Table {
	private int id;
	private String name;
	/**
	 * Numeric category id, kept as an int rather than as a TableCategory reference.
	 */
	private int categoryId;
	private int seats;		// 可容纳人数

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

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getSeats() {
		return seats;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}
}
