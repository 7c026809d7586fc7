/*
 * Keeps a local cache of searched stocks in tb_search_stock through an ORMLite Dao from the shared
 * DatabaseHelper. add inserts a stock only if no row has the same code and exchange. update
 * rewrites a row by its id, and updateChoiceByCode flips the choice flag by code. listByKey does a
 * substring search across three columns. Each SQLException is printed and swallowed, which leaves
 * a null result or no change.
 */
package com.priroria.stock.db.dao;

import android.content.Context;

import com.priroria.stock.db.DatabaseHelper;
import com.priroria.stock.db.entity.SearchStock;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class SearchStockDao {
	private DatabaseHelper helper;
	private Dao<SearchStock, Integer> searchDaoOpe;

	public SearchStockDao(Context context) {
		try {
			helper = DatabaseHelper.getHelper(context);
			searchDaoOpe = helper.getDao(SearchStock.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入搜索缓存的股票，已存在则不插入
	 */
	public void add(SearchStock searchStock) {
		try {
			// Existence is judged by code and exchange: a fresh search result has no id yet.
			if (searchDaoOpe.queryBuilder().where().eq("code", searchStock.getCode())
					.and().eq("stockExchange", searchStock.getStockExchange()).countOf() == 0) {
				searchDaoOpe.create(searchStock);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void update(SearchStock searchStock) {
		try {
			// Writes all columns of the row whose id matches, so the object needs the id of a
			// stored row, e.g. one returned by get or listByKey.
			searchDaoOpe.update(searchStock);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public SearchStock get(int id) {
		SearchStock searchStock = null;
		try {
			searchStock = searchDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return searchStock;
	}

	public void updateChoiceByCode(String stockCode, boolean choiceStatus) {
		try {
			UpdateBuilder<SearchStock, Integer> updateBuilder = searchDaoOpe.updateBuilder();
			// updateColumnValue returns the builder, so the where clause chained after it still
			// belongs to this update; it matches by code only, so the same code on two exchanges
			// gets updated in both rows.
			updateBuilder.updateColumnValue("choiceStatus", choiceStatus)
					.where().eq("code", stockCode);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按关键字模糊匹配股票名称、代码或交易所
	 */
	public List<SearchStock> listByKey(String key) {
		List<SearchStock> list = null;
		try {
			// The key is wrapped in % on both sides, so "600" matches a code such as "600519" or
			// any name containing it; % or _ inside the key also act as wildcards.
			list = searchDaoOpe
					.queryBuilder()
					.where().like("stockName", "%"+key+"%")
					.or().like("code", "%"+key+"%")
					.or().like("stockExchange", "%"+key+"%").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
