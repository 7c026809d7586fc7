/*
 * Wraps the ORMLite Dao for ChoiceStock rows, fetched once from the shared DatabaseHelper in the
 * constructor and reused by every method. Each method catches SQLException, prints the stack trace
 * and then either does nothing or returns null, so callers can only detect a failure as a null
 * result. getstockWithUser differs from get only in also reloading the linked User, and
 * listByUserId filters on the user_id column.
 */
package com.priroria.stock.db.dao;

import android.content.Context;

import com.priroria.stock.db.DatabaseHelper;
import com.priroria.stock.db.entity.ChoiceStock;
import com.priroria.stock.db.entity.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ChoiceStockDao {
	private DatabaseHelper helper;  
    private Dao<ChoiceStock, Integer> stockDaoOpe;  
    
    
    public ChoiceStockDao(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);  
            stockDaoOpe = helper.getDao(ChoiceStock.class);  
        } catch (SQLException e) {  
            e.printStackTrace();  
        }  
    }
    
    /** 
     * 插入自选股 
     */  
    public void add(ChoiceStock stock) {  
        try {  
        	stockDaoOpe.create(stock);  
        } catch (SQLException e) {  
            e.printStackTrace();  
        }  
    }
    
    public ChoiceStock getstockWithUser(int id){
    	ChoiceStock choiceStock = null;
    	try {
			choiceStock = stockDaoOpe.queryForId(id);
			if (choiceStock != null) {
				// Re-reads the linked User by its id so its other fields are filled in from
				// tb_user; get(int) skips this step.
				helper.getDao(User.class).refresh(choiceStock.getUser());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return choiceStock;
    }
    
	public ChoiceStock get(int id) {
		ChoiceStock choiceStock = null;
		try {
			choiceStock = stockDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return choiceStock;
	}
    
	public void updateChoiceByCode(String stockCode, boolean choiceStatus) {
		try {
			UpdateBuilder<ChoiceStock, Integer> updateBuilder = stockDaoOpe
					.updateBuilder();
			// Matches on code alone, so the status changes on every row holding that code,
			// whichever user it belongs to.
			updateBuilder.where().eq("code", stockCode);
			updateBuilder.updateColumnValue("stockStatus", choiceStatus);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
    /** 
     * 列出该用户已经加入自选股的股票数据 
     */  
    public List<ChoiceStock> listByUserId(int userId) {
    	List<ChoiceStock> list = null;
    	try {
			QueryBuilder<ChoiceStock, Integer> queryBuilder = stockDaoOpe.queryBuilder();
			Where<ChoiceStock,Integer> where = queryBuilder.where();
			where.eq("user_id", userId);
			// Returns an empty list when the user has no rows, and null only when the query
			// throws.
			list =  where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return list;  
    }  
}
