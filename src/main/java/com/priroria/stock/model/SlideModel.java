/*
 * Serializable bean for one slide. FindFragment builds it from the slide list response, shows its
 * title as page text and passes the whole object on when the page is tapped.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;
import java.util.List;

public class SlideModel implements Serializable, NotObfuscateInterface {

	private String title;
	private String content;
	private List<StatusStockParam> stockList;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setStockList(List<StatusStockParam> stockList) {
		this.stockList = stockList;
	}

	/**
	 * Returns the stored list itself, so callers that change it change the slide.
	 */
	public List<StatusStockParam> getStockList() {
		return stockList;
	}
}
