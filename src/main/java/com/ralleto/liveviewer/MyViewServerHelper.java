package com.ralleto.liveviewer;

import com.ralleto.platform.android.NuApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The ServerHelper of a MyView: serves every server logged in for the MyView, each through its own ServerManager.
 */
public class MyViewServerHelper extends ServerHelper {

	public MyViewServerHelper(NuApplication app) { super(app, null); }

	@Override
	protected List<RemoteServer> servedServers() {
		List<RemoteServer> servers = new ArrayList<RemoteServer>();
		for (RemoteServer server : new ArrayList<RemoteServer>(app.serverList))
			if (server.getServerLoginMyView())
				servers.add(server);
		return servers;
	}
}
