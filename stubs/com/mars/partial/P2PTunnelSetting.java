// Stand-in for the camera SDK's settings listeners: each asks or sets one camera setting over a tunnel and reports the answer.
package com.mars.partial;

import com.mars.cloud.P2PTunnel;
import com.mars.cloud.Tools;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Commands: device info 940 -> 941 (JSON), firmware upgrade 970 [int] -> 971 (JSON); an int setting with key k
 * uses 3000+10k get -> +1 [int value], +2 set [int value] -> +3 [int value][byte accepted] (ints little-endian).
 */
public class P2PTunnelSetting {
	static final int DEVICE_INFO = 940, FW_UPGRADE = 970, SETTING_BASE = 3000, WAIT_MS = 5000;

	public IntListener _VideoQualityListener = null;
	public TPNSIntervalListener _TPNSIntervalListener = null;
	public OverWritingModeListener _OverWritingModeListener = null;
	public RecordingDurationListener _RecordingDurationListener = null;
	public VideoBrighnessListener _VideoBrighnessListener = null;
	public MotionDetectModeListener _MotionDetectModeListener = null;
	public EventNotificationListener _EventNotificationListener = null;
	public RecordingModeListener _RecordingModeListener = null;
	public DeviceAlarmListener _DeviceAlarmListener = null;
	public DeviceBuzzerListener _DeviceBuzzerListener = null;
	public VideoOutListener _VideoOutListener = null;
	public VideoFlipModeListener _VideoFlipModeListener = null;
	public VideoEnvironmentModeListener _VideoEnvironmentModeListener = null;
	public DeviceInfoListener _DeviceInfoListener = null;
	public FwUpgradeListener _FwUpgradeListener = null;

	private static byte[] Int(int value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	private static void Background(Runnable r) {
		new Thread(r, "P2PTunnelSetting").start();
	}

	/** One int setting of the camera (key picks the command numbers). */
	public class IntListener {
		protected final P2PTunnel _Tunnel;
		protected final int _Channel;
		private final int _Type;

		public IntListener(P2PTunnel tunnel, int channel, int key) {
			_Tunnel = tunnel;
			_Channel = channel;
			_Type = SETTING_BASE + 10 * key;
		}

		public void GetValue(int value) {
		}

		public void SetValue(int value, boolean result) {
		}

		/** Asks the camera (on its own thread) and hands the answer to GetValue. */
		public void Get() {
			if (_Tunnel == null) return;
			Background(new Runnable() {
				public void run() {
					byte[] r = _Tunnel.Request(_Channel, _Type, Int(0), _Type + 1, WAIT_MS);
					if (r != null && r.length >= 4)
						GetValue(ByteBuffer.wrap(r).order(ByteOrder.LITTLE_ENDIAN).getInt());
				}
			});
		}

		/** Sends the value (on its own thread) and calls SetValue(value, accepted). */
		public void Set(final int value) {
			if (_Tunnel == null) {
				SetValue(value, false);
				return;
			}
			Background(new Runnable() {
				public void run() {
					byte[] r = _Tunnel.Request(_Channel, _Type + 2, Int(value), _Type + 3, WAIT_MS);
					SetValue(value, r != null && r.length >= 5 && r[4] == 1);
				}
			});
		}
	}

	public class TPNSIntervalListener extends IntListener {
		public TPNSIntervalListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 0);
		}
	}

	public class OverWritingModeListener extends IntListener {
		public OverWritingModeListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 1);
		}
	}

	public class RecordingDurationListener extends IntListener {
		public RecordingDurationListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 2);
		}
	}

	public class VideoBrighnessListener extends IntListener {
		public VideoBrighnessListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 3);
		}
	}

	public class MotionDetectModeListener extends IntListener {
		public MotionDetectModeListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 4);
		}
	}

	public class EventNotificationListener extends IntListener {
		public EventNotificationListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 5);
		}
	}

	public class RecordingModeListener extends IntListener {
		public RecordingModeListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 6);
		}
	}

	public class DeviceAlarmListener extends IntListener {
		public DeviceAlarmListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 7);
		}
	}

	public class DeviceBuzzerListener extends IntListener {
		public DeviceBuzzerListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 8);
		}
	}

	public class VideoOutListener extends IntListener {
		public VideoOutListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 9);
		}
	}

	public class VideoFlipModeListener extends IntListener {
		public VideoFlipModeListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 10);
		}
	}

	public class VideoEnvironmentModeListener extends IntListener {
		public VideoEnvironmentModeListener(P2PTunnel tunnel, int channel) {
			super(tunnel, channel, 11);
		}
	}

	private static JSONObject Json(byte[] r) {
		try {
			return r == null ? null : new JSONObject(new String(r, StandardCharsets.UTF_8));
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, P2PTunnelSetting.class);
			return null;
		}
	}

	/** Asks the camera for its firmware versions as soon as it is made; GetValue gets {"version", "tx_version"}. */
	public class DeviceInfoListener {
		public DeviceInfoListener(final P2PTunnel tunnel, final int channel) {
			if (tunnel == null) return;
			Background(new Runnable() {
				public void run() {
					JSONObject j = Json(tunnel.Request(channel, DEVICE_INFO, new byte[4], DEVICE_INFO + 1, WAIT_MS));
					if (j != null) GetValue(j);
				}
			});
		}

		public void GetValue(JSONObject value) {
		}
	}

	/** Asks the camera to upgrade; SetValue gets its status {"rx_status", "tx_status", "rx_version", "tx_version"}. */
	public class FwUpgradeListener {
		private final P2PTunnel _Tunnel;
		private final int _Channel;

		public FwUpgradeListener(P2PTunnel tunnel, int channel) {
			_Tunnel = tunnel;
			_Channel = channel;
		}

		public void SetValue(JSONObject value) {
		}

		public void Set(final int value) {
			if (_Tunnel == null) return;
			Background(new Runnable() {
				public void run() {
					SetValue(Json(_Tunnel.Request(_Channel, FW_UPGRADE, Int(value), FW_UPGRADE + 1, WAIT_MS)));
				}
			});
		}
	}
}
