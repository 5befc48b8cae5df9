package com.ralleto.liveviewer;

import com.ralleto.platform.android.NuApplication;

/**
 * The ServerHelper of a MyView: serves every server logged in for the MyView, each through its own ServerManager.
 */
public class MyViewServerHelper extends ServerHelper {

	public MyViewServerHelper(NuApplication app) { super(app, null); }
}
