/*
 * Name and count for one table type. It implements Serializable, so both fields are written when
 * an instance is serialized.
 */
package com.rallevo.entry;

import java.io.Serializable;

/**
 * 一类桌位的排队(或空闲)数
 */
public class QueueStatus implements Serializable {
	private String name;
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
