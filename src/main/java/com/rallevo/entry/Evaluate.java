/*
 * Holds one evaluation question with its id, title and chosen answer, and builds form fields for
 * rating a single ordered dish or a whole bill.
 */
package com.rallevo.entry;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Evaluate {
	private int id;
	private String title;
	private int answer;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	/**
	 * Ids and the rating go out as decimal strings; the bill id uses the key mbillId and the dish
	 * id mbillDishId.
	 */
	public static ArrayList<NameValuePair> getDishEvaluateNameValuePairs(
			int memberId, int billId, int billDishId, int evaluate) {
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("memberId", memberId + ""));
		valuePairs.add(new BasicNameValuePair("mbillId", billId + ""));
		valuePairs.add(new BasicNameValuePair("mbillDishId", billDishId + ""));
		valuePairs.add(new BasicNameValuePair("evaluate", evaluate + ""));
		return valuePairs;
	}

	public static ArrayList<NameValuePair> getBillEvaluateNameValuePairs(
			int memberId, int billId, String title, String content) {
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("memberId", memberId + ""));
		valuePairs.add(new BasicNameValuePair("mbillId", billId + ""));
		// For a bill evaluation the title is sent under the evaluate key, where the dish form
		// sends its numeric rating.
		valuePairs.add(new BasicNameValuePair("evaluate", title));
		valuePairs.add(new BasicNameValuePair("content", content));
		return valuePairs;
	}
}
