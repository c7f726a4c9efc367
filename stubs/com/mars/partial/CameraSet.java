// Stand-in for the camera SDK's camera set: one tunnel and media client per UID, and the LAN search.
package com.mars.partial;

import android.content.Context;

import com.mars.cloud.MetaClient;
import com.mars.cloud.P2PTunnel;
import com.mars.cloud.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CameraSet {
	private static final Map<String, MetaClient.Client> _Clients = new LinkedHashMap<String, MetaClient.Client>();

	/** Readies the tunnel library; timeoutMs bounds connecting and waiting for the login answer. */
	public static void Initial(int mode, int threads, int timeoutMs) {
		P2PTunnel.LibInitial(timeoutMs);
	}

	/** Makes the tunnel for a UID and starts connecting; a known UID keeps its tunnel. */
	public static synchronized boolean CreateCamera(Context ctx, String uid, int channel, String account, String code) {
		if (uid == null || uid.length() == 0) return false;
		if (_Clients.containsKey(uid)) return true;
		_Clients.put(uid, new MetaClient.Client(new P2PTunnel(uid, account, code)));
		return true;
	}

	public static synchronized P2PTunnel GetTunnel(String uid) {
		MetaClient.Client c = _Clients.get(uid);
		return c == null ? null : c.GetTunnel();
	}

	public static P2PTunnel GetTunnel(MetaClient.Client client) {
		return client == null ? null : client.GetTunnel();
	}

	public static synchronized MetaClient.Client GetMetaClient(String uid) {
		return _Clients.get(uid);
	}

	public static synchronized int GetClientSize() {
		return _Clients.size();
	}

	/** Releases every tunnel and forgets them all. */
	public static synchronized void Finish() {
		for (MetaClient.Client c : _Clients.values())
			c.GetTunnel().Release();
		_Clients.clear();
	}

	/** Probes camera.host:camera.search.port over UDP and gathers the answers for timeoutMs: [{name, uid, ipaddr, port}]. */
	public static JSONArray SearchByLan(int timeoutMs) {
		JSONArray result = new JSONArray();
		Set<String> seen = new HashSet<String>();
		DatagramSocket s = null;
		try {
			s = new DatagramSocket();
			InetAddress host = InetAddress.getByName(System.getProperty("camera.host", "localhost"));
			int port = Integer.parseInt(System.getProperty("camera.search.port", "32108"));
			byte[] probe = "SEARCH".getBytes(StandardCharsets.US_ASCII);
			s.send(new DatagramPacket(probe, probe.length, host, port));
			long end = System.currentTimeMillis() + timeoutMs;
			byte[] buf = new byte[2048];
			while (true) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) break;
				s.setSoTimeout((int) left);
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					s.receive(p);
				} catch (SocketTimeoutException e) {
					break;
				}
				try {
					JSONObject j = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
					if (seen.add(j.optString("uid", ""))) result.put(j);
				} catch (Exception e) {
					Tools.Log_2.Print(2, "LAN search: bad answer from " + p.getAddress());
				}
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, CameraSet.class);
		} finally {
			if (s != null) s.close();
		}
		return result;
	}
}
