/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk) and the NVR behind it. See README.
 * Every call answers from the in-memory NVRs loaded from the data file nvr.txt beside this class (or from
 * the file a test hands to Nvr.load). Return codes: 0 for success, non-zero for an error.
 */
package com.ralleto.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ServerManager {
	/** Error codes: the call failed (no session, unknown camera or pin, refused), no such server, wrong account. */
	private static final int ERROR = -1, ERROR_NO_SERVER = -2, ERROR_ACCOUNT = -3;
	/** GetPTZCapabilityExt's answer for a camera without PTZ. */
	private static final int ERROR_NO_PTZ = 12;
	/** Frame widths of the profiles ORIGINAL, NORMAL, LOW, MINIMUM (16:9). */
	private static final int[] WIDTHS = { 1280, 960, 640, 320 };

	private Nvr nvr;
	private Map<Nvr.Camera, NpDefine.NpStreamProfile> streams = new HashMap<Nvr.Camera, NpDefine.NpStreamProfile>();
	private Nvr.Camera audio, talk;
	private int frames;

	public synchronized int Login(String host, int port, String user, String password) {
		Logout();
		Nvr found = Nvr.find(host, port);
		if (found == null)
			return ERROR_NO_SERVER;
		if (!found.user.equals(user) || !found.password.equals(password))
			return ERROR_ACCOUNT;
		nvr = found;
		return 0;
	}

	public synchronized int Logout() {
		if (nvr == null)
			return ERROR;
		nvr = null;
		streams.clear();
		audio = talk = null;
		return 0;
	}

	public synchronized int GetServerType() { return nvr == null ? ERROR : nvr.type; }

	public synchronized int GetDeviceList(Vector<NpDeviceGroup> groups) {
		if (nvr == null)
			return ERROR;
		groups.clear();
		for (Nvr.Camera c : nvr.cameras) {
			NpDeviceGroup g = new NpDeviceGroup();
			g.id.centralID = c.centralID;
			g.id.localID = c.localID;
			g.name = c.name;
			for (Nvr.Pin p : c.inputs) g.inputs.add(subDevice(p));
			for (Nvr.Pin p : c.outputs) g.outputs.add(subDevice(p));
			groups.add(g);
		}
		return 0;
	}

	public synchronized int GetDeviceListExt(Vector<NpDeviceGroupExt> groups) {
		if (nvr == null)
			return ERROR;
		groups.clear();
		for (Nvr.Camera c : nvr.cameras) {
			NpDeviceGroupExt g = new NpDeviceGroupExt();
			g.id.centralID = c.centralID;
			g.id.localID = c.localID;
			g.name = c.name;
			for (Nvr.Pin p : c.inputs) g.inputs.add(subDeviceExt(p));
			for (Nvr.Pin p : c.outputs) g.outputs.add(subDeviceExt(p));
			groups.add(g);
		}
		return 0;
	}

	public synchronized int GetDeviceCapability(NpID id, NpDeviceCapability caps) { return capability(camera(id.centralID, id.localID), caps); }
	public synchronized int GetDeviceCapabilityExt(NpIDExt id, NpDeviceCapability caps) { return capability(camera(id.centralID, id.localID), caps); }
	public synchronized int UpdateAudioInfo(NpID id) { return camera(id.centralID, id.localID) == null ? ERROR : 0; }
	public synchronized int UpdateDevicePTZInfo(NpID id) { return camera(id.centralID, id.localID) == null ? ERROR : 0; }

	public synchronized int GetPTZCapabilityExt(NpIDExt id, NpPTZCapability ptz) {
		Nvr.Camera c = camera(id.centralID, id.localID);
		if (c == null)
			return ERROR;
		return c.ptz ? 0 : ERROR_NO_PTZ;
	}

	public synchronized int GetDIOStatus(NpID pin, NpDIOStatus status) { return dioStatus(pin(pin.centralID, pin.localID), status); }
	public synchronized int GetDIOStatus(NpIDExt pin, NpDIOStatus status) { return dioStatus(pin(pin.centralID, pin.localID), status); }
	public synchronized int ControlDigitalOutput(NpID pin, int on) { return controlOutput(pin(pin.centralID, pin.localID), on); }
	public synchronized int ControlDigitalOutput(NpIDExt pin, int on) { return controlOutput(pin(pin.centralID, pin.localID), on); }

	public synchronized int EnableTalk(NpID camera, NpTalkAudioFormat format) {
		Nvr.Camera c = camera(camera.centralID, camera.localID);
		if (c == null || !c.talk)
			return ERROR;
		format.m_bitsPerSample = 16;
		format.m_channels = 1;
		format.m_sampleRate = c.talkRate;
		format.m_sampleRequest = 160;
		talk = c;
		return 0;
	}

	public synchronized int SendAudioPacket(byte[] data, int length) {
		if (talk == null)
			return ERROR;
		nvr.talkBytes += length;
		return 0;
	}

	public synchronized int DisableTalk() {
		if (talk == null)
			return ERROR;
		talk = null;
		return 0;
	}

	public synchronized int RegisterPushNotification(String mac, String model, String content) {
		int token = content == null ? -1 : content.indexOf("token=");
		if (nvr == null || token < 0 || token + 6 == content.length())
			return ERROR;
		nvr.pushRegistrations.add(mac);
		return 0;
	}

	public synchronized int UnRegPushNotification(String mac, String model, String content) {
		return nvr != null && nvr.pushRegistrations.remove(mac) ? 0 : ERROR;
	}

	public synchronized int StartLiveView(NpID camera, NpDefine.NpStreamProfile profile) {
		Nvr.Camera c = camera(camera.centralID, camera.localID);
		if (c == null || profile == null)
			return ERROR;
		streams.put(c, profile);
		return 0;
	}

	public synchronized int StopLiveView(NpID camera) {
		Nvr.Camera c = camera(camera.centralID, camera.localID);
		if (c == null || streams.remove(c) == null)
			return ERROR;
		if (c == audio)
			audio = null;
		return 0;
	}

	public synchronized Bitmap GetLiveFrame(NpID camera) {
		Nvr.Camera c = camera(camera.centralID, camera.localID);
		NpDefine.NpStreamProfile profile = streams.get(c);
		if (profile == null)
			return null;
		int width = WIDTHS[profile.ordinal()];
		return frame(c, width, width * 9 / 16, frames++);
	}

	public synchronized int SetAudioOn(NpID camera) { return audioOn(camera(camera.centralID, camera.localID)); }
	public synchronized int SetAudioOn(NpIDExt camera) { return audioOn(camera(camera.centralID, camera.localID)); }

	public synchronized int SetAudioOff() {
		if (nvr == null)
			return ERROR;
		audio = null;
		return 0;
	}

	public synchronized byte[] GetSnapshot(NpID camera, int width, int height) {
		Nvr.Camera c = camera(camera.centralID, camera.localID);
		if (c == null)
			return null;
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame(c, width, height, frames).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		return jpeg.toByteArray();
	}

	private Nvr.Camera camera(int centralID, int localID) {
		if (nvr != null)
			for (Nvr.Camera c : nvr.cameras)
				if (c.centralID == centralID && c.localID == localID)
					return c;
		return null;
	}

	private Nvr.Pin pin(int centralID, int localID) {
		if (nvr != null)
			for (Nvr.Camera c : nvr.cameras) {
				for (Nvr.Pin p : c.inputs)
					if (p.centralID == centralID && p.localID == localID)
						return p;
				for (Nvr.Pin p : c.outputs)
					if (p.centralID == centralID && p.localID == localID)
						return p;
			}
		return null;
	}

	private static NpSubDevice subDevice(Nvr.Pin p) {
		NpSubDevice d = new NpSubDevice();
		d.id.centralID = p.centralID;
		d.id.localID = p.localID;
		d.name = p.name;
		d.privilege = p.privilege;
		return d;
	}

	private static NpSubDeviceExt subDeviceExt(Nvr.Pin p) {
		NpSubDeviceExt d = new NpSubDeviceExt();
		d.id.centralID = p.centralID;
		d.id.localID = p.localID;
		d.name = p.name;
		d.privilege = p.privilege;
		return d;
	}

	private static int capability(Nvr.Camera c, NpDeviceCapability caps) {
		if (c == null)
			return ERROR;
		caps.m_caps = (c.audio ? 1 << NpDeviceCapability.AUDIO : 0)
				| (c.talk ? 1 << NpDeviceCapability.TALK : 0)
				| (c.ptz ? 1 << NpDeviceCapability.PTZ : 0)
				| (c.profile ? 1 << NpDeviceCapability.PROFILE : 0)
				| (c.original ? 1 << NpDeviceCapability.ORIGINAL_PROFILE : 0);
		return 0;
	}

	private static int dioStatus(Nvr.Pin p, NpDIOStatus status) {
		if (p == null)
			return ERROR;
		status.m_is_on = p.on;
		return 0;
	}

	private static int controlOutput(Nvr.Pin p, int on) {
		if (p == null || !p.output || !p.privilege)
			return ERROR;
		p.on = on != 0;
		return 0;
	}

	private int audioOn(Nvr.Camera c) {
		if (c == null || !c.audio || !streams.containsKey(c))
			return ERROR;
		audio = c;
		return 0;
	}

	/** A frame of camera c: a background from its ids, a bar moved by the frame count, a square per output pin. */
	private static Bitmap frame(Nvr.Camera c, int width, int height, int count) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(c.centralID * 60 & 255, c.localID * 90 & 255, 128));
		canvas.drawRect(0, 0, width, height, paint);
		int bar = Math.max(1, width / 32);
		int x = count * bar % width;
		paint.setColor(Color.WHITE);
		canvas.drawRect(x, 0, x + bar, height, paint);
		int size = Math.max(1, height / 10);
		for (int i = 0; i < c.outputs.size(); i++) {
			paint.setColor(c.outputs.get(i).on ? Color.GREEN : Color.RED);
			canvas.drawRect(size / 2 + i * size * 3 / 2, size / 2, size * 3 / 2 + i * size * 3 / 2, size * 3 / 2, paint);
		}
		return bitmap;
	}
}
