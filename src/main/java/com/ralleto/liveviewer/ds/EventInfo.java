/*
 * Holds one camera event's fields as strings plus a read flag. setEventInfo sets all of them
 * together, and the getters read them back.
 */
package com.ralleto.liveviewer.ds;

import java.io.Serializable;

/**
 * One push notification event of a server's camera.
 */
public class EventInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String eventName;
	private String namelist;
	private String serverID;
	private String cameraID;
	private String eventTime;
	private String eventDate;
	private String eventType;
	private boolean isRead;
	private String eventDevice;
	private String eventID;

	public EventInfo() {
	}

	/**
	 * Copies every field through setEventInfo; the copy shares the same String objects, which
	 * cannot change.
	 */
	public EventInfo(EventInfo e) {
		setEventInfo(e.eventName, e.namelist, e.serverID, e.cameraID, e.eventTime, e.eventDate, e.eventType,
				e.isRead, e.eventDevice, e.eventID);
	}

	/**
	 * Sets all ten fields at once; there are no per-field setters, so changing one field means
	 * passing the others again.
	 */
	public void setEventInfo(String eventName, String namelist, String serverID, String cameraID,
			String eventTime, String eventDate, String eventType, boolean isRead, String eventDevice,
			String eventID) {
		this.eventName = eventName;
		this.namelist = namelist;
		this.serverID = serverID;
		this.cameraID = cameraID;
		this.eventTime = eventTime;
		this.eventDate = eventDate;
		this.eventType = eventType;
		this.isRead = isRead;
		this.eventDevice = eventDevice;
		this.eventID = eventID;
	}

	public String getEventName() {
		return eventName;
	}

	public String getNamelist() {
		return namelist;
	}

	public String getServerID() {
		return serverID;
	}

	public String getCameraID() {
		return cameraID;
	}

	public String getEventTime() {
		return eventTime;
	}

	public String getEventDate() {
		return eventDate;
	}

	public String getEventType() {
		return eventType;
	}
}
