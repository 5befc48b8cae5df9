/*
 * Stores one server's connection, login, P2P, push and type settings, all serialized with it.
 * setServerInfo sets them together and the getters read them back. Only the push flag has its own
 * public setter; the server type has a protected one, which RemoteServer uses to record what the
 * server reports at login.
 */
package com.ralleto.liveviewer.ds;

import java.io.Serializable;

/**
 * A saved server: where it is, how to log in, and its push and type settings.
 */
public class ServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String host;
	private int port;
	private int playbackPort;
	private String userName;
	private String password;
	private int connectionType;
	private String p2pServerName;
	private String p2pServerId;
	private String p2pUserName;
	private String p2pUserPasswd;
	private boolean pushNotificationEnable;
	private String serverId;
	/**
	 * Type 5 makes RemoteServer use the extended device list and capability calls.
	 */
	private int serverType;

	public ServerInfo() {
	}

	/**
	 * Copies all fourteen fields through setServerInfo, so a field added there must also be passed
	 * here.
	 */
	public ServerInfo(ServerInfo s) {
		setServerInfo(s.name, s.host, s.port, s.playbackPort, s.userName, s.password, s.connectionType,
				s.p2pServerName, s.p2pServerId, s.p2pUserName, s.p2pUserPasswd, s.pushNotificationEnable,
				s.serverId, s.serverType);
	}

	/**
	 * Replaces every field, including serverType, which is otherwise changed only through
	 * setServerType.
	 */
	public void setServerInfo(String name, String host, int port, int playbackPort, String userName,
			String password, int connectionType, String p2pServerName, String p2pServerId, String p2pUserName,
			String p2pUserPasswd, boolean pushNotificationEnable, String serverId, int serverType) {
		this.name = name;
		this.host = host;
		this.port = port;
		this.playbackPort = playbackPort;
		this.userName = userName;
		this.password = password;
		this.connectionType = connectionType;
		this.p2pServerName = p2pServerName;
		this.p2pServerId = p2pServerId;
		this.p2pUserName = p2pUserName;
		this.p2pUserPasswd = p2pUserPasswd;
		this.pushNotificationEnable = pushNotificationEnable;
		this.serverId = serverId;
		this.serverType = serverType;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getPlaybackPort() {
		return playbackPort;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public String getP2pServerName() {
		return p2pServerName;
	}

	public String getP2pServerId() {
		return p2pServerId;
	}

	public String getP2pUserName() {
		return p2pUserName;
	}

	public String getP2pUserPasswd() {
		return p2pUserPasswd;
	}

	public boolean getPushNotificationEnable() {
		return pushNotificationEnable;
	}

	public void setPushNotificationEnable(boolean pushNotificationEnable) {
		this.pushNotificationEnable = pushNotificationEnable;
	}

	public String getServerId() {
		return serverId;
	}

	public int getServerType() {
		return serverType;
	}

	/**
	 * Protected, so only subclasses and this package can change the type; RemoteServer sets it
	 * from the server after each successful login.
	 */
	protected void setServerType(int serverType) {
		this.serverType = serverType;
	}
}
