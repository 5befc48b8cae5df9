package com.ralleto.liveviewer.ds;

import java.io.Serializable;

/**
 * The saved stream type of one camera, found by the server's host and port (or P2P id) and the camera's ids.
 */
public class CameraStreamInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean is_p2p_;
	public String ip_;
	public int port_;
	public String p2p_id_;
	public String central_id_;
	public String local_id_;
	public int stream_type_;
}
