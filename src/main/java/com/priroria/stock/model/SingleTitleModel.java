/*
 * Serializable bean pairing a title with a URL.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;

public class SingleTitleModel implements Serializable, NotObfuscateInterface {

	private String title;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
