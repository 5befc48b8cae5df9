package com.ralleto.liveviewer.ds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A MyView: a named list of cameras from one or more servers. Entry i of the server id list is the id of the
 * server that holds camera i of the camera list.
 */
public class MyViewServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private List<String> serverIdList;
	private List<NpIDExtSerializable> cameraList;

	public MyViewServerInfo() {
		this("", new ArrayList<String>(), new ArrayList<NpIDExtSerializable>());
	}

	public MyViewServerInfo(String name, List<String> serverIdList, List<NpIDExtSerializable> cameraList) {
		this.name = name;
		this.serverIdList = new ArrayList<String>(serverIdList);
		this.cameraList = new ArrayList<NpIDExtSerializable>(cameraList);
	}

	public MyViewServerInfo(MyViewServerInfo s) {
		this(s.name, s.serverIdList, s.cameraList);
	}

	public String getName() {
		return name;
	}

	public List<String> getServerIdList() {
		return serverIdList;
	}

	public List<NpIDExtSerializable> getCameraList() {
		return cameraList;
	}
}
