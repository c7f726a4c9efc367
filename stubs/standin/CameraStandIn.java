// Stand-in for the Wi-Fi baby camera itself: serves UIDs over TCP (P2PTunnel's wire format) and answers LAN-search probes over UDP.
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * A plain camera answering from its own state. Frames: [int type][int channel][int length][payload].
 * 1 login (UTF uid, account, code) -> 2 [int 2 | -4 wrong code | -5 unknown UID]; 900/901 stream on/off
 * (10 [long pts][int seq][JPEG] about 10 a second); 910/911 audio on/off (11 [long pts][100 ms of 8 kHz
 * 16-bit mono PCM tone]); 920/921 talk on/off (-> 1126 [1 accepted | 0 another client talks]), 12 talk PCM;
 * 802 -> 803 [channel][quality at 4]; 800 sets quality (byte 4); 1082 -> 1083 (IP, gateway, netmask at 4,
 * 20, 36); 930 (UTF old, new) -> 931 [1 changed | 0]; 940 -> 941 JSON versions; 960 format -> 961 [1];
 * 970 -> 971 JSON upgrade status; 2100 records FPS/BPS (LE ints at 0 and 4); 3000+10k get/set of int setting k
 * (k 0 = push interval). UDP probe "SEARCH" -> one JSON {name, uid, ipaddr, port} per UID.
 */
public class CameraStandIn {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** One served camera (UID) and its state. */
	static class Device {
		final String uid, name;
		String code, version = "100", txVersion = "0";
		int quality = 3;
		int[] lastRate = null;
		long framesSent = 0, talkBytes = 0, formats = 0, logins = 0;
		Conn talker = null;
		final Map<Integer, Integer> settings = new HashMap<Integer, Integer>();

		Device(String uid, String code, String name) {
			this.uid = uid;
			this.code = code;
			this.name = name;
		}
	}

	private final int width, height;
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final List<Conn> conns = new ArrayList<Conn>();
	private String ip = "127.0.0.1", gateway = "127.0.0.1", netmask = "255.0.0.0";
	private ServerSocket server;
	private DatagramSocket search;

	public CameraStandIn(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public CameraStandIn() {
		this(640, 480);
	}

	public synchronized CameraStandIn add(String uid, String code, String name) {
		devices.put(uid, new Device(uid, code, name));
		return this;
	}

	/** Binds the TCP and UDP ports (0 = any free port) and starts serving. */
	public synchronized void start(int port, int searchPort) throws IOException {
		server = new ServerSocket(port);
		search = new DatagramSocket(searchPort);
		final ServerSocket srv = server;
		final DatagramSocket udp = search;
		Thread accept = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Conn c = new Conn(srv.accept());
						synchronized (CameraStandIn.this) {
							conns.add(c);
						}
						Thread t = new Thread(c, "standin-conn");
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "standin-accept");
		accept.setDaemon(true);
		accept.start();
		Thread answer = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[512];
				try {
					while (true) {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						udp.receive(p);
						if (!new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).startsWith("SEARCH")) continue;
						for (String reply : searchReplies()) {
							byte[] b = reply.getBytes(StandardCharsets.UTF_8);
							udp.send(new DatagramPacket(b, b.length, p.getAddress(), p.getPort()));
						}
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "standin-search");
		answer.setDaemon(true);
		answer.start();
	}

	public synchronized void stop() {
		try {
			if (server != null) server.close();
		} catch (IOException ignored) {
		}
		if (search != null) search.close();
		dropAll();
	}

	/** Closes every client connection (the clients see the link drop). */
	public void dropAll() {
		List<Conn> all;
		synchronized (this) {
			all = new ArrayList<Conn>(conns);
		}
		for (Conn c : all) c.close();
	}

	public synchronized int getPort() {
		return server.getLocalPort();
	}

	public synchronized int getSearchPort() {
		return search.getLocalPort();
	}

	public synchronized int getClientCount() {
		int n = 0;
		for (Conn c : conns) if (c.device != null) n++;
		return n;
	}

	public synchronized int getQuality(String uid) {
		return devices.get(uid).quality;
	}

	public synchronized String getCode(String uid) {
		return devices.get(uid).code;
	}

	/** Clients talking to this UID now (0 or 1). */
	public synchronized int getTalkingCount(String uid) {
		return devices.get(uid).talker == null ? 0 : 1;
	}

	public synchronized long getTalkBytes(String uid) {
		return devices.get(uid).talkBytes;
	}

	/** The last push interval set (the app sends its interval index), -1 when none. */
	public synchronized int getPushInterval(String uid) {
		Integer v = devices.get(uid).settings.get(0);
		return v == null ? -1 : v;
	}

	/** The last 2100 report {fps, bps}, null when none. */
	public synchronized int[] getLastRate(String uid) {
		return devices.get(uid).lastRate;
	}

	public synchronized long getFramesSent(String uid) {
		return devices.get(uid).framesSent;
	}

	/** Logins this UID accepted (each connect or reconnect with the right code). */
	public synchronized long getLoginCount(String uid) {
		return devices.get(uid).logins;
	}

	public synchronized long getFormatCount(String uid) {
		return devices.get(uid).formats;
	}

	public synchronized void setVersions(String uid, String version, String txVersion) {
		devices.get(uid).version = version;
		devices.get(uid).txVersion = txVersion;
	}

	public synchronized void setNetwork(String ip, String gateway, String netmask) {
		this.ip = ip;
		this.gateway = gateway;
		this.netmask = netmask;
	}

	private synchronized List<String> searchReplies() {
		List<String> r = new ArrayList<String>();
		for (Device d : devices.values())
			r.add("{\"name\":" + quote(d.name) + ",\"uid\":" + quote(d.uid) + ",\"ipaddr\":" + quote(ip)
					+ ",\"port\":" + server.getLocalPort() + "}");
		return r;
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	static byte[] le(int... values) {
		ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values) b.putInt(v);
		return b.array();
	}

	/** One client connection: a reader (this thread) and a sender thread for frames and audio. */
	class Conn implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		volatile Device device = null;
		volatile boolean streaming = false, audio = false, closed = false;
		int seq = 0;
		double phase = 0;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		void send(int type, int channel, byte[] data) throws IOException {
			synchronized (out) {
				out.writeInt(type);
				out.writeInt(channel);
				out.writeInt(data.length);
				out.write(data);
				out.flush();
			}
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			synchronized (CameraStandIn.this) {
				conns.remove(this);
				if (device != null && device.talker == this) device.talker = null;
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (!closed) {
					int type = in.readInt();
					int ch = in.readInt();
					int len = in.readInt();
					if (len < 0 || len > (1 << 20)) break;
					byte[] data = new byte[len];
					in.readFully(data);
					if (device == null && type != 1) break;
					handle(type, ch, data);
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		private void login(byte[] data) throws IOException {
			DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
			String uid = d.readUTF();
			d.readUTF(); // account: this camera has only its security code
			String code = d.readUTF();
			int result;
			synchronized (CameraStandIn.this) {
				Device dev = devices.get(uid);
				result = dev == null ? -5 : (dev.code.equals(code) ? 2 : -4);
				if (result == 2) {
					device = dev;
					dev.logins++;
				}
			}
			send(2, 0, ByteBuffer.allocate(4).putInt(result).array());
			if (result != 2) {
				close();
				return;
			}
			Thread sender = new Thread(new Runnable() {
				public void run() {
					sendLoop();
				}
			}, "standin-send");
			sender.setDaemon(true);
			sender.start();
		}

		private void handle(int type, int ch, byte[] data) throws IOException {
			Device d = device;
			switch (type) {
				case 1:
					if (d == null) login(data);
					return;
				case 12:
					synchronized (CameraStandIn.this) {
						if (d.talker == this) d.talkBytes += data.length;
					}
					return;
				case 900:
				case 901:
					streaming = (type == 900);
					return;
				case 910:
				case 911:
					audio = (type == 910);
					return;
				case 920: {
					boolean ok;
					synchronized (CameraStandIn.this) {
						ok = d.talker == null || d.talker == this;
						if (ok) d.talker = this;
					}
					send(1126, ch, new byte[]{(byte) (ok ? 1 : 0), 0, 0, 0});
					return;
				}
				case 921:
					synchronized (CameraStandIn.this) {
						if (d.talker == this) d.talker = null;
					}
					return;
				case 800:
					if (data.length > 4 && data[4] > 0) synchronized (CameraStandIn.this) {
						d.quality = data[4];
					}
					return;
				case 802: {
					byte[] r = new byte[8];
					System.arraycopy(le(ch), 0, r, 0, 4);
					synchronized (CameraStandIn.this) {
						r[4] = (byte) d.quality;
					}
					send(803, ch, r);
					return;
				}
				case 1082: {
					byte[] r = new byte[52];
					String[] f;
					synchronized (CameraStandIn.this) {
						f = new String[]{ip, gateway, netmask};
					}
					for (int i = 0; i < 3; i++) {
						byte[] a = f[i].getBytes(StandardCharsets.US_ASCII);
						System.arraycopy(a, 0, r, 4 + 16 * i, Math.min(15, a.length));
					}
					send(1083, ch, r);
					return;
				}
				case 930: {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					String old = in.readUTF(), now = in.readUTF();
					boolean ok;
					synchronized (CameraStandIn.this) {
						ok = d.code.equals(old) && now.length() > 0;
						if (ok) d.code = now;
					}
					send(931, ch, new byte[]{(byte) (ok ? 1 : 0), 0, 0, 0});
					return;
				}
				case 940: {
					String json;
					synchronized (CameraStandIn.this) {
						json = "{\"version\":" + quote(d.version) + ",\"tx_version\":" + quote(d.txVersion) + "}";
					}
					send(941, ch, json.getBytes(StandardCharsets.UTF_8));
					return;
				}
				case 960:
					synchronized (CameraStandIn.this) {
						d.formats++;
					}
					send(961, ch, new byte[]{1, 0, 0, 0});
					return;
				case 970: {
					String json;
					synchronized (CameraStandIn.this) { // no newer firmware on this camera
						json = "{\"rx_status\":\"0\",\"tx_status\":\"0\",\"rx_version\":" + quote(d.version)
								+ ",\"tx_version\":" + quote(d.txVersion) + "}";
					}
					send(971, ch, json.getBytes(StandardCharsets.UTF_8));
					return;
				}
				case 2100:
					if (data.length >= 8) {
						ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
						synchronized (CameraStandIn.this) {
							d.lastRate = new int[]{b.getInt(0), b.getInt(4)};
						}
					}
					return;
			}
			if (type >= 3000 && type < 4000 && type % 10 == 0) {
				int value;
				synchronized (CameraStandIn.this) {
					Integer v = d.settings.get((type - 3000) / 10);
					value = v == null ? 0 : v;
				}
				send(type + 1, ch, le(value));
			} else if (type >= 3000 && type < 4000 && type % 10 == 2 && data.length >= 4) {
				int value = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
				boolean ok = value >= 0;
				if (ok) synchronized (CameraStandIn.this) {
					d.settings.put((type - 3000) / 10, value);
				}
				byte[] r = new byte[]{0, 0, 0, 0, (byte) (ok ? 1 : 0)};
				System.arraycopy(le(value), 0, r, 0, 4);
				send(type + 1, ch, r);
			}
		}

		private void sendLoop() {
			long start = System.currentTimeMillis();
			try {
				while (!closed) {
					long pts = System.currentTimeMillis() - start;
					if (streaming) {
						long n;
						String name;
						synchronized (CameraStandIn.this) {
							n = ++device.framesSent;
							name = device.name;
						}
						byte[] jpeg = draw(name, n);
						ByteBuffer b = ByteBuffer.allocate(12 + jpeg.length);
						b.putLong(pts).putInt(seq++).put(jpeg);
						send(10, 0, b.array());
					}
					if (audio) {
						ByteBuffer b = ByteBuffer.allocate(8 + 1600);
						b.putLong(pts);
						b.order(ByteOrder.LITTLE_ENDIAN);
						for (int i = 0; i < 800; i++) {
							b.putShort((short) (Math.sin(phase) * 8000));
							phase += 2 * Math.PI * 440 / 8000;
						}
						send(11, 0, b.array());
					}
					Thread.sleep(100);
				}
			} catch (Exception e) {
				close();
			}
		}

		private byte[] draw(String name, long n) throws IOException {
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(30, 60, 90));
			g.fillRect(0, 0, width, height);
			g.setColor(Color.ORANGE);
			g.fillRect((int) (n * 8 % Math.max(1, width)), height - 20, 20, 20);
			try {
				g.setColor(Color.WHITE);
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 12)));
				g.drawString(name, 20, height / 3);
				g.drawString("#" + n, 20, height / 2);
			} catch (Throwable noFonts) {
				// no fonts on this machine: the moving block still marks each frame
			}
			g.dispose();
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", jpeg);
			return jpeg.toByteArray();
		}
	}

	/** Usage: CameraStandIn [--port N] [--search-port N] [--size WxH] UID:code:name ... */
	public static void main(String[] args) throws Exception {
		int port = 32100, searchPort = 32108, w = 640, h = 480;
		List<String[]> uids = new ArrayList<String[]>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--search-port")) searchPort = Integer.parseInt(args[++i]);
			else if (args[i].equals("--size")) {
				String[] s = args[++i].split("x");
				w = Integer.parseInt(s[0]);
				h = Integer.parseInt(s[1]);
			} else uids.add(args[i].split(":", 3));
		}
		if (uids.isEmpty()) {
			System.err.println("usage: CameraStandIn [--port N] [--search-port N] [--size WxH] UID:code:name ...");
			System.exit(2);
		}
		CameraStandIn cam = new CameraStandIn(w, h);
		for (String[] u : uids) cam.add(u[0], u.length > 1 ? u[1] : "000000", u.length > 2 ? u[2] : u[0]);
		cam.start(port, searchPort);
		System.out.println("camera stand-in: TCP " + cam.getPort() + ", LAN search UDP " + cam.getSearchPort() + ", " + uids.size() + " UID(s), " + w + "x" + h);
		Thread.currentThread().join(); // serve until killed
	}
}
