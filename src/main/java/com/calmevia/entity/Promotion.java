/*
 * Plain mutable holder for one promotion's title, image URL and descritptionUrl strings, filled
 * through setters.
 */
package com.calmevia.entity;

/**
 * A promotion: its picture and the page it opens.
 */
public class Promotion {

	private String title, imgUrl, descritptionUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDescritptionUrl() {
		return descritptionUrl;
	}

	public void setDescritptionUrl(String descritptionUrl) {
		this.descritptionUrl = descritptionUrl;
	}
}
