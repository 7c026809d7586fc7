/*
 * Shows the logged-in user's avatar, user name, nickname and signature, read from UserDao by the
 * user name stored in MyPreference. The user is reloaded in onResume rather than onCreate, so
 * changes made in the edit screen show up when the user returns. The nickname and signature rows
 * open that edit screen with a title, the current value, a hint and a type number: 1 for nickname,
 * 2 for signature.
 */
package com.priroria.stock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priroria.stock.R;
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.db.entity.User;
import com.priroria.stock.glide.ImageManager;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

public class UserInfoActivity extends BaseFragmentActivity {

	private TextView textHeadTitle;
	private Button btnBack;

	private ImageView user_avatar_iv;
	private TextView phone;
	private TextView user_nick_tv;
	private TextView user_sign_tv;

	private MyPreference myPreference;
	private ImageManager mImageManager;
	/**
	 * Set by initUser from onResume, which runs after onCreate. It is in place before either row
	 * can be tapped.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initUser();
	}

	void initData() {
		myPreference = MyPreference.getInstance(this);
		mImageManager = new ImageManager(this);
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("个人信息");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		user_avatar_iv = (ImageView) findViewById(R.id.user_avatar_iv);
		phone = (TextView) findViewById(R.id.phone);
		user_nick_tv = (TextView) findViewById(R.id.user_nick_tv);
		user_sign_tv = (TextView) findViewById(R.id.user_sign_tv);

		findViewById(R.id.user_nick_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showEditInfoActivity(UserInfoActivity.this, "修改昵称", user.getNickName(), "请输入昵称", 1);
			}
		});
		findViewById(R.id.user_sign_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showEditInfoActivity(UserInfoActivity.this, "个性签名", user.getSignature(), "请输入个性签名", 2);
			}
		});
	}

	void initUser() {
		user = new UserDao(this).getUserWithName(myPreference.getUserName());
		// An empty image address falls back to the bundled default_user_logo; otherwise the stored
		// address is loaded. Both cases use ImageManager's circle loaders.
		if (StringUtils.isEmpty(user.getImgAddr())) {
			mImageManager.loadCircleResImage(R.drawable.default_user_logo, user_avatar_iv);
		} else {
			mImageManager.loadCircleImage(user.getImgAddr(), user_avatar_iv);
		}
		// The phone view shows the user's userName field.
		phone.setText(user.getUserName());
		user_nick_tv.setText(user.getNickName());
		user_sign_tv.setText(user.getSignature());
	}
}
