package com.ralleto.liveviewer;

import com.ralleto.platform.android.NuApplication;

/**
 * Keeps the cameras of a logged-in server connected: starts the stream of each camera at status 4, passes its
 * frames on while it streams (status 3), and stops the ones at status 1. Ends when the server logs out.
 */
public class ServerHelper extends Thread {

	public ServerHelper(NuApplication app, RemoteServer server) { }
}
