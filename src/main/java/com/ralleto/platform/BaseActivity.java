package com.ralleto.platform;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
