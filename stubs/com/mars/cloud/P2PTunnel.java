// Stand-in for the camera SDK's P2P tunnel: one TCP link to the camera (stand-in) carrying login, commands, frames, audio and talk.
package com.mars.cloud;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire format (both directions): [int type][int channel][int length][payload], big-endian.
 * 1 login (UTF uid, account, code) -> 2 result (int: 2 connected, -4 wrong code, -5 unknown UID);
 * 10 video [long pts][int seq][JPEG]; 11 audio [long pts][PCM 8 kHz 16-bit mono]; 12 talk audio [PCM];
 * anything else is a command and is handed to the command callback.
 */
public class P2PTunnel {
	static final int LOGIN = 1, LOGIN_RESULT = 2, VIDEO = 10, AUDIO = 11, TALK_AUDIO = 12;
	static final int STREAM_START = 900, STREAM_STOP = 901, AUDIO_START = 910, AUDIO_STOP = 911;
	static final int TALK_START = 920, TALK_STOP = 921, TALK_REPLY = 1126;
	static final int SET_PASSWORD = 930, SET_PASSWORD_REPLY = 931, FORMAT_STORAGE = 960;

	public static abstract class ICommandCallback {
		public abstract void OnData(int channel, int type, byte[] data);
	}

	private static volatile boolean _LibReady = false;
	private static volatile int _Timeout = 3000;

	MetaClient.Client _Client = null;
	private String _UID, _Account, _Code;
	private volatile int _Status = 0;
	private volatile int _Session = 0;
	private Socket _Socket = null;
	private DataOutputStream _Out = null;
	private volatile ICommandCallback _Callback = null;
	private final List<Object[]> _Waits = new ArrayList<Object[]>(); // {Integer type, byte[] answer}
	private volatile boolean _Talking = false;

	private long _StatSec = 0;
	private int _Frames = 0, _Fails = 0, _LastFrames = 0, _LastFails = 0;
	private long _Bytes = 0, _LastBytes = 0;

	public P2PTunnel(String uid, String account, String code) {
		Reset(uid, account, code);
	}

	/** Marks the library ready (CameraSet.Initial) and sets the connect / answer timeout. */
	public static synchronized void LibInitial(int timeoutMs) {
		if (timeoutMs > 0) _Timeout = timeoutMs;
		_LibReady = true;
		P2PTunnel.class.notifyAll();
	}

	public static synchronized boolean WaitForP2PLibReady(int timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (!_LibReady && System.currentTimeMillis() < end)
				P2PTunnel.class.wait(Math.max(1, end - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return _LibReady;
	}

	/** Drops the link (if any) and connects again in the background with the given login. */
	public synchronized void Reset(String uid, String account, String code) {
		Release();
		_UID = uid;
		_Account = account;
		_Code = code;
		_Status = 1;
		final int session = _Session;
		new Thread(new Runnable() {
			public void run() {
				Run(session);
			}
		}, "P2PTunnel-" + uid).start();
	}

	public synchronized void Release() {
		_Session++;
		_Talking = false;
		_Status = 0;
		CloseSocket();
	}

	public int GetConnectStatus(int channel) {
		return _Status;
	}

	public boolean IsConnected(int channel) {
		return _Status == 2;
	}

	public boolean IsAlive() {
		return _Status == 2;
	}

	public boolean IsCreating() {
		return _Status == 1;
	}

	public String GetConnectionMode() {
		return "LAN";
	}

	private void Run(int session) {
		Socket s = new Socket();
		try {
			String host = System.getProperty("camera.host", "localhost");
			int port = Integer.parseInt(System.getProperty("camera.port", "32100"));
			s.connect(new InetSocketAddress(host, port), _Timeout);
			synchronized (this) {
				if (session != _Session) {
					s.close();
					return;
				}
				_Socket = s;
				_Out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			}
			ByteArrayOutputStream login = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(login);
			d.writeUTF(_UID);
			d.writeUTF(_Account == null ? "" : _Account);
			d.writeUTF(_Code == null ? "" : _Code);
			Write(session, LOGIN, 0, login.toByteArray());

			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			s.setSoTimeout(_Timeout);
			int type = in.readInt();
			in.readInt();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			int result = (type == LOGIN_RESULT && data.length >= 4) ? new DataInputStream(new ByteArrayInputStream(data)).readInt() : -6;
			if (!SetStatus(session, result)) return;
			if (result != 2) {
				CloseSocket(session);
				return;
			}
			s.setSoTimeout(0);
			if (_Client != null) _Client.OnConnected();
			while (true) {
				type = in.readInt();
				int ch = in.readInt();
				int len = in.readInt();
				if (len < 0 || len > (16 << 20)) throw new IOException("bad frame length " + len);
				data = new byte[len];
				in.readFully(data);
				if (session != _Session) return;
				Dispatch(type, ch, data);
			}
		} catch (SocketTimeoutException e) {
			if (SetStatus(session, (_Socket == s) ? -3 : -6)) CloseSocket(session);
		} catch (Exception e) {
			if (SetStatus(session, -6)) CloseSocket(session);
		} finally {
			if (session != _Session) try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private synchronized boolean SetStatus(int session, int status) {
		if (session != _Session) return false;
		_Status = status;
		return true;
	}

	private synchronized void CloseSocket(int session) {
		if (session == _Session) CloseSocket();
	}

	private void CloseSocket() {
		try {
			if (_Socket != null) _Socket.close();
		} catch (IOException ignored) {
		}
		_Socket = null;
		_Out = null;
	}

	private void Dispatch(int type, int ch, byte[] data) {
		if (type == VIDEO) {
			if (_Client != null) _Client.OnVideo(ch, data);
			return;
		}
		if (type == AUDIO) {
			if (_Client != null) _Client.OnAudio(ch, data);
			return;
		}
		if (type == TALK_REPLY && data.length > 0 && data[0] == 0) _Talking = false;
		synchronized (_Waits) {
			for (Object[] w : _Waits) {
				if ((Integer) w[0] == type && w[1] == null) {
					w[1] = data;
					_Waits.notifyAll();
					break;
				}
			}
		}
		ICommandCallback cb = _Callback;
		if (cb != null) {
			try {
				cb.OnData(ch, type, data);
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, P2PTunnel.class);
			}
		}
	}

	private boolean Write(int session, int type, int channel, byte[] data) {
		DataOutputStream out;
		synchronized (this) {
			if (session != _Session || _Out == null) return false;
			out = _Out;
		}
		try {
			synchronized (out) {
				out.writeInt(type);
				out.writeInt(channel);
				out.writeInt(data == null ? 0 : data.length);
				if (data != null) out.write(data);
				out.flush();
			}
			return true;
		} catch (IOException e) {
			if (SetStatus(session, -6)) CloseSocket(session);
			return false;
		}
	}

	/** Sends a command; returns 0 when it went out, -1 when the tunnel is not connected. */
	public int SendCommand(int channel, int type, byte[] data, int timeout) {
		int session;
		synchronized (this) {
			if (_Status != 2) return -1;
			session = _Session;
		}
		return Write(session, type, channel, data) ? 0 : -1;
	}

	/** Sends a command and waits for the first answer of replyType; null when not connected or no answer in time. */
	public byte[] Request(int channel, int type, byte[] data, int replyType, int timeoutMs) {
		Object[] w = new Object[]{replyType, null};
		synchronized (_Waits) {
			_Waits.add(w);
		}
		try {
			if (SendCommand(channel, type, data, timeoutMs) != 0) return null;
			long end = System.currentTimeMillis() + timeoutMs;
			synchronized (_Waits) {
				while (w[1] == null && System.currentTimeMillis() < end)
					_Waits.wait(Math.max(1, end - System.currentTimeMillis()));
				return (byte[]) w[1];
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			synchronized (_Waits) {
				_Waits.remove(w);
			}
		}
	}

	public void SetGetCommandCallback(ICommandCallback callback) {
		_Callback = callback;
	}

	public void StartAllCommandCallback() {
	}

	public void StopAllCommandCallback() {
		_Callback = null;
	}

	/** Asks the camera to change its security code; it does so only when the old one matches. 0 changed, -1 refused or no answer. */
	public int SetPassword(int channel, String oldCode, String newCode, int timeout) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeUTF(oldCode);
			d.writeUTF(newCode);
			byte[] r = Request(channel, SET_PASSWORD, b.toByteArray(), SET_PASSWORD_REPLY, timeout);
			if (r != null && r.length > 0 && r[0] == 1) {
				_Code = newCode;
				return 0;
			}
		} catch (IOException e) {
			Tools.ExceptionMsgPrintOut(e, P2PTunnel.class);
		}
		return -1;
	}

	public int SetFormatStorage(int channel, int storage, int timeout) {
		byte[] data = new byte[8];
		data[4] = (byte) storage;
		return SendCommand(channel, FORMAT_STORAGE, data, timeout);
	}

	/** Talk on: tells the camera and sends microphone audio until talk is off (or the camera refuses). */
	public int SetTalking_NEW(final int channel, boolean on, int a, int b) {
		if (!on) {
			_Talking = false;
			return SendCommand(channel, TALK_STOP, new byte[8], 0);
		}
		if (_Talking) return 0;
		final int session;
		synchronized (this) {
			session = _Session;
		}
		int r = SendCommand(channel, TALK_START, new byte[8], 0);
		if (r != 0) return r;
		_Talking = true;
		new Thread(new Runnable() {
			public void run() {
				AudioRecord rec = null;
				try {
					int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
					rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 1600));
					rec.startRecording();
					byte[] buf = new byte[640];
					long start = System.currentTimeMillis(), sent = 0;
					while (_Talking && session == _Session) {
						int n = rec.read(buf, 0, buf.length);
						if (n > 0) {
							byte[] pcm = new byte[n];
							System.arraycopy(buf, 0, pcm, 0, n);
							if (!Write(session, TALK_AUDIO, channel, pcm)) break;
							sent += n;
						}
						// 16 bytes a millisecond: never send faster than the microphone records
						long ahead = sent / 16 - (System.currentTimeMillis() - start);
						Thread.sleep(Math.max(ahead, n > 0 ? 0 : 40));
					}
				} catch (Exception e) {
					Tools.Log_2.Print(2, "Talk without microphone : " + e);
				} finally {
					if (rec != null) try {
						rec.release();
					} catch (Exception ignored) {
					}
				}
			}
		}, "P2PTunnel-talk").start();
		return 0;
	}

	/** Counts one arriving frame (lost = frames missing before it, or 1 when it didn't decode). */
	synchronized void CountFrame(int bytes, int lost) {
		Roll();
		_Frames++;
		_Bytes += bytes;
		_Fails += lost;
	}

	private void Roll() {
		long sec = System.currentTimeMillis() / 1000;
		if (sec == _StatSec) return;
		boolean last = (sec == _StatSec + 1);
		_LastFrames = last ? _Frames : 0;
		_LastBytes = last ? _Bytes : 0;
		_LastFails = last ? _Fails : 0;
		_Frames = _Fails = 0;
		_Bytes = 0;
		_StatSec = sec;
	}

	/** Frames that arrived in the last whole second. */
	public synchronized int GetFPS() {
		Roll();
		return _LastFrames;
	}

	/** Bytes that arrived in the last whole second. */
	public synchronized long GetBPS() {
		Roll();
		return _LastBytes;
	}

	/** Frames lost or undecodable in the last whole second. */
	public synchronized int GetFailFPS() {
		Roll();
		return _LastFails;
	}

	public void SetVideoBufferTime(int ms) {
	}

	public void SetAVInOneStream(boolean on) {
	}

	public void SetVideoForceDecode(boolean on) {
	}

	public void SetAVSync(boolean on, int sample, boolean b) {
	}
}
