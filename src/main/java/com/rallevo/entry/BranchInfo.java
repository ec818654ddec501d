/*
 * Describes a branch: name, address, phone, idle and queue status lists, int flags for booking,
 * queuing and ordering, a recent count and an average kept as text. It is Serializable, so an
 * instance can be written with Java serialization, which with non-null lists also needs
 * QueueStatus to be Serializable.
 */
package com.rallevo.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchInfo implements Serializable {
	private int id;
	private String name;
	private String address;
	private ArrayList<QueueStatus> idelInfo; // 空闲信息
	private ArrayList<QueueStatus> queueInfo; // 排队信息
	private String tel;
	private int isBook;
	private int isQueue;
	private int recentCount;
	private String average;
	private int isBill; // 是否可以点菜

	public BranchInfo(int id, String name, String address) {
		super();
		this.id = id;
		this.name = name;
		this.address = address;

	}

	/**
	 * Copies only id, name and address; tel, the status lists, the flags and the counts keep their
	 * defaults of null or zero.
	 */
	public BranchInfo(BranchInfo branch) {
		super();
		this.id = branch.getId();
		this.name = branch.getName();
		this.address = branch.getAddress();
	}

	/**
	 * Leaves every field at null or zero until the setters fill it.
	 */
	public BranchInfo() {
		super();
	}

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

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRecentCount() {
		return recentCount;
	}

	public void setRecentCount(int recentCount) {
		this.recentCount = recentCount;
	}

	public int getIsBook() {
		return isBook;
	}

	public void setIsBook(int isBook) {
		this.isBook = isBook;
	}

	public ArrayList<QueueStatus> getIdelInfo() {
		return idelInfo;
	}

	public void setIdelInfo(ArrayList<QueueStatus> idelInfo) {
		this.idelInfo = idelInfo;
	}

	public int getIsQueue() {
		return isQueue;
	}

	public void setIsQueue(int isQueue) {
		this.isQueue = isQueue;
	}

	public ArrayList<QueueStatus> getQueueInfo() {
		return queueInfo;
	}

	public void setQueueInfo(ArrayList<QueueStatus> queueInfo) {
		this.queueInfo = queueInfo;
	}

	public int getIsBill() {
		return isBill;
	}

	public void setIsBill(int isBill) {
		this.isBill = isBill;
	}

	public String getAverage() {
		return average;
	}

	public void setAverage(String average) {
		this.average = average;
	}

}
