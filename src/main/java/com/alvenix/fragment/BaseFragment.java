/*
 * Fragment base that requires each subclass to implement initUI, which sets up views, and
 * initValue, which fills in values.
 */
package com.alvenix.fragment;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment{

	/**
	 * 初始化UI
	 */
	public abstract void initUI();
	
	/**
	 * 填充值
	 */
	public abstract void initValue();
	
}
