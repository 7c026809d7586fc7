/*
 * Base activity for the screens. Its setContentView inflates the layout first and then binds
 * ButterKnife-annotated views, so subclasses get bindings right away.
 */
package com.priroria.stock.activity;

import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;

/**
 * 所有界面的基类，设置布局后绑定ButterKnife注解的控件
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ButterKnife.bind(this);
	}
}
