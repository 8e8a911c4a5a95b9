/*
 * Shows the static about layout inside the shared base screen and reports no screen name.
 */
package com.bratania.dinnertable.activity;

import com.bratania.dinnertable.R;

/**
 * 关于
 * 
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreateMainView() {
		setMainView(R.layout.about);
	}

	@Override
	protected String getScreenName() {
		return null;
	}

}
