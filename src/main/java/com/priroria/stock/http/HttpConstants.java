/*
 * Holds the server address and the request URL templates that the app's network calls are built
 * from. Almost every template is DEFAULT_DOMAIN plus a path and query string whose %s, %d and %f
 * placeholders String.format fills in the order they appear. A few are finished URLs used as they
 * stand, and URL_SHARE_LINK alone does not start with DEFAULT_DOMAIN. Each value is a compile-time
 * constant, so it is inlined into every class that reads it, and a change here needs those classes
 * rebuilt too. Several templates share one path and differ only in their query fields, such as the
 * three modify_user_info ones and the two user_account_info ones.
 */
package com.priroria.stock.http;

/**
 * Each template needs arguments whose types match its placeholders. %d takes an int or long and %f
 * a float or double; a mismatch throws IllegalFormatConversionException, and too few arguments
 * throws MissingFormatArgumentException. %f prints six decimals, so 12.5 given to
 * URL_ACCOUNT_RECHARGE becomes rechargeAmount=12.500000. String.format without a Locale uses the
 * device default, which can write a comma as the decimal mark. Arguments go in verbatim with no
 * URL encoding, so values holding spaces, & or non-ASCII text must be encoded first. For example,
 * URL_BUILDE_ORDER takes String, String, double, int, double, double and String, in that order.
 */
public class HttpConstants {

	/**
	 * default
	 */
	public static final String DEFAULT_DOMAIN = "http://203.0.113.12/fire";
	
	/**
	 * get Code
	 */
	public static final String URL_GET_CODE = DEFAULT_DOMAIN + "/send_check_message?username=%s&type=%s";

	/**
	 * SLIDE LIST
	 */
	public static final String URL_SLIDE_LIST = DEFAULT_DOMAIN + "/retrieve_all_slides?sessionId=%s";

	/**
	 * User Info
	 */
	public static final String URL_GET_USER_INFO = DEFAULT_DOMAIN + "/retrieve_user?sessionId=%s";
	
	/**
	 * Normal Question
	 */
	public static final String URL_NORMAL_QUESTIONS = DEFAULT_DOMAIN + "/retrieve_all_info?type=question";

	/**
	 * Study Freshman
	 */
	public static final String URL_STUDY_FRESHMAN = DEFAULT_DOMAIN + "/retrieve_all_info?type=study_for_freshman";

	/**
	 * Study Investment
	 */
	public static final String URL_STUDY_INVESTMENT = DEFAULT_DOMAIN + "/retrieve_all_info?type=study_for_investment";

	/**
	 * my Orders
	 */
	public static final String URL_GET_ORDERS_BY_STATUS = DEFAULT_DOMAIN + "/retrieve_order_by_status?sessionId=%s&orderStatus=%s";

	/**
	 * my Order result
	 */
	public static final String URL_GET_ORDER_RESULT = DEFAULT_DOMAIN + "/retrieve_order_by_id?sessionId=%s&orderId=%d";
	
	/**
	 * sale Order
	 */
	public static final String URL_SALE_ORDER = DEFAULT_DOMAIN + "/apply_sale_order?sessionId=%s&orderId=%d&applySaleStockPrice=%f";
	
	/**
	 * cancel Order
	 */
	public static final String URL_CANCEL_ORDER = DEFAULT_DOMAIN + "/apply_cancel_order?sessionId=%s&orderId=%d";

	/**
	 * hold Order
	 */
	public static final String URL_HOLD_ORDER = DEFAULT_DOMAIN + "/apply_hold_position?sessionId=%s&orderId=%d";
	
	/**
	 * register
	 */
	public static final String URL_USER_REGISTER = DEFAULT_DOMAIN + "/user_register?username=%s&password=%s&checkNum=%s&invitationCode=%s";

	/**
	 * login
	 */
	public static final String URL_USER_LOGIN = DEFAULT_DOMAIN + "/user_login?username=%s&password=%s";

	/**
	 * reset password
	 */
	public static final String URL_RESET_PASSWORD = DEFAULT_DOMAIN + "/reset_password?username=%s&code=%s&password=%s";

	/**
	 * modify password
	 */
	public static final String URL_MODIFY_PASSWORD = DEFAULT_DOMAIN + "/modify_password?sessionId=%s&oldPassword=%s&newPassword=%s";
	
	/**
	 * feedback
	 */
	public static final String URL_FEEDBACK = DEFAULT_DOMAIN + "/save_feedBack?phone=%s&content=%s";

	/**
	 * search stock 
	 */
	public static final String URL_SEARCH_STOCK = DEFAULT_DOMAIN + "/stock_search?sessionId=%s&keyword=%s&page=%d";
	
	/**
	 * Account Info
	 */
	public static final String URL_GET_USER_ACCOUNT_INFO = DEFAULT_DOMAIN + "/user/user_account_info?sessionId=%s";
	
	/**
	 * Account Info --> Promote
	 */
	public static final String URL_GET_USER_ACCOUNT_PROMOTE = DEFAULT_DOMAIN + "/user/user_account_info?sessionId=%s&queryType=SPREAD";

	/**
	 * BINDING PAY ACCOUNT
	 */
	public static final String URL_BINDING_PAY_ACCOUNT = DEFAULT_DOMAIN + "/binding_pay_account?sessionId=%s&payAccount=%s";

	/**
	 * RESET BINDING PAY ACCOUNT
	 */
	public static final String URL_RESET_BINDING_PAY_ACCOUNT = DEFAULT_DOMAIN + "/reset_pay_account?sessionId=%s&newPayAccount=%s&checkNum=%s";
	
	/**
	 * ACCOUNT RECHARGE --> alipay
	 */
	public static final String URL_ACCOUNT_RECHARGE = DEFAULT_DOMAIN + "/alipay_recharge?sessionId=%s&rechargeAmount=%f";
	
	/**
	 * ACCOUNT DEPOSIT --> withdrawal
	 */
	public static final String URL_ACCOUNT_WITHDRAWAL = DEFAULT_DOMAIN + "/build_recharge_deposit?type=deposit&sessionId=%s&amount=%f&payAccount=%s";
	
	/**
	 * ACCOUNT RECORD LIST
	 */
	public static final String URL_ACCOUNT_RECORD_LIST = DEFAULT_DOMAIN + "/retrieve_recharge_deposit?sessionId=%s&page=%d";
	
	/**
	 * COUPON LIST
	 */
	public static final String URL_COUPON_LIST = DEFAULT_DOMAIN + "/retrieve_coupon?sessionId=%s&page=%d";

	/**
	 * my trade list
	 */
	public static final String URL_MY_TRADE_LIST = DEFAULT_DOMAIN + "/retrieve_order_record?sessionId=%s&date=%d&page=%d";

	/**
	 * my trade detail
	 */
	public static final String URL_MY_TRADE_DETAIL = DEFAULT_DOMAIN + "/retrieve_order_by_orderId?sessionId=%s&orderId=%d";

	/**
	 * order detail trade list
	 */
	public static final String URL_ORDER_DETAIL_TRADE_LIST = DEFAULT_DOMAIN + "/retrieve_order_detail?sessionId=%s&orderId=%d";

	/**
	 * Choice stocks list
	 */
	public static final String URL_CHOICE_STOCKS_LIST = DEFAULT_DOMAIN + "/retrieve_focus_stock?sessionId=%s";
	
	/**
	 * add choice stock
	 */
	public static final String URL_ADD_CHOICE_STOCK = DEFAULT_DOMAIN + "/add_focus_stock?sessionId=%s&code=%s";
	
	/**
	 * cancel choice stock
	 */
	public static final String URL_CANCEL_CHOICE_STOCK = DEFAULT_DOMAIN + "/cancel_focus_stock?sessionId=%s&code=%s";
	
	/**
	 * play investment
	 */
	public static final String URL_PLAY_INVESTMENT = DEFAULT_DOMAIN + "/retrieve_all_investments?page=%d";

	/**
	 * performance list
	 */
	public static final String URL_PERFORMANCE_LIST = DEFAULT_DOMAIN + "/retrieve_performance?sessionId=%s";

	/**
	 * trade record
	 */
	public static final String URL_TRADE_RECORD = DEFAULT_DOMAIN + "/retrieve_trade_record?page=%d";

	/**
	 * hold profit list
	 */
	public static final String URL_HOLD_PROFIT_LIST = DEFAULT_DOMAIN + "/retrieve_profit?sessionId=%s&dateTime=%s";

	/**
	 * build order
	 */
	public static final String URL_BUILDE_ORDER = DEFAULT_DOMAIN + "/order_build?sessionId=%s&code=%s&stockPrice=%f&stockNum=%d&buyIn=%f&frozenAmount=%f&couponId=%s";
	
	/**
	 * promote URL
	 */
	public static final String URL_SHARE_PROMOTE = DEFAULT_DOMAIN + "/reg.html";
	
	/**
	 * share image URL
	 */
	public static final String URL_SHARE_IMAGE = DEFAULT_DOMAIN +"/share/share_logo.jpg";

	/**
	 * share link URL
	 */
	public static final String URL_SHARE_LINK ="http://pgyer.com/sampleapp";
	
	/**
	 * upload user logo url
	 */
	public static final String URL_USER_LOGO = DEFAULT_DOMAIN + "/upload_user_img?sessionId=%s";

	/**
	 * upload user logo url
	 */
	public static final String URL_USER_LOGO1 = DEFAULT_DOMAIN + "/upload_user_img";

	/**
	 * update user info1
	 */
	public static final String URL_UPDATE_INFO_1 = DEFAULT_DOMAIN + "/modify_user_info?sessionId=%s&sex=%d&address=%s&isShowTrasactionRecord=%d";

	/**
	 * update user info2
	 */
	public static final String URL_UPDATE_INFO_2 = DEFAULT_DOMAIN + "/modify_user_info?sessionId=%s&nickname=%s";

	/**
	 * update user info3
	 */
	public static final String URL_UPDATE_INFO_3 = DEFAULT_DOMAIN + "/modify_user_info?sessionId=%s&signature=%s";

	/**
	 * register agreement
	 */
	public static final String URL_REGISTER_AGREEMENT = DEFAULT_DOMAIN + "/compass/compass_service_agreement.html";
	/**
	 * trade standard
	 */
	public static final String URL_TRADE_STANDAD = DEFAULT_DOMAIN + "/compass/compass_trade_standad.html";
}
