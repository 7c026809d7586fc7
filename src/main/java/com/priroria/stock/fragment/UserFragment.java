/*
 * Builds the member-center screen: a zooming header with the avatar, the name and login/register
 * links, followed by rows that open account features. onActivityCreated sets up the helpers and
 * then the views. onResume, which runs afterwards, rereads the stored username and fills the
 * header, so the header also reflects a login or logout made on another screen. A non-empty
 * username field gates most rows: when it is empty, they show a login prompt instead of
 * navigating.
 */
package com.priroria.stock.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.priroria.stock.R;
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.db.entity.User;
import com.priroria.stock.glide.ImageManager;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.pulltozoomview.PullToZoomScrollViewEx;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

public class UserFragment extends Fragment {
	
	private View root;
	private Activity context;
	
	private MyPreference myPreference;
	private User user;
	
	private String username;
	
	private PullToZoomScrollViewEx scrollView;
	
	private ImageView iv_user_head;
	private TextView tv_user_name;
	private TextView tv_user_register;
	private TextView tv_user_login;
	
	private ImageManager mImageManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_member, container, false);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity(); // 获取上下文
		
		initData();
		// initUser runs from onResume and needs both myPreference from initData and the header
		// views from initView, which must already exist at that point.
		initView();
	}
	
	/**
	 * 更新用户信息
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Rerunning this on every resume refreshes the username that the click handlers check.
		initUser();
	}

	void initData() {
		mImageManager = new ImageManager(context);
		myPreference = MyPreference.getInstance(context);
	}
	
	void initUser() {
		
		// 获取账号
		username = myPreference.getUserName();
		// A non-empty stored username is treated as logged in, and the profile is then looked up
		// in the local database by that name.
		if (!StringUtils.isEmpty(username)) {
			// 获取用户详细资料信息			
			user = new UserDao(context).getUserWithName(username);	
			// A missing image address falls back to the bundled default avatar. Both paths load
			// the image as a circle.
			if (StringUtils.isEmpty(user.getImgAddr())) {
				mImageManager.loadCircleResImage(R.drawable.default_user_logo, iv_user_head);
			} else {
				mImageManager.loadCircleImage(user.getImgAddr(), iv_user_head);
			}
			tv_user_name.setText(user.getNickName());
			// A logged-in user has no need for the register and login links, so both are hidden.
			tv_user_register.setVisibility(View.GONE);
			tv_user_login.setVisibility(View.GONE);
		} else {
			mImageManager.loadCircleResImage(R.drawable.default_user_logo, iv_user_head);
			// The logged-out state shows the default avatar, a prompt text and both links.
			tv_user_name.setText("您尚未登录~");
			tv_user_register.setVisibility(View.VISIBLE);
			tv_user_login.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("InflateParams")
	void initView() {
		scrollView = (PullToZoomScrollViewEx) root.findViewById(R.id.scrollView);

		// These layouts are inflated without a parent because the zoom scroll view attaches them
		// itself. This is why the InflateParams lint warning is suppressed.
		View headView = LayoutInflater.from(context).inflate(R.layout.member_head_view, null, false);
		View zoomView = LayoutInflater.from(context).inflate(R.layout.member_zoom_view, null, false);
		View contentView = LayoutInflater.from(context).inflate(R.layout.member_content_view, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);

		// The avatar, name and links are looked up in headView, not in root, because they belong
		// to the separately inflated head layout.
		iv_user_head = (ImageView) headView.findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
		tv_user_register = (TextView) headView.findViewById(R.id.tv_register);
		tv_user_login = (TextView) headView.findViewById(R.id.tv_login);
		
		iv_user_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// username is read at click time, so it holds the value from the most recent
				// initUser.
				if (!StringUtils.isEmpty(username)) {
					UIHelper.showUserInfoActivity(context);
				} else {
					checkLoginDialog();
				}
			}
		});
		tv_user_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showRegister(context);
			}
		});
		tv_user_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showLogin(context);
			}
		});
		
		// The content rows belong to the inner ScrollView returned by getPullRootView, so they are
		// found there.
		ScrollView sv = (ScrollView) scrollView.getPullRootView();
		
		// 个人等级
		sv.findViewById(R.id.user_grade_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(username)) {
					UIHelper.showMyGradeActivity(context);
				} else {
					checkLoginDialog();
				}
			}
		});
		// 我的账户
		sv.findViewById(R.id.user_account_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(username)) {
					UIHelper.showMyAccountActivity(context);
				} else {
					checkLoginDialog();
				}
			}
		});
		// 常见问题
		sv.findViewById(R.id.user_question_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row opens without a login check.
				UIHelper.showSingleTitleActivity(context, 3);
			}
		});
		// 我的交易
		sv.findViewById(R.id.user_trade_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(username)) {
					UIHelper.showMyTradeRecordActivity(context);
				} else {
					checkLoginDialog();
				}
			}
		});
		// 推广中心
		sv.findViewById(R.id.user_promote_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(username)) {
					UIHelper.showPromoteActivity(context);
				} else {
					checkLoginDialog();
				}
			}
		});
		// 在线客服
		sv.findViewById(R.id.user_service_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The customer-service dialog is also available without logging in.
				serviceDialog();
			}
		});
	}
	
	/**
	 * Shows a warning prompt with cancel and confirm buttons. Confirm closes the prompt and opens
	 * the login screen, and the header updates through onResume when the user comes back.
	 */
	void checkLoginDialog() {
		new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
							.setTitleText("请登录账号!")							
							.setCancelText("取消")
					        .setConfirmText("确定")
					        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									UIHelper.showLogin(context);
								}
							}).show();
	}
	
	/**
	 * Shows a dialog with the service icon and contact text. Its only button dismisses it.
	 */
	void serviceDialog() {
		new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
							.setCustomImage(R.drawable.icon_stock_service)	
							.setTitleText("小秘书微信号：sample_service")
					        .setConfirmText("确定")
					        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}).show();
	}
}
