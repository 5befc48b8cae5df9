package com.ralleto.platform.android.app;

import com.ralleto.platform.BaseActivity;

public class MyViewEditActivity extends BaseActivity {
}
