/*
 * Pair of group id and name, set once in the constructor and exposed only through getters.
 */
package com.rallevo.entry;

/**
 * 餐饮集团信息，取自资源 group_id 和 group_name
 */
public class GroupInfo {
	private int id;
	private String name;

	public GroupInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
