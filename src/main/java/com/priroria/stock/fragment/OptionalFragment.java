/*
 * Shows a watchlist screen: a grid of three market indices on top and a pull-to-refresh list of
 * the user's chosen stocks below. On resume, a background loop posts messages to the main-thread
 * handler about every 8 seconds. Those messages start a worker-thread fetch of index quotes and a
 * server request for the watchlist, whose response starts a second worker fetch of quotes for the
 * listed stocks. Results come back to the handler as messages 1 and 2, which replace the contents
 * of the adapters' backing lists and notify the adapters. The static connecting flag is set in
 * onResume and cleared in onPause, and it ends the loop.
 */
package com.priroria.stock.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.adapter.StockGridAdapter;
import com.priroria.stock.adapter.StockListAdapter;
import com.priroria.stock.core.SinaStockClient;
import com.priroria.stock.core.SinaStockInfoBasic;
import com.priroria.stock.core.SinaStockInfoBasicList;
import com.priroria.stock.db.entity.ChoiceStock;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.StatusStockParam;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;
import com.priroria.stock.utils.MyPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 自选页面
 */
public class OptionalFragment extends Fragment
{
	/**
	 * Inflated in onCreateView; initView looks up every child view through it, so it must already
	 * be set when onActivityCreated runs.
	 */
	private View root;

	private Activity context;

	private SinaStockClient mClient;

	// 大盘指数
	private StockGridAdapter stockGridAdapter;
	// 股票行情
	private StockListAdapter stockListAdapter;

	private GridView top_stock_gridview;
	private PullToRefreshListView option_refreshListView;
	private RelativeLayout empty_rl;

	/**
	 * Rebuilt on each successful watchlist response and then read by the worker thread started in
	 * loadCenterData.
	 */
	private List<StatusStockParam> choiceStockParamList;
	private List<ChoiceStock> choiceList;

	/**
	 * These are the same list objects handed to the adapters, so they are only cleared and
	 * refilled in place, never reassigned; a new list here would leave the adapters showing the
	 * old one.
	 */
	private List<SinaStockInfoBasic> grid_list;
	private List<SinaStockInfoBasicList> option_list;

	private String sessionId;

	private HttpVolley httpVolley;
	private MyPreference myPreference;

	/**
	 * Set when the watchlist request reports failure; message 40000 shows them together as
	 * "message(code)".
	 */
	private int failCode;
	private String failMsg;

	/**
	 * Static, so it is shared by every instance of this fragment; the changeStockData loop checks
	 * it once per pass.
	 */
	private static boolean connecting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		root = inflater.inflate(R.layout.fragment_optional, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = getActivity();

		initData();
		initView();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Set before message 20000 is posted, so the loop thread sees true on its first check.
		connecting = true;

		// Read again on every resume, so the next watchlist URL carries the current stored
		// session.
		sessionId = myPreference.getSessionId();

		mHandler.sendEmptyMessage(20000);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		connecting = false;
	}

	public void onDestory()
	{
		super.onDestroy();

		connecting = false;
	}

	/**
	 * Must run before initView, because the adapters are built over the lists created here.
	 */
	void initData()
	{
		mClient = SinaStockClient.getInstance();
		httpVolley = new HttpVolley(context);
		myPreference = MyPreference.getInstance(context);

		choiceStockParamList = new ArrayList<StatusStockParam>();
		choiceList = new ArrayList<ChoiceStock>();

		grid_list = new ArrayList<SinaStockInfoBasic>();
		option_list = new ArrayList<SinaStockInfoBasicList>();
	}

	void initView()
	{
		top_stock_gridview = (GridView) root.findViewById(R.id.top_stock_gridView);

		option_refreshListView = (PullToRefreshListView) root.findViewById(R.id.option_refreshListView);
		empty_rl = (RelativeLayout) root.findViewById(R.id.empty_rl);

		// The empty layout is shown whenever the list adapter has no rows, for example after an
		// empty watchlist clears option_list.
		option_refreshListView.setEmptyView(empty_rl);

		stockGridAdapter = new StockGridAdapter(context, grid_list);
		stockListAdapter = new StockListAdapter(context, option_list);

		top_stock_gridview.setAdapter(stockGridAdapter);
		option_refreshListView.setAdapter(stockListAdapter);

		top_stock_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Grid positions map directly to grid_list indexes; index items are opened with an
				// empty exchange and both flags false.
				UIHelper.showStockDetailActivity(context, grid_list.get(arg2).getName(), grid_list.get(arg2)
				        .getCode(), "", false, false);
			}
		});

		option_refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				try
				{
					// List positions run one ahead of option_list indexes, and position 0 is
					// ignored: a tap at position 1 opens option_list.get(0).
					if (option_list != null && option_list.size() != 0 && arg2 > 0)
						UIHelper.showStockDetailActivity(context, option_list.get(arg2 - 1).getName(),
						        option_list.get(arg2 - 1).getCode(), option_list.get(arg2 - 1).getExchange(),
						        option_list.get(arg2 - 1).getStatus(), true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		option_refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 显示"上次更新于:" + label
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
				        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// When either list is empty, both sources are fetched at once; otherwise the
				// refresh animation is simply ended, because the 8-second loop keeps the data
				// current.
				if (grid_list == null || option_list == null || grid_list.size() == 0 || option_list.size() == 0)
				{
					loadTopData();
					loadChoiceStock();
				}
				else
				{
					mHandler.sendEmptyMessage(20001);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					grid_list.clear();
					// The worker has already checked that this list is non-null and non-empty
					// before sending it.
					grid_list.addAll((List<SinaStockInfoBasic>) msg.obj);
					stockGridAdapter.notifyDataSetChanged();
					break;
				case 2:
					// A null obj comes from loadCenterData when there are no watchlist entries;
					// the existing rows are kept, but the adapter is still notified and the
					// refresh is ended.
					if (msg.obj != null)
					{
						option_list.clear();
						option_list.addAll((List<SinaStockInfoBasicList>) msg.obj);
					}
					stockListAdapter.notifyDataSetChanged();
					option_refreshListView.onRefreshComplete();
					break;
				case 20000:
					changeStockData();
					break;
				case 20001:
					option_refreshListView.onRefreshComplete();
					break;
				// Messages 20002 and 20003 are posted by the changeStockData loop, so both fetches
				// start from the main thread.
				case 20002:
					try
					{
						loadTopData();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case 20003:
					try
					{
						loadChoiceStock();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case 40000:
					Toast.makeText(context, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * @Title: loadChoiceStock
	 * @Description: 获取自选股列表
	 * @return: void
	 */
	private void loadChoiceStock()
	{
		// The session id is placed into the URL template; it is null until onResume has run.
		String url = String.format(HttpConstants.URL_CHOICE_STOCKS_LIST, sessionId);
		// 取得请求
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String result)
			{
				System.out.println("自选股票列表:" + result);

				JSONObject jsonObj = JSON.parseObject(result);

				if (jsonObj.getBoolean("success"))
				{
					if (choiceList != null)
						choiceList.clear();

					// The parsed array replaces the list object itself, so the clear above only
					// empties the old list.
					choiceList = JSONArray.parseArray(jsonObj.getString("result"), ChoiceStock.class);

					// A fresh list holding one parameter entry per watchlist stock, with its code,
					// choice status and exchange, for loadCenterData to query.
					choiceStockParamList = new ArrayList<StatusStockParam>();

					if (choiceList != null && choiceList.size() != 0)
					{
						for (int i = 0; i < choiceList.size(); i++)
						{
							StatusStockParam statusStockParam = new StatusStockParam();

							statusStockParam.setStockCode(choiceList.get(i).getCode());
							statusStockParam.setChoiceStatus(choiceList.get(i).getChoiceStatus());
							statusStockParam.setStockExchange(choiceList.get(i).getStockExchange());

							choiceStockParamList.add(statusStockParam);
						}
					}
					// 如果自选股列表为空，则清空listview
					else
						option_list.clear();

					loadCenterData();
				}
				else
				{
					failCode = jsonObj.getIntValue("code");
					failMsg = jsonObj.getString("message");

					// Any code except 1006 shows a toast; for 1006 the rows are emptied silently
					// instead.
					if (failCode != 1006)
						Toast.makeText(context, failMsg, Toast.LENGTH_SHORT).show();
					else
					{
						option_list.clear();
						stockListAdapter.notifyDataSetChanged();
					}
				}

				// Reached on both the success and failure branches, so the pull indicator always
				// stops once the server answers.
				option_refreshListView.onRefreshComplete();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				Log.d("onErrorResponse", arg0.toString());
				option_refreshListView.onRefreshComplete();
			}
		});

		// 添加请求
		httpVolley.add(request, true);
	}

	private void loadTopData()
	{
		new Thread(new Runnable()
		{
			@SuppressWarnings("static-access")
			@Override
			public void run()
			{
				try
				{
					// Without a network, nothing is fetched and the grid keeps its last values.
					if (httpVolley.isNetworkAvailable())
					{
						// 上证指数 深证成指 创业板指
						List<SinaStockInfoBasic> tempList = mClient.getStockInfoBasic(new String[] { "sh000001",
						        "sz399001", "sz399006" });

						// A null or empty result leaves the grid unchanged rather than clearing
						// it.
						if (tempList != null && tempList.size() != 0)
						{
							// The list is handed to the main thread, because the adapter's backing
							// list must not be changed from this worker thread.
							mHandler.obtainMessage(1, tempList).sendToTarget();
						}
					}
				}
				catch (org.apache.commons.httpclient.HttpException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (SinaStockInfoBasic.ParseStockInfoBasicException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * @Title: loadCenterData
	 * @Description: 获取自选股票行情
	 * @return: void
	 */
	private void loadCenterData()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Reads the parameter list built by the latest watchlist response; with no
					// entries, an empty message 2 still ends the refresh animation.
					if (choiceStockParamList != null && choiceStockParamList.size() != 0)
					{
						List<SinaStockInfoBasicList> temp_list = mClient.getStockInfoBasicList(choiceStockParamList);

						mHandler.obtainMessage(2, temp_list).sendToTarget();
					}
					else
					{
						mHandler.sendEmptyMessage(2);
					}
				}
				catch (org.apache.commons.httpclient.HttpException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (SinaStockInfoBasicList.ParseStockInfoBasicListException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Each pass posts an index fetch, then a watchlist fetch 300 ms later, then sleeps 8000 ms.
	 * The flag is checked only after the sleep, so one more round can be posted up to 8 seconds
	 * after onPause.
	 */
	private void changeStockData()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (connecting)
				{
					mHandler.sendEmptyMessage(20002);
					// The 300 ms delay staggers the watchlist request behind the index fetch, so
					// the two do not start at the same moment.
					mHandler.sendEmptyMessageDelayed(20003, 300);
					try
					{
						Thread.sleep(8000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
