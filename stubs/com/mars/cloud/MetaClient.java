// Stand-in for the camera SDK's media client: starts/stops the camera's stream and audio, decodes JPEG frames, plays PCM.
package com.mars.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetaClient {
	public static final int CODEC_PCM = 1, CODEC_JPEG = 2, CODEC_BITMAP = 113;

	public static class Client {
		private final P2PTunnel _Tunnel;
		private final List<AbstractObject.IVideoDataCallback> _Video = new CopyOnWriteArrayList<AbstractObject.IVideoDataCallback>();
		private final List<AbstractObject.IAudioDataCallback> _Audio = new CopyOnWriteArrayList<AbstractObject.IAudioDataCallback>();
		private volatile boolean _Streaming = false, _AudioOn = false, _AudioProbed = false, _NoSpeaker = false;
		private int _Channel = 0, _Width = 0, _Height = 0, _LastSeq = -1;
		private AudioTrack _Track = null;

		public Client(P2PTunnel tunnel) {
			_Tunnel = tunnel;
			tunnel._Client = this;
		}

		public P2PTunnel GetTunnel() {
			return _Tunnel;
		}

		public void StartStream(int channel) {
			_Channel = channel;
			_Width = _Height = 0;
			_LastSeq = -1;
			_Streaming = true;
			_Tunnel.SendCommand(channel, P2PTunnel.STREAM_START, new byte[8], 0);
		}

		public void StopStream(int channel) {
			_Streaming = false;
			_Tunnel.SendCommand(channel, P2PTunnel.STREAM_STOP, new byte[8], 0);
		}

		public synchronized void SetAudioEnable(int channel, boolean on) {
			if (on == _AudioOn) return;
			_AudioOn = on;
			_AudioProbed = _NoSpeaker = false;
			_Tunnel.SendCommand(channel, on ? P2PTunnel.AUDIO_START : P2PTunnel.AUDIO_STOP, new byte[8], 0);
			if (!on && _Track != null) {
				try {
					_Track.stop();
					_Track.release();
				} catch (Exception ignored) {
				}
				_Track = null;
			}
		}

		public boolean IsAudioEnable(int channel) {
			return _AudioOn;
		}

		public void AddVideoCallback(AbstractObject.IVideoDataCallback cb) {
			if (cb != null && !_Video.contains(cb)) _Video.add(cb);
		}

		public void RemoveVideoCallback(AbstractObject.IVideoDataCallback cb) {
			_Video.remove(cb);
		}

		public void AddAudioCallback(AbstractObject.IAudioDataCallback cb) {
			if (cb != null && !_Audio.contains(cb)) _Audio.add(cb);
		}

		public void RemoveAudioCallback(AbstractObject.IAudioDataCallback cb) {
			_Audio.remove(cb);
		}

		/** After a (re)login the camera starts idle: ask again for what is on. */
		void OnConnected() {
			_LastSeq = -1;
			if (_Streaming) _Tunnel.SendCommand(_Channel, P2PTunnel.STREAM_START, new byte[8], 0);
			if (_AudioOn) _Tunnel.SendCommand(_Channel, P2PTunnel.AUDIO_START, new byte[8], 0);
		}

		/** A video frame: [long pts][int seq][JPEG]. */
		void OnVideo(int ch, byte[] payload) {
			if (!_Streaming || payload.length < 12) return;
			ByteBuffer b = ByteBuffer.wrap(payload);
			long pts = b.getLong();
			int seq = b.getInt();
			int size = payload.length - 12;
			int lost = (_LastSeq >= 0 && seq > _LastSeq + 1) ? seq - _LastSeq - 1 : 0;
			_LastSeq = seq;
			byte[] jpeg = new byte[size];
			System.arraycopy(payload, 12, jpeg, 0, size);
			for (AbstractObject.IVideoDataCallback cb : _Video) {
				cb.OnRawData(ch, CODEC_JPEG, jpeg, size, pts);
				cb.OnDemuxData(ch, CODEC_JPEG, jpeg, size, pts, true);
			}
			Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, size);
			_Tunnel.CountFrame(payload.length, lost + (bmp == null ? 1 : 0));
			if (bmp == null) return;
			boolean probe = bmp.getWidth() != _Width || bmp.getHeight() != _Height;
			_Width = bmp.getWidth();
			_Height = bmp.getHeight();
			for (AbstractObject.IVideoDataCallback cb : _Video) {
				if (probe) cb.OnProbeVideo(ch, "image/jpeg", _Width, _Height);
				cb.OnDecodedData(ch, CODEC_BITMAP, bmp, size, pts);
			}
		}

		/** An audio frame: [long pts][PCM 8 kHz 16-bit mono]. */
		void OnAudio(int ch, byte[] payload) {
			if (!_AudioOn || payload.length < 8) return;
			long pts = ByteBuffer.wrap(payload).getLong();
			int size = payload.length - 8;
			byte[] pcm = new byte[size];
			System.arraycopy(payload, 8, pcm, 0, size);
			if (!_AudioProbed) {
				_AudioProbed = true;
				for (AbstractObject.IAudioDataCallback cb : _Audio)
					cb.OnProbeAudio(ch, "audio/raw", 8000, 1, 16, 0);
			}
			for (AbstractObject.IAudioDataCallback cb : _Audio)
				cb.OnRawData(ch, CODEC_PCM, pcm, size, pts);
			Play(pcm);
		}

		private synchronized void Play(byte[] pcm) {
			if (!_AudioOn || _NoSpeaker) return;
			try {
				if (_Track == null) {
					int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
					_Track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
					_Track.play();
				}
				_Track.write(pcm, 0, pcm.length);
			} catch (Exception e) {
				_NoSpeaker = true;
				Tools.Log_2.Print(2, "No speaker : " + e);
			}
		}
	}
}
