// Stand-in for the camera SDK's callback base classes: video and audio data callbacks that do nothing until overridden.
package com.mars.cloud;

public class AbstractObject {
	public static abstract class IVideoDataCallback {
		protected boolean OnRawData(int channel, int codec, Object data, int size, long pts) {
			return true;
		}

		protected boolean OnDemuxData(int channel, int codec, Object data, int size, long pts, boolean IsKeyFrame) {
			return true;
		}

		protected boolean OnDecodedData(int channel, int codec, Object data, int size, long pts) {
			return true;
		}

		protected void OnProbeVideo(int channel, String mime, int width, int height) {
		}
	}

	public static abstract class IAudioDataCallback {
		protected boolean OnRawData(int channel, int codec, Object data, int size, long pts) {
			return true;
		}

		protected void OnProbeAudio(int channel, String mime, int sample, int channels, int bits, int flags) {
		}
	}
}
