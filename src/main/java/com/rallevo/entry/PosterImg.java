/*
 * Holds the image string of one home-page poster.
 */
package com.rallevo.entry;

/**
 * 首页广告图片
 */
public class PosterImg {
	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
