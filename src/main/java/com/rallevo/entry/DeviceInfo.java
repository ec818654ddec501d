/*
 * Holds the phone details sent at login as plain strings, including screen width, height and
 * density as text rather than numbers, together with the device id and the app version.
 */
package com.rallevo.entry;

/**
 * 登录时提交的手机信息(loginInfo)
 */
public class DeviceInfo {
	private String model;
	private String systemVersion;
	private String deviceWidth;
	private String deviceHeight;
	private String deviceDensity;
	private String deviceId;
	private String version;		// 应用版本

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getDeviceWidth() {
		return deviceWidth;
	}

	public void setDeviceWidth(String deviceWidth) {
		this.deviceWidth = deviceWidth;
	}

	public String getDeviceHeight() {
		return deviceHeight;
	}

	public void setDeviceHeight(String deviceHeight) {
		this.deviceHeight = deviceHeight;
	}

	public String getDeviceDensity() {
		return deviceDensity;
	}

	public void setDeviceDensity(String deviceDensity) {
		this.deviceDensity = deviceDensity;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
