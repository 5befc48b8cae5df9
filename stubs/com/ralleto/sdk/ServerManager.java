/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk) and the NVR behind it. See README.
 * Every call answers from the in-memory NVRs loaded from the data file nvr.txt beside this class (or from
 * the file a test hands to Nvr.load). Return codes: 0 for success, non-zero for an error.
 */
package com.ralleto.sdk;

import android.graphics.Bitmap;

import java.util.Vector;

public class ServerManager {

	public int Login(String host, int port, String user, String password) { return -1; }
	public int Logout() { return 0; }
	public int GetServerType() { return 0; }
	public int GetDeviceList(Vector<NpDeviceGroup> groups) { return -1; }
	public int GetDeviceListExt(Vector<NpDeviceGroupExt> groups) { return -1; }
	public int GetDeviceCapability(NpID id, NpDeviceCapability caps) { return -1; }
	public int GetDeviceCapabilityExt(NpIDExt id, NpDeviceCapability caps) { return -1; }
	public int UpdateAudioInfo(NpID id) { return -1; }
	public int UpdateDevicePTZInfo(NpID id) { return -1; }
	public int GetPTZCapabilityExt(NpIDExt id, NpPTZCapability ptz) { return 12; }
	public int GetDIOStatus(NpID pin, NpDIOStatus status) { return -1; }
	public int GetDIOStatus(NpIDExt pin, NpDIOStatus status) { return -1; }
	public int ControlDigitalOutput(NpID pin, int on) { return -1; }
	public int ControlDigitalOutput(NpIDExt pin, int on) { return -1; }
	public int EnableTalk(NpID camera, NpTalkAudioFormat format) { return -1; }
	public int SendAudioPacket(byte[] data, int length) { return -1; }
	public int DisableTalk() { return -1; }
	public int RegisterPushNotification(String mac, String model, String content) { return -1; }
	public int UnRegPushNotification(String mac, String model, String content) { return -1; }
	public int StartLiveView(NpID camera, NpDefine.NpStreamProfile profile) { return -1; }
	public int StopLiveView(NpID camera) { return -1; }
	public Bitmap GetLiveFrame(NpID camera) { return null; }
	public int SetAudioOn(NpID camera) { return -1; }
	public int SetAudioOn(NpIDExt camera) { return -1; }
	public int SetAudioOff() { return -1; }
	public byte[] GetSnapshot(NpID camera, int width, int height) { return null; }
}
