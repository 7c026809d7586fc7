/*
 * Stores users in tb_user, with the username column rather than the generated id as the working
 * key. The Dao comes from the shared DatabaseHelper. add is an upsert: for an existing username it
 * overwrites the profile and account columns, and otherwise it inserts the whole object. The
 * performance columns are written only by updateUserWithPerformance, and single fields such as
 * nickname, signature and payAccount each have their own update by username. Each SQLException is
 * printed and swallowed, so a failed read returns null.
 */
package com.priroria.stock.db.dao;

import android.content.Context;

import com.priroria.stock.db.DatabaseHelper;
import com.priroria.stock.db.entity.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class UserDao {
	private Context context;
	private DatabaseHelper helper;
	private Dao<User,Integer> userDaoOpe;
	
	public UserDao(Context context) {
		super();
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			userDaoOpe = helper.getDao(User.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(User user) {
		try {
			List<User> existUsers = userDaoOpe
					.queryBuilder()
					.where()
					.eq("username",
							user.getUserName()).query();
			// Every row with this username is updated, and the passed object's id is neither read
			// nor set on this path.
			if (!existUsers.isEmpty()) {
				UpdateBuilder<User, Integer> updateBuilder = userDaoOpe.updateBuilder();
				updateBuilder.where().eq("username", user.getUserName());
				updateBuilder.updateColumnValue("sessionId", user.getSessionId());
				updateBuilder.updateColumnValue("imgAddr", user.getImgAddr());
				updateBuilder.updateColumnValue("nickname", user.getNickName());
				updateBuilder.updateColumnValue("signature", user.getSignature());
				updateBuilder.updateColumnValue("sex", user.getSex());
				updateBuilder.updateColumnValue("address", user.getAddress());
				// The columns written here stop at coupon, so stored totalProfit, tradeDays,
				// profitRate, weekProfit, monthProfit and level keep their values across a re-add.
				updateBuilder.updateColumnValue("isShowTransactionRecord", user.getIsShowTransactionRecord());
				updateBuilder.updateColumnValue("totalAmount", user.getTotalAmount());
				updateBuilder.updateColumnValue("frozenAmount", user.getFrozenAmount());
				updateBuilder.updateColumnValue("depositAmount", user.getDepositAmount());
				updateBuilder.updateColumnValue("payAccount", user.getPayAccount());
				updateBuilder.updateColumnValue("coupon", user.getCoupon());
				updateBuilder.update();
			} else {
				// This branch runs only when no row has this username; createIfNotExists itself
				// checks only the id.
				userDaoOpe.createIfNotExists(user);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void update(User user){
		try {
			// Updates by id, not by username, so the user must have been read from the table
			// first, for example through getUserWithName.
			userDaoOpe.update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public User get(int id){
		User user = null;
		try {
			user = userDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	public User getUserWithName(String username){
		User user = null;
		try {
			// queryForFirst returns the first matching row or null; nothing in the table keeps
			// usernames unique.
			user = userDaoOpe.queryBuilder().where().eq("username", username).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	public void updateUserWithNick(String username,String nickname){
		try {
			UpdateBuilder<User, Integer> updateBuilder = userDaoOpe.updateBuilder();
			updateBuilder.where().eq("username", username);
			updateBuilder.updateColumnValue("nickname", nickname);
			// Like the other updateUserWith methods, this changes nothing if no row has the
			// username.
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updateUserWithSign(String username,String signature){
		try {
			UpdateBuilder<User, Integer> updateBuilder = userDaoOpe.updateBuilder();
			updateBuilder.where().eq("username", username);
			updateBuilder.updateColumnValue("signature", signature);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updateUserWithAlipay(String username,String alipay){
		try {
			UpdateBuilder<User, Integer> updateBuilder = userDaoOpe.updateBuilder();
			updateBuilder.where().eq("username", username);
			updateBuilder.updateColumnValue("payAccount", alipay);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updateUserWithPerformance(String username,User user){
		try {
			UpdateBuilder<User, Integer> updateBuilder = userDaoOpe.updateBuilder();
			// The username argument, not user.getUserName(), selects the rows; the User object
			// only supplies the six values.
			updateBuilder.where().eq("username", username);
			// The getter names differ from the columns: getTotalIncome feeds totalProfit,
			// getDateTotal feeds tradeDays, and getEverIncomeRate feeds profitRate.
			updateBuilder.updateColumnValue("totalProfit", user.getTotalIncome());
			updateBuilder.updateColumnValue("tradeDays", user.getDateTotal());
			updateBuilder.updateColumnValue("profitRate", user.getEverIncomeRate());
			updateBuilder.updateColumnValue("weekProfit", user.getWeekIncome());
			updateBuilder.updateColumnValue("monthProfit", user.getMonthIncome());
			updateBuilder.updateColumnValue("level", user.getLevel());
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
