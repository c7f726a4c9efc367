// Stand-in for the camera SDK's command builders: stream quality get/set request bodies.
package com.mars.cloud;

public class P2PCommand {
	private static byte[] Content(int channel, byte quality) {
		byte[] data = new byte[8];
		data[0] = (byte) channel;
		data[1] = (byte) (channel >> 8);
		data[2] = (byte) (channel >> 16);
		data[3] = (byte) (channel >> 24);
		data[4] = quality;
		return data;
	}

	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			return Content(channel, (byte) 0);
		}
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			return Content(channel, quality);
		}
	}
}
