/*
 * Runs the stock purchase screen: it looks up a six-digit code on a background thread, fills in
 * quote fields, and builds an order from price, share count and an optional coupon. Every screen
 * update goes through mHandler, keyed by message codes 20000–20008, so worker threads, text
 * watchers, switches and activity results all funnel into the same UI-thread switch. Price and
 * count edits store their numbers in fields and send 20004, which recomputes the total and frozen
 * amount that the submit button later checks. loadUser runs in onResume and supplies username and
 * withdrawal, which the position buttons and the order request rely on.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.core.SinaStockClient;
import com.priroria.stock.core.SinaStockInfoNormal;
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.db.entity.User;
import com.priroria.stock.glide.ImageManager;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.other.SwitchView;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshScrollView;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.HttpException;

public class BuyStockActivity extends BaseFragmentActivity {
	/**
	 * Single UI-thread dispatcher for all screen state; the what codes act as commands, and only
	 * lookup messages (20001, 20002) carry a stockCode bundle.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// peekData returns null when no bundle was attached, so messages without a stockCode
			// always pass this check.
			Bundle lookup = msg.peekData();
			// A lookup that finishes after the user has edited the code field is dropped, so an
			// old quote can never overwrite the current one.
			if (lookup != null && !buy_stock_code_et.getText().toString().equals(lookup.getString("stockCode")))
				return; // 代码已改，不用旧的查询结果
			switch (msg.what) {
			// Sent whenever the code field is not six characters long: clears the validity flag
			// and the quote display so that submit is refused until a new lookup succeeds.
			case 20000:
				exsitCode = false;
				stockCode = "";
				stockName = "";
				buy_stock_name_tv.setText("检索中...");
				buy_stock_newprice_tv.setText("——");
				buy_stock_yestodayprice_tv.setText("——");
				buy_stock_price_et.setText("");
				break;
			// Lookup succeeded; only the first entry of the returned list is used.
			case 20001:
				list = (List<SinaStockInfoNormal>) msg.obj;
				exsitCode = true;
				// stockCode is taken from the field at arrival time, which the stale check above
				// guarantees matches the looked-up code.
				stockCode = buy_stock_code_et.getText().toString();
				stockName = list.get(0).getName();
				String sell1PriceText = list.get(0).getSell1Price();
				String buy1PriceText = list.get(0).getBuy1Price();
				buy_stock_name_tv.setText(stockName);
				buy_stock_newprice_tv.setText(sell1PriceText + "元");
				buy_stock_yestodayprice_tv
						.setText(list.get(0).getYestodayPrice() + "元");
				mImageManager
						.loadUrlImageNoCache(
								"http://image.sinajs.cn/newchart/daily/n/"
										+ StringUtils
												.stockCode_SH_SZ(buy_stock_code_et
														.getText().toString())
										+ ".gif", buy_stock_daily_iv);
				try {
					// The ask-side (sell1) price becomes the default order price; buy1Price is
					// kept only for the tradability checks in the submit and position-size
					// handlers.
					stockPrice = StringUtils.toDouble(sell1PriceText, 0);
					buy1Price = StringUtils.toDouble(buy1PriceText, 0);
					// Setting the price text fires the price watcher, which parses it into
					// stockPrice again and sends its own 20004.
					buy_stock_price_et.setText(sell1PriceText);
					mHandler.sendEmptyMessage(20004);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent, with a delay, when the quote text could not be parsed; exsitCode stays false
			// so submit rejects the code.
			case 20002:
				checkStockDialog();
				exsitCode = false;
				buy_stock_name_tv.setText("未查询到");
				break;
			// Opens the coupon picker; its result comes back through onActivityResult with request
			// code 101.
			case 20003:
				startActivityForResult(new Intent(BuyStockActivity.this,
						CouponListActivity.class), 101);
				break;
			case 20004:
				caculateTotal();
				break;
			// Coupon chosen: turns the switch on and shows the discount. caculateTotal does not
			// subtract discountAmount, so the totals keep the same formula.
			case 20005:
				buy_stock_use_coupon_switchView.setState(true);
				buy_stock_coupon_notice_tv.setText(String.format("(抵扣%d元)",
						discountAmount));
				caculateTotal();
				break;
			// Coupon cleared or picker cancelled: resets the coupon fields and forces the switch
			// off, so a toggle-on that picks nothing is undone.
			case 20006:
				discountAmount = 0;
				couponId = 0;
				buy_stock_use_coupon_switchView.setState(false);
				buy_stock_coupon_notice_tv.setText(String.format("(抵扣%d元)",
						discountAmount));
				caculateTotal();
				break;
			case 20008:
				Toast.makeText(BuyStockActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			case 20007:
				// Shares for the chosen position: floor(position×withdrawal/100)×1000/price, then
				// rounded down to a lot of 100. Example: withdrawal 10000, position 0.5, price
				// 12.34 → 50 → 50000/12.34 = 4051.9 → /100 = 40 → 4000 shares. The budget is ten
				// times the position amount, which matches the 10% frozen amount.
				stockCount = (int) ((int) (tradePosition * withdrawal / 100) * 1000
						/ stockPrice / 100);
				stockCount *= 100;
				// Writing the count fires the count watcher, which stores stockCount again and
				// sends 20004.
				buy_stock_count_et.setText("" + stockCount);
				caculateTotal();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private PullToRefreshScrollView mPullRefreshScrollView;
	private Button btnBack;
	private TextView textHeadTitle, buy_stock_name_tv, buy_stock_newprice_tv,
			buy_stock_enable_money_tv, buy_stock_spend_money_tv,
			buy_stock_frozen_money_tv, buy_stock_coupon_notice_tv,
			buy_stock_yestodayprice_tv, buy_stock_agreement_tv;
	private EditText buy_stock_code_et, buy_stock_price_et, buy_stock_count_et;
	private Button buy_stock_count_max_btn, buy_stock_count_1f2_btn,
			buy_stock_count_1f3_btn, buy_stock_count_1f4_btn,
			buy_stock_count_1f5_btn, buy_stock_bottom_btn;
	private ImageView buy_stock_daily_iv;
	private ImageManager mImageManager;
	private SinaStockClient mClient;
	private List<SinaStockInfoNormal> list;
	private RelativeLayout buy_stock_coupon_notice_rl;
	private SwitchView buy_stock_use_coupon_switchView,
			buy_stock_agreement_switchView;
	private User user;
	/**
	 * True only between a successful lookup and the next edit that makes the code field something
	 * other than six characters; submit and position buttons require it.
	 */
	private boolean exsitCode;
	/**
	 * username is refreshed in onResume and on submit; the position buttons read the cached value.
	 */
	private String stockCode, stockName, username, sessionId, failMsg;
	/**
	 * withdrawal is the user's deposit amount from the local database; stockPrice follows the
	 * price field; buy1Price comes from the latest quote only.
	 */
	private double stockPrice, withdrawal, tradePosition, buy1Price,
			totalAmount, frozenAmount;
	/**
	 * couponId 0 means no coupon and is sent as an empty parameter in the order URL.
	 */
	private int couponId, stockCount, discountAmount, failCode;
	private HttpVolley httpVolley;
	private MyPreference myPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_stock);
		initData();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadUser();
	}

	/**
	 * Resets trading state before any view exists; stockCode comes from the launching intent and
	 * may be absent.
	 */
	void initData() {
		httpVolley = new HttpVolley(this);
		myPreference = MyPreference.getInstance(this);
		exsitCode = false;
		stockCode = "";
		withdrawal = 0.0;
		stockPrice = 0.0;
		buy1Price = 0.0;
		stockCount = 0;
		couponId = 0;
		discountAmount = 0;
		stockCode = getIntent().getStringExtra("stockCode");
		mImageManager = new ImageManager(this);
		mClient = SinaStockClient.getInstance();
		list = new ArrayList<SinaStockInfoNormal>();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("买入");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.buy_stock_scrollview);
		buy_stock_code_et = (EditText) findViewById(R.id.buy_stock_code_et);
		// The code watcher is only attached later in editTextListener, so this setText starts no
		// lookup; the explicit loadData at the end of initView does that instead.
		buy_stock_code_et.setText(stockCode);

		buy_stock_name_tv = (TextView) findViewById(R.id.buy_stock_name_tv);
		buy_stock_name_tv.setText("");
		buy_stock_newprice_tv = (TextView) findViewById(R.id.buy_stock_newprice_tv);
		buy_stock_yestodayprice_tv = (TextView) findViewById(R.id.buy_stock_yestodayprice_tv);
		buy_stock_enable_money_tv = (TextView) findViewById(R.id.buy_stock_enable_money_tv);
		buy_stock_spend_money_tv = (TextView) findViewById(R.id.buy_stock_spend_money_tv);
		buy_stock_frozen_money_tv = (TextView) findViewById(R.id.buy_stock_frozen_money_tv);
		buy_stock_coupon_notice_tv = (TextView) findViewById(R.id.buy_stock_coupon_notice_tv);
		buy_stock_agreement_tv = (TextView) findViewById(R.id.buy_stock_agreement_tv);
		buy_stock_use_coupon_switchView = (SwitchView) findViewById(R.id.buy_stock_use_coupon_switchView);
		buy_stock_agreement_switchView = (SwitchView) findViewById(R.id.buy_stock_agreement_switchView);
		buy_stock_coupon_notice_rl = (RelativeLayout) findViewById(R.id.buy_stock_coupon_notice_rl);
		buy_stock_daily_iv = (ImageView) findViewById(R.id.buy_stock_daily_iv);
		buy_stock_price_et = (EditText) findViewById(R.id.buy_stock_price_et);
		buy_stock_count_et = (EditText) findViewById(R.id.buy_stock_count_et);
		buy_stock_count_max_btn = (Button) findViewById(R.id.buy_stock_count_max_btn);
		buy_stock_count_1f2_btn = (Button) findViewById(R.id.buy_stock_count_1f2_btn);
		buy_stock_count_1f3_btn = (Button) findViewById(R.id.buy_stock_count_1f3_btn);
		buy_stock_count_1f4_btn = (Button) findViewById(R.id.buy_stock_count_1f4_btn);
		buy_stock_count_1f5_btn = (Button) findViewById(R.id.buy_stock_count_1f5_btn);
		buy_stock_bottom_btn = (Button) findViewById(R.id.buy_stock_bottom_btn);

		// Shows the daily chart for the passed-in code, or the fixed index chart when none was
		// given.
		if (!StringUtils.isEmpty(stockCode)) {
			mImageManager.loadUrlImageNoCache(
					"http://image.sinajs.cn/newchart/daily/n/"
							+ StringUtils.stockCode_SH_SZ(stockCode) + ".gif",
					buy_stock_daily_iv);
		} else {
			mImageManager
					.loadUrlImageNoCache(
							"http://image.sinajs.cn/newchart/daily/n/sh000001.gif",
							buy_stock_daily_iv);
		}
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						String stockCode = buy_stock_code_et.getText()
								.toString();
						if (stockCode.length() == 6) {
							loadData(stockCode);
						}
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
		buy_stock_bottom_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the login name fresh, because the user may have logged in since onResume.
				username = myPreference.getUserName();
				if (StringUtils.isEmpty(username)) {
					checkLoginDialog();
				} else if (!exsitCode || StringUtils.isBlank(stockCode)) {
					Toast.makeText(BuyStockActivity.this, "请输入正确的股票代码",
							Toast.LENGTH_SHORT).show();
				} else if (stockPrice <= 0 && buy1Price <= 0) {
					Toast.makeText(BuyStockActivity.this, "该股票停牌中，无法交易",
							Toast.LENGTH_SHORT).show();
				} else if (stockPrice > 0 && buy1Price <= 0) {
					Toast.makeText(BuyStockActivity.this, "该股票已跌停，风险过高，无法买入",
							Toast.LENGTH_SHORT).show();
				} else if (stockPrice <= 0 && buy1Price > 0) {
					Toast.makeText(BuyStockActivity.this, "该股票已涨停，风险过高，无法买入",
							Toast.LENGTH_SHORT).show();
				} else if (stockCount == 0) {
					Toast.makeText(BuyStockActivity.this, "买入股数不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (stockCount % 100 != 0) {
					Toast.makeText(BuyStockActivity.this, "买入股数必须为100的倍数",
							Toast.LENGTH_SHORT).show();
				} else if (frozenAmount <= 0) {
					Toast.makeText(BuyStockActivity.this, "订单合计金额不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (buy_stock_agreement_switchView.getState() != 4) {
					Toast.makeText(BuyStockActivity.this, "未同意《星辰交易规则》",
							Toast.LENGTH_SHORT).show();
				} else {
					buildeOrder();
				}
			}
		});
		buy_stock_name_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the detail screen only after a lookup has supplied both a name and a code.
				if (!StringUtils.isBlank(stockName)
						&& !StringUtils.isBlank(stockCode))
					UIHelper.showStockDetailActivity(BuyStockActivity.this,
							stockName,
							StringUtils.stockCode_SH_SZ(stockCode), "", false,
							false);
			}
		});
		buy_stock_count_max_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each position button sets a fraction of the available balance and runs the same
				// checks before sending 20007; 0.333 stands for one third.
				tradePosition = 1.0;
				BuyStockCount();
			}
		});
		buy_stock_count_1f2_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tradePosition = 0.5;
				BuyStockCount();
			}
		});
		buy_stock_count_1f3_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tradePosition = 0.333;
				BuyStockCount();
			}
		});
		buy_stock_count_1f4_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tradePosition = 0.25;
				BuyStockCount();
			}
		});
		buy_stock_count_1f5_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tradePosition = 0.2;
				BuyStockCount();
			}
		});
		buy_stock_agreement_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showHtmlDetailActivity(
						BuyStockActivity.this,
						"星辰交易规则",
						HttpConstants.URL_TRADE_STANDAD,
						false);
			}
		});
		buy_stock_coupon_notice_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(20003);
			}
		});
		// Turning the switch on opens the picker rather than applying a coupon directly; the
		// switch only ends up on through 20005.
		buy_stock_use_coupon_switchView
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
					@Override
					public void toggleToOn() {
						mHandler.sendEmptyMessage(20003);
					}

					@Override
					public void toggleToOff() {
						mHandler.sendEmptyMessage(20006);
					}
				});
		// The agreement starts accepted, so submit passes the agreement check unless the user
		// turns it off.
		buy_stock_agreement_switchView.setState(true);
		editTextListener();
		loadData(stockCode);
	}

	/**
	 * Attaches the three watchers; each setText made from inside a watcher calls the same watcher
	 * again with the new text.
	 */
	void editTextListener() {
		buy_stock_code_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Exactly six characters triggers a lookup; any other length resets the quote
				// through 20000, so partial codes never keep an old quote.
				if (s.length() == 6) {
					loadData(s.toString());
				} else {
					mHandler.sendEmptyMessage(20000);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		buy_stock_price_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cuts the price to two decimals, e.g. "12.345" becomes "12.34"; the nested
				// watcher call then parses the shortened text.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						buy_stock_price_et.setText(s);
						buy_stock_price_et.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					buy_stock_price_et.setText(s);
					buy_stock_price_et.setSelection(2);
				}
				// A leading zero must be followed by a dot: "05" is cut back to "0". The return
				// skips updating stockPrice here, because the nested call for "0" already did it.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						buy_stock_price_et.setText(s.subSequence(0, 1));
						buy_stock_price_et.setSelection(1);
						return;
					}
				}
				// Unparsable or empty text becomes 0, which the submit checks treat as no ask
				// price.
				stockPrice = StringUtils.toDouble(s.toString(), 0);
				mHandler.sendEmptyMessage(20004);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		buy_stock_count_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text that is not an integer counts as zero shares, which submit rejects.
				stockCount = StringUtils.toInt(s.toString(), 0);
				mHandler.sendEmptyMessage(20004);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Performs the network lookup off the UI thread; results come back only as handler messages
	 * tagged with the code they belong to.
	 */
	private void loadData(final String stockCode) {
		// Empty codes are ignored; the shared list is cleared here, and 20001 replaces it with the
		// new result.
		if (!stockCode.equals("")) {
			list.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						List<SinaStockInfoNormal> temp = mClient.getStockInfoNormal(new String[] { stockCode });
						// A null or empty result sends no message, so the screen keeps whatever
						// the last reset or lookup left.
						if (temp != null && temp.size() != 0) {
							Message msg = mHandler.obtainMessage(20001, temp);
							msg.getData().putString("stockCode", stockCode);
							msg.sendToTarget();
						}
					} catch (HttpException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(20008);
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(20008);
					} catch (SinaStockInfoNormal.ParseStockInfoNormalException e) {
						e.printStackTrace();
						Message msg = mHandler.obtainMessage(20002);
						msg.getData().putString("stockCode", stockCode);
						mHandler.sendMessageDelayed(msg, 300);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on every resume so that a login or a balance change made in another screen shows up
	 * here.
	 */
	void loadUser() {
		username = myPreference.getUserName();
		sessionId = myPreference.getSessionId();
		if (!StringUtils.isEmpty(username)) {
			// Assumes the stored name has a matching row in the local user table.
			user = new UserDao(this).getUserWithName(username);
			withdrawal = user.getDepositAmount();
			buy_stock_enable_money_tv.setText(String.format("(可用余额：¥%.2f)",
					withdrawal));
			// The coupon row appears only for logged-in users.
			buy_stock_coupon_notice_rl.setVisibility(View.VISIBLE);
		} else {
			buy_stock_enable_money_tv.setText("(可用余额：¥0.00)");
			buy_stock_coupon_notice_rl.setVisibility(View.GONE);
		}
	}

	void checkLoginDialog() {
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(
				"请登录后再下单!").show();
	}

	void checkStockDialog() {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(
				"未查询到该股票").show();
	}

	void showSuccessDialog(final int orderId) {
		new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText("提交订单成功").setConfirmText("查看订单结果")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						UIHelper.showBuyResultActivity(BuyStockActivity.this,
								orderId);
						finish();
					}
				}).show();
	}

	/**
	 * Same login, code and quote checks as submit, minus the count, amount and agreement ones,
	 * because it is what fills in the count. It relies on username cached by loadUser.
	 */
	void BuyStockCount() {
		if (StringUtils.isEmpty(username)) {
			checkLoginDialog();
		} else if (!exsitCode || StringUtils.isBlank(stockCode)) {
			Toast.makeText(BuyStockActivity.this, "请输入正确的股票代码",
					Toast.LENGTH_SHORT).show();
		} else if (stockPrice <= 0 && buy1Price <= 0) {
			Toast.makeText(BuyStockActivity.this, "该股票停牌中，无法交易",
					Toast.LENGTH_SHORT).show();
		} else if (stockPrice > 0 && buy1Price <= 0) {
			Toast.makeText(BuyStockActivity.this, "该股票已跌停，风险过高，无法买入",
					Toast.LENGTH_SHORT).show();
		} else if (stockPrice <= 0 && buy1Price > 0) {
			Toast.makeText(BuyStockActivity.this, "该股票已涨停，风险过高，无法买入",
					Toast.LENGTH_SHORT).show();
		} else {
			mHandler.sendEmptyMessage(20007);
		}
	}

	/**
	 * Total is price × shares; the frozen amount is 10% of that rounded up to a multiple of 100.
	 * Example: 12.34 × 4000 = 49360.00 total, 4936 → 5000 frozen.
	 */
	void caculateTotal() {
		totalAmount = stockPrice * stockCount;// 合计金额
		buy_stock_spend_money_tv.setText(String.format("%.2f元", totalAmount));
		// 冻结保证金=买入*0.1；向上取整为100的整数倍
		frozenAmount = getHundred(stockPrice * stockCount * 0.1);
		// With a zero price or count, getHundred returns 0, and the frozen amount stays 0, which
		// submit rejects.
		if (frozenAmount <= 0)
			frozenAmount = 0.0;
		buy_stock_frozen_money_tv.setText(String.format("%.2f", frozenAmount));
	}

	/**
	 * Rounds up to the next multiple of 100: 4936 → (49 + 1) × 100 = 5000, while exact multiples
	 * such as 300 stay 300.
	 */
	double getHundred(double num) {
		if (num % 100 == 0) {
			return (int) (num / 100) * 100;
		} else {
			return ((int) (num / 100) + 1) * 100;
		}
	}

	@SuppressLint("DefaultLocale")
	void buildeOrder() {
		final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.setTitleText("正在买进...");
		sweetAlertDialog.show();
		String couponId_str = couponId == 0 ? "" : "" + couponId;
		// 建立订单
		String url = String
				.format(Locale.US, HttpConstants.URL_BUILDE_ORDER,
						sessionId, stockCode, stockPrice, stockCount,
						totalAmount, frozenAmount, couponId_str);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("创建订单:" + response);
						JSONObject jsonObj = JSON.parseObject(response);
						// On success, "result" is read as the order id and the result screen
						// replaces this one; on failure the server's message is shown and the user
						// stays on the form.
						if (jsonObj.getBoolean("success")) {
							int order_id = jsonObj.getInteger("result");
							UIHelper.showBuyResultActivity(
									BuyStockActivity.this, order_id);
							finish();
						} else {
							failCode = jsonObj.getIntValue("code");
							failMsg = jsonObj.getString("message");
							Toast.makeText(BuyStockActivity.this, failMsg,
									Toast.LENGTH_SHORT).show();
						}
						sweetAlertDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("onErrorResponse", error.toString());
						Toast.makeText(BuyStockActivity.this, "请求失败,请重试!",
								Toast.LENGTH_SHORT).show();
						sweetAlertDialog.dismiss();
					}
				});
		httpVolley.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				// The ids default to 0 when the picker leaves them out, which means no coupon and
				// no discount.
				couponId = data.getIntExtra("couponId", 0);
				discountAmount = data.getIntExtra("discountAmount", 0);
				// The 150 ms delay applies the coupon a moment after this screen is back in front.
				mHandler.sendEmptyMessageDelayed(20005, 150);
			} else {
				couponId = 0;
				discountAmount = 0;
				mHandler.sendEmptyMessage(20006);
			}
			break;
		}
	}
}
