/*
 * Holds the version string and download url of the newest package reported by the server.
 */
package com.rallevo.entry;

/**
 * 服务器上最新的安装包信息
 */
public class APKInfo {
	private String version;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
