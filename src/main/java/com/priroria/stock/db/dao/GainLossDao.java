/*
 * Stores one GainLoss row per username and date, using an ORMLite Dao taken from the shared
 * DatabaseHelper. add works as an upsert: it queries for that username and date, inserts when
 * nothing matches, and otherwise overwrites three columns on the matching rows. listByUserName
 * reads back every row for a username. Each SQLException is printed and swallowed.
 */
package com.priroria.stock.db.dao;

import android.content.Context;

import com.priroria.stock.db.DatabaseHelper;
import com.priroria.stock.db.entity.GainLoss;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class GainLossDao {
	private Context context;
	private DatabaseHelper helper;
	private Dao<GainLoss, Integer> gainLossDaoOpe;

	public GainLossDao(Context context) {
		super();
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			gainLossDaoOpe = helper.getDao(GainLoss.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(GainLoss gainLoss,String username) {
		try {
			// The username is set before either branch, so a newly created row carries it and the
			// lookup below uses the same value.
			gainLoss.setUsername(username);
			List<GainLoss> existGainLossList = gainLossDaoOpe
					.queryBuilder()
					.where()
					.eq("username",username)
					.and()
					.eq("date", gainLoss.getDate())
					.query();
			if (existGainLossList.isEmpty()) {
				gainLossDaoOpe.create(gainLoss);
			}else {
				UpdateBuilder<GainLoss, Integer> updateBuilder = gainLossDaoOpe.updateBuilder();
				updateBuilder.where().eq("username", username).and().eq("date", gainLoss.getDate());
				// Only totalProfit, opsitionProfit and time are rewritten here; any other field of
				// gainLoss is ignored when the row already exists.
				updateBuilder.updateColumnValue("totalProfit", gainLoss.getTotalProfit());
				updateBuilder.updateColumnValue("opsitionProfit", gainLoss.getOpsitionProfit());
				updateBuilder.updateColumnValue("time", gainLoss.getTime());
				updateBuilder.update();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<GainLoss> listByUserName(String username) {
		List<GainLoss> list = null;
		try {
			QueryBuilder<GainLoss, Integer> queryBuilder = gainLossDaoOpe
					.queryBuilder();
			Where<GainLoss, Integer> where = queryBuilder.where();
			where.eq("username", username);
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null means the query failed; a user with no rows gets an empty list.
		return list;
	}
	
	
}
