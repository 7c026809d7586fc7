/*
 * Screen with three rows, each opening another screen through UIHelper when tapped; it loads no
 * data of its own. The layout is inflated in onCreateView and the click listeners are attached in
 * onActivityCreated.
 */
package com.priroria.stock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priroria.stock.R;
import com.priroria.stock.ui.UIHelper;

/**
 * 消息页面
 */
public class MessageFragment extends Fragment {

	private View root;
	private Activity context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_message, container, false);
		return root;
	}

	/**
	 * Listeners are attached here, not in onCreateView, because they need the host activity as the
	 * context passed to UIHelper.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		initView();
	}

	void initView() {
		// 系统通知
		root.findViewById(R.id.system_inform_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showSystemInformActivity(context);
			}
		});
		// 玩法介绍
		root.findViewById(R.id.play_investment_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showPlayInvestmentActivity(context);
			}
		});
		// 持仓盈亏
		root.findViewById(R.id.opsition_gain_loss_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showGainLossActivity(context);
			}
		});
	}
}
