package com.bratania.dinnertable.widget.selectphoto;

import com.bratania.dinnertable.activity.BaseActivity;

/** SKELETON - to be written (issue 6) */
public class PhotoListActivity extends BaseActivity {
    @Override
    protected void onCreateMainView() {
    }

    @Override
    protected String getScreenName() {
        return null;
    }
}
