/*
 * Stand-in for the NVRs behind the maker's native NVR SDK (com.ralleto.sdk): their accounts, cameras and I/O pins,
 * held in memory. They come from the data file nvr.txt beside this class (its header comment gives the format) unless
 * a test hands Nvr.load a file of its own. See README.
 */
package com.ralleto.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Nvr {
	static class Pin {
		int centralID, localID;
		String name;
		boolean on, privilege, output;
	}

	static class Camera {
		int centralID, localID, talkRate;
		String name;
		boolean audio, talk, ptz, profile, original;
		List<Pin> inputs = new ArrayList<Pin>();
		List<Pin> outputs = new ArrayList<Pin>();
	}

	private static List<Nvr> nvrs;

	String host, user, password;
	int port, type;
	List<Camera> cameras = new ArrayList<Camera>();
	/** Bytes of talk audio received. */
	public int talkBytes;
	/** MACs of the devices registered for push notifications. */
	public Set<String> pushRegistrations = new HashSet<String>();

	public static synchronized void load(InputStream in) throws IOException {
		List<Nvr> list = new ArrayList<Nvr>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Nvr nvr = null;
		Camera camera = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s+", 6);
			if (f[0].equals("server")) {
				nvr = new Nvr();
				nvr.host = f[1];
				nvr.port = Integer.parseInt(f[2]);
				nvr.user = f[3];
				nvr.password = f[4];
				nvr.type = Integer.parseInt(f[5]);
				list.add(nvr);
			} else if (f[0].equals("camera")) {
				camera = new Camera();
				camera.centralID = Integer.parseInt(f[1]);
				camera.localID = Integer.parseInt(f[2]);
				camera.name = line.split("\\s+", 5)[4];
				for (String flag : f[3].split(",")) {
					if (flag.equals("audio")) camera.audio = true;
					else if (flag.startsWith("talk:")) { camera.talk = true; camera.talkRate = Integer.parseInt(flag.substring(5)); }
					else if (flag.equals("ptz")) camera.ptz = true;
					else if (flag.equals("profile")) camera.profile = true;
					else if (flag.equals("original")) camera.original = true;
				}
				nvr.cameras.add(camera);
			} else if (f[0].equals("di") || f[0].equals("do")) {
				Pin pin = new Pin();
				pin.centralID = Integer.parseInt(f[1]);
				pin.localID = Integer.parseInt(f[2]);
				pin.on = f[3].equals("on");
				pin.privilege = f[4].equals("priv");
				pin.name = f[5];
				pin.output = f[0].equals("do");
				(pin.output ? camera.outputs : camera.inputs).add(pin);
			} else {
				throw new IOException("unknown line: " + line);
			}
		}
		nvrs = list;
	}

	public static synchronized Nvr find(String host, int port) {
		if (nvrs == null) {
			try {
				load(Nvr.class.getResourceAsStream("nvr.txt"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		for (Nvr nvr : nvrs)
			if (nvr.host.equals(host) && nvr.port == port)
				return nvr;
		return null;
	}
}
