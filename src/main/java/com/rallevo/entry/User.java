/*
 * Holds a member's profile and builds the form name-value pairs for four requests: login,
 * automatic login, profile update and sending the phone for a validation code. The static builders
 * take every value as an argument, while the update builder reads id, name, gender and birthday
 * from the instance. Int values become decimal strings by concatenation with an empty string.
 */
package com.rallevo.entry;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class User {
	private int id;
	private String phone;
	private String name;
	private int gender;
	private String birthday;
	/**
	 * No builder in this class reads this field; the login builders take the code as an argument
	 * instead.
	 */
	private String validationCode;
	private int points;
	
	/**
	 * Form keys; each builder pairs its values with a subset of these, so changing a string
	 * changes the name the request sends.
	 */
	private static final String POST_KEY_GROUP_ID = "groupId";
	private static final String POST_KEY_ID = "id";
	private static final String POST_KEY_PHONE = "phone";
	private static final String POST_KEY_NAME = "name";
	private static final String POST_KEY_GENDER = "gender";
	private static final String POST_KEY_BIRTHDAY = "birthday";
	private static final String POST_KEY_VALIDATION = "validation";
	private static final String POST_KEY_LOGIN_INFO = "loginInfo";
	private static final String POST_KEY_CODE = "code"; //自动登录时，使用的是这个key
	
	public User(){
	}
	
	/**
	 * Sets every field at once, including points, which none of the pair builders sends.
	 */
	public User(int _id, String _phone, String _name, int _gender, String _birthday, String _validationCode, int _points){
		this.id = _id;
		this.phone = _phone;
		this.name = _name;
		this.gender = _gender;
		this.birthday = _birthday;
		this.validationCode = _validationCode;
		this.points = _points;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the gender
	 */
	public int getGender() {
		return gender;
	}
	/**
	 * @param gender the gender to set
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}
	/**
	 * @return the birthday
	 */
	public String getBirthday() {
		return birthday;
	}
	/**
	 * @param birthday the birthday to set
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	/**
	 * @return the validationCode
	 */
	public String getValidationCode() {
		return validationCode;
	}
	/**
	 * @param validationCode the validationCode to set
	 */
	public void setValidationCode(String validationCode) {
		this.validationCode = validationCode;
	}
	/**
	 * @return the points
	 */
	public int getPoints() {
		return points;
	}
	/**
	 * @param points the points to set
	 */
	public void setPoints(int points) {
		this.points = points;
	}
	
	/**
	 * Pairs are added in the order phone, code, loginInfo, groupId, with the code under the key
	 * validation.
	 */
	public static ArrayList<NameValuePair> getLoginPostInfo(String phone, String validationCode, int groupId, String loginInfo){
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair(POST_KEY_PHONE, phone));
		valuePairs.add(new BasicNameValuePair(POST_KEY_VALIDATION, validationCode));
		valuePairs.add(new BasicNameValuePair(POST_KEY_LOGIN_INFO, loginInfo));
		valuePairs.add(new BasicNameValuePair(POST_KEY_GROUP_ID, "" + groupId));
		return valuePairs;
	}
	
	/**
	 * Same pairs and order as the manual login, except the code goes under the key code instead of
	 * validation.
	 */
	public static ArrayList<NameValuePair> getAutoLoginPostInfo(String phone, String validationCode, int groupId, String loginInfo){
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair(POST_KEY_PHONE, phone));
		valuePairs.add(new BasicNameValuePair(POST_KEY_CODE, validationCode));
		valuePairs.add(new BasicNameValuePair(POST_KEY_LOGIN_INFO, loginInfo));
		valuePairs.add(new BasicNameValuePair(POST_KEY_GROUP_ID, "" + groupId));
		return valuePairs;
	}
	
	/**
	 * Sends the id along with this instance's name, gender and birthday; phone, validation code
	 * and points are not sent.
	 */
	public ArrayList<NameValuePair> getUpdateUserInfoValuePairs(){
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair(POST_KEY_ID, ""+id));
		valuePairs.add(new BasicNameValuePair(POST_KEY_NAME, name));
		valuePairs.add(new BasicNameValuePair(POST_KEY_GENDER, ""+gender));
		valuePairs.add(new BasicNameValuePair(POST_KEY_BIRTHDAY, birthday));
		return valuePairs;
	}
	
	/**
	 * Builds a one-pair list holding just the phone number.
	 */
	public static ArrayList<NameValuePair> getValidationPostInfo(String phone){
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair(POST_KEY_PHONE, phone));
		return valuePairs;
	}
	
}
