package com.ralleto.platform.android.app;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralleto.platform.BaseActivity;
import com.ralleto.platform.android.NuApplication;

/**
 * Shows the MyView being edited: its name ("MyViewName" extra) and the camera names the live view
 * placed on the app.
 */
public class MyViewEditActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("MyViewName"));
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				((NuApplication) getApplication()).newMyViewCameraNameList));
		setContentView(list);
	}
}
