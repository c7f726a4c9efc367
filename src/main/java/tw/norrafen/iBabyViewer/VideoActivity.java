/*
 * Runs the main camera screen: it loads the stored cameras, opens a P2P tunnel for each, lists
 * them with a status refreshed every second, and streams live video and audio from the row the
 * user starts. Playback flows from the play click through startStream, which registers
 * VideoCallback, AudioCallback and CommandCallback on the camera's MetaClient. Decoded frames
 * reach OnVideoFrame and are drawn into Monitor. Statics such as _this, _DeviceInfoFile and
 * CheckversionHandler are shared with the static helpers. The first connected status seen by
 * GetConnectStatus starts the firmware-version check and a once-per-second FPS and bit-rate report
 * to the playing camera.
 */
package tw.norrafen.iBabyViewer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.mars.cloud.AbstractObject;
import com.mars.cloud.MetaClient;
import com.mars.cloud.P2PTunnel;
import com.mars.cloud.Tools;
import com.mars.cloud.Tools.Log_2;
import com.mars.partial.CameraSet;
import com.mars.partial.DatabaseManager;
import com.mars.partial.DatabaseManagerV1;
import com.mars.partial.DeviceInfo;
import com.mars.partial.P2PTunnelSetting;
import com.mars.partial.RenderTools;
import com.mars.partial.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressWarnings({"RedundantSuppression", "unused"})
public class VideoActivity extends Activity {
	// Request codes given to requestPermissions; onRequestPermissionsResult branches on them, so
	// they must stay distinct. REQUEST_CODE_CAMERA_ADD is instead an activity-result code, the
	// only one onActivityResult acts on.
	private static final int REQUEST_PERMISSION_MICROPHONE_CODE = 2;
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 3;
	private static final int REQUEST_PERMISSION_SMARTLINK_CODE = 4;
	private static final int REQUEST_CODE_CAMERA_ADD = 0;
	// Passed, with the package label below, to GCMReceiver.Init on the background registration
	// thread started in onCreate.
	public static final String _tutkGCMSenderID = "YOUR_GCM_SENDER_ID";
	public static final String _tutkGCMPackageName = "tw.norrafen.iBabyViewer(Android)";
	// Starts as a bare file name. The first onCreate in a process prefixes it with the app's
	// private files directory, so "DevInfo.dat" becomes "<filesDir>/DevInfo.dat". Every load and
	// save of the camera database uses this path.
	public static String _DeviceInfoFile = "DevInfo.dat";
	// Static handle to the running activity, used by static helpers and worker threads to reach
	// resources and show dialogs. ExitThisPage clears it, after which GetConnectStatus answers the
	// plain text "Offline".
	public static VideoActivity _this = null;
	// Shared tunnel settings object; the version-check handler installs its device-info listener
	// here.
	public static final P2PTunnelSetting mSetting = new P2PTunnelSetting();
	// Set by the version-check handler to the tunnel of each stored camera it visits in turn.
	public static P2PTunnel _Tunnel;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	// Static, so the version check in GetConnectStatus fires once per process, on the first
	// connected status of any camera.
	private static boolean _IsGetDeviceInfo = true;
	// Created in onCreate. It receives the delayed empty message from GetConnectStatus and then
	// builds the firmware listeners and schedules both timer tasks.
	private static Handler CheckversionHandler = null;
	public static final int horizontal_direction = 2;
	public static final int vertical_direction = 1;
	private DeviceListAdapter DevListAdapter = null;
	private ListView DeviceListView = null;
	// Created with the activity on the main thread, so the status checker it reposts also runs
	// there.
	private Handler _ClientStatusCheckHandler = new Handler();
	private JSONObject _DeviceInfo = null;
	// The view that receives live frames: the playing row's image in portrait, or ivVideoPlay in
	// landscape. OnVideoFrame draws into it only while its tag equals videoPlayPosition.
	private ImageView Monitor = null;
	// Passed to both PTZ controllers in ModifyRenderSize.
	private boolean _IsPTZFlip = true;
	// -1 means no row plays. Otherwise it is the list position whose row shows the stream and
	// whose image tag must match Monitor's.
	private int videoPlayPosition = -1;
	// 0 normally; onRequestPermissionsResult sets 1, and onStop and the reconnect button set 0
	// again.
	private int requestBack = 0;
	private ImageButton albumButton2;
	private ImageButton snapshotButton2;
	private ImageButton audioButton2;
	private ImageButton microphoneButton2;
	// These point at whichever audio and microphone buttons are in use: the landscape popup's
	// pair, or the row pair last wired by getView's click handlers. The toggle methods change the
	// icons through them.
	private ImageButton audio;
	private ImageButton microphone;
	// Play overlay of the row now playing; hidden while that row plays and shown again when
	// another row starts, on reconnect, or on stop.
	private ImageView startPlay;
	private Button resetConnect;
	private LinearLayout currentBottomControl;
	// Label of resetConnect, kept so a rebuilt portrait layout shows the same text.
	private String btnTxt = "";
	// Orientation as seen by getView. Together with first, it lets getView call ModifyRenderSize
	// once after the landscape layout is built.
	private int direction = vertical_direction;
	private boolean first = false;
	// Touch tracking for dispatchTouchEvent: the last pointer position, summed travel in whole
	// pixels, and the down time in milliseconds.
	private float DownX;
	private float DownY;
	private int moveX;
	private int moveY;
	private long currentMS;
	// Guards the wrong-password dialog. ResetPassword clears it so the one-second refresh does not
	// open the dialog again. onResume sets it again, and so does storing a new password.
	private boolean dialogFlag = true;
	// Set by the reconnect button. The next row refresh whose status is not connecting closes the
	// waiting dialog and clears it.
	private boolean btnReset = false;
	private ModifyPasswordDialog passwordDialog = new ModifyPasswordDialog();
	// Landscape-only popup holding the snapshot, album, audio and microphone buttons. It is
	// created by setupViewInLandscapeLayout and dismissed by the portrait layout, onStop and
	// onDestroy.
	private PopupWindow popupWindow = null;
	private RelativeLayout panel_bottomBar = null;
	// The shown layout: vertical_direction (portrait) or horizontal_direction (landscape). It
	// decides whether dispatchTouchEvent handles taps.
	private int layoutDirection = vertical_direction;
	// Redraws the camera list and then reposts itself every 1000 ms, so once run it keeps
	// refreshing. Each refresh reruns getView, which rereads every tunnel's status.
	private Runnable _ClientStatusChecker = new Runnable() {
		public void run() {
			try {
				if (DevListAdapter != null) {
					DevListAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
			// The repost sits in its own try, so a refresh that throws still schedules the next
			// one.
			try {
				if (_ClientStatusCheckHandler != null && _ClientStatusChecker != null) {
					_ClientStatusCheckHandler.postDelayed(_ClientStatusChecker, 1000);
				}
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
		}
	};
	// Created once and reused. startStream sets each one's _Activity so the client's data reaches
	// this activity, and the stop paths remove the video and audio callbacks from _Client.
	private VideoCallback _VideoCallback = new VideoCallback();
	private AudioCallback _AudioCallback = new AudioCallback();
	private CommandCallback _CommandCallback = new CommandCallback();
	private RenderTools.DefaultRenderViewTouchListener OnRenderViewTouchListener = new RenderTools.DefaultRenderViewTouchListener();
	// Stream objects for the playing camera: _Client is its MetaClient, mTunnel its tunnel and
	// mDevice its stored record. They are set by the play click and startStream, and cleared again
	// on stop or switch.
	private MetaClient.Client _Client = null;
	private P2PTunnel mTunnel = null;
	private DeviceInfo mDevice = null;
	private Timer UpdateInfoTimer = null;
	private String mConnectionMode = null;
	private String mDevUID = null;
	// Size of the last decoded frame, 0 until a frame arrives. startStream proceeds only while the
	// height is not positive, and ModifyRenderSize waits for both values to be positive.
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	// Channel given to the audio-enable and talk calls.
	private int mSelectedChannel = 0;
	private boolean _isAudio = false;
	private boolean _isTalk = false;
	private long _TimerTick = 0;
	// PTS of the last audio frame, -1 until one arrives; shown in the debug overlay beside the
	// video PTS.
	private long mAudioPTS = -1;
	private long _TimeTick_Sec = 0;
	private int _FPSTick = 0;
	private int _FPS = 0;
	// Last frame shown. saveLastBitmap stores it as the row snapshot, takePhoto writes it to a
	// file, and getView prefers it over the stored snapshot.
	private Bitmap _CurrentBitmap = null;
	private BitmapDrawable bg = null;
	private BitmapDrawable bgSplit = null;

	private int _PrevOnLineCount = 0;
	private int StreamCount = 0;

	// One timer thread runs both the delayed camera registration and the one-second bit-rate
	// report; onDestroy cancels it.
	private Timer _sendCmdTimer = new Timer();
	// True while frames arrive: OnVideoFrame sets it, and onPause and onStop clear it, so the
	// report task sends only during playback.
	private boolean _SendBPSCommand = false;
	private TimerTask _cmdTask;
	// Requested together under REQUEST_PERMISSION_CAMERA_CODE when a snapshot lacks write access.
	private static String[] PERMISSIONS_STORAGE = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	//初始化程序
	public static void FastInitial(final Context _parent) {
		try {
			// Registers every stored camera through CreateCamera in database order. The catch sits
			// outside the loop, so an exception stops registration at that device.
			for (int i = 0; i < DatabaseManager.DataCount(); i++) {
				CreateCamera((DeviceInfo) DatabaseManager.Get(i));
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		// A window feature must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);

		try {
			// Asks for the microphone up front. The answer reaches onRequestPermissionsResult,
			// which for this code only sets requestBack.
			if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.RECORD_AUDIO},
						REQUEST_PERMISSION_MICROPHONE_CODE);
			}

			FirebaseApp.initializeApp(this.getApplicationContext());
			Tools.EnableUncaughtExceptionHandler(this);

			ContextWrapper cw1 = new ContextWrapper(this);
			String app_dir = cw1.getFilesDir().getAbsolutePath();
			// The prefix is applied once per process. Later onCreate calls find the files
			// directory already in the path and skip both assignments, including _this.
			if (app_dir.length() > 0 && !_DeviceInfoFile.contains(app_dir)) {
				VideoActivity._this = this;
				_DeviceInfoFile = new ContextWrapper(this).getFilesDir().getAbsolutePath() + "/" + _DeviceInfoFile;
			}
			// Below API 14 the action bar gets a tiled striped background.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
				bg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				getActionBar().setBackgroundDrawable(bg);
			}
			DevListAdapter = new DeviceListAdapter(this);

			// This dialog is closed by initCameraList's PostProcessorUI or by a row refresh.
			Tools.ShowWaitingDialog(_this, "", _this.getString(R.string.connstus_connecting));

			// A non-null result means a network is available. The retry button below loads the
			// camera list and builds the view once one is.
			if (Tools.IsNetworkAvailable(this.getApplicationContext()) != null) {
				initCameraList();
				setupView();
			} else {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				setContentView(R.layout.no_network_connection);
				Button retryBtn = (Button) findViewById(R.id.btnRetry);
				retryBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						try {
							if (Tools.IsNetworkAvailable(_this.getApplicationContext()) != null) {
								initCameraList();
								setupView();
							}
						} catch (Exception e) {
							Tools.ExceptionMsgPrintOut(e, new Object() {
							}.getClass());
						}
					}
				});
			}

			// The root check runs at most once per process, sharing SplashScreenActivity's static
			// flag, and is skipped in debugger mode.
			if (!SplashScreenActivity.IsCheckedRooted && !DatabaseManager._SystemInfo._IsDebuggerMode) {
				SplashScreenActivity.IsCheckedRooted = true;
				CheckRooted();
			}

			IntentFilter filter = new IntentFilter();
			filter.addAction(VideoActivity.class.getName());

			// GCM registration runs on its own thread, so a slow registration does not hold up
			// onCreate.
			Thread GCMThreaded = new Thread(new Runnable() {
				public void run() {
					try {
						Log_2.Print(3, "Try Registry GCM service");
						GCMReceiver.Init(_this, _tutkGCMSenderID, _tutkGCMPackageName, _DeviceInfoFile);
					} catch (Exception e) {
						Tools.ExceptionMsgPrintOut(e, new Object() {
						}.getClass());
					}
				}
			});
			GCMThreaded.start();
			// Runs on the main thread when GetConnectStatus first sees a connected camera. It
			// attaches a device-info listener for the stored cameras, then schedules one
			// CreateCamera pass after 1 s and the repeating bit-rate report.
			CheckversionHandler = new Handler() {
				public void handleMessage(Message msg) {
					for (int i = 0; i < DatabaseManager.DataCount(); i++) {
						final DeviceInfo _info = (DeviceInfo) DatabaseManager.Get(i);
						_Tunnel = CameraSet.GetTunnel(_info.UID);

						mSetting._DeviceInfoListener = mSetting.new DeviceInfoListener(_Tunnel, _info.ChannelIndex) {
							@SuppressWarnings("SpellCheckingInspection")
							public void GetValue(final JSONObject _value) {
								// A null report is ignored. Otherwise the version comparison and
								// any dialog run on the UI thread.
								if (_value != null) {
									Tools.runOnUiThreadSafe(_this, new Runnable() {
										@SuppressLint("DefaultLocale")
										public void run() {
											try {
												Log_2.Print(2, "---------------- IOTCAPIs:robin170901 ----------------");

												_DeviceInfo = _value;
												// Versions are compared as decimal integers. A
												// non-numeric value makes parseInt throw; the catch
												// logs it and the rest of this update is skipped.
												int version = Integer.parseInt(_DeviceInfo.optString("version", "0"));
												String NewRX_Version = Integer.toString(version);

												// The stored value is read before the new one is
												// written, so the alert compares against the
												// previous report. Example: stored "105" and
												// reported 106 shows the dialog "from 105 to 106". A
												// first report finds the default "0" and is only
												// recorded.
												SharedPreferences shdPref = getSharedPreferences("fwversion", Context.MODE_PRIVATE);
												String OldRX_Version = shdPref.getString(String.format("%s_RX", _info.UID), "0");
												@SuppressWarnings("UnusedAssignment") int rx_oldver = Integer.parseInt(OldRX_Version);

												shdPref = getSharedPreferences("fwversion", Context.MODE_PRIVATE);
												SharedPreferences.Editor edit = shdPref.edit();
												edit.putString(String.format("%s_RX", _info.UID), _DeviceInfo.optString("version", "0"));
												edit.commit();

												if (rx_oldver != 0 && rx_oldver < version) {
													AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
													builder.setMessage(String.format("%s from %s to %s.", getText(R.string.txtFwUpString), OldRX_Version, NewRX_Version));
													builder.setCancelable(true);
													builder.setNeutralButton(android.R.string.ok,
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int id) {
																	dialog.cancel();
																}
															});
													AlertDialog alert = builder.create();
													alert.show();
												}

												// The TX check runs only when tx_version has at
												// least six decimal digits, so 100000 qualifies and
												// 99999 does not. A stored value of 0 or 1 never
												// raises the alert.
												int tx_version = Integer.parseInt(_DeviceInfo.optString("tx_version", "0"));
												String NewTX_Version = Integer.toString(tx_version);
												if (NewTX_Version.length() >= 6) {

													shdPref = getSharedPreferences("txversion", Context.MODE_PRIVATE);
													String OldTX_Version = shdPref.getString(String.format("%s_TX", _info.UID), "0");
													@SuppressWarnings("UnusedAssignment") int tx_oldver = Integer.parseInt(OldTX_Version);

													shdPref = getSharedPreferences("txversion", Context.MODE_PRIVATE);
													edit = shdPref.edit();
													edit.putString(String.format("%s_TX", _info.UID), _DeviceInfo.optString("tx_version", "0"));
													edit.commit();

													if (tx_oldver != 0 && tx_oldver < tx_version && tx_oldver != 1) {
														AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
														builder.setMessage(String.format("%s from %s to %s.", getText(R.string.txtFwUpString), OldTX_Version, NewTX_Version));
														builder.setCancelable(true);
														builder.setNeutralButton(android.R.string.ok,
																new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int id) {
																		dialog.cancel();
																	}
																});
														AlertDialog alert = builder.create();
														alert.show();
													}
												}
											} catch (Exception e) {
												Tools.ExceptionMsgPrintOut(e, new Object() {
												}.getClass());
											}
										}
									});
								}
							}
						};
					}

					// One second after the check, this registers every camera again through
					// CreateCamera, on the timer thread.
					TimerTask task = new TimerTask() {
						public void run() {
							for (int i = 0; i < DatabaseManager.DataCount(); i++) {
								Log_2.Print(0, "Alex Log -> Open App 1 sec, Register TPNS.");
								CreateCamera((DeviceInfo) DatabaseManager.Get(i));
							}
						}
					};
					_sendCmdTimer.schedule(task, 1000L);

					// Every second while _SendBPSCommand is true, this packs the tunnel's FPS and
					// bit rate into an 8-byte command. It sends the command as type 2100 on
					// channel 0.
					_cmdTask = new TimerTask() {
						public void run() {
							if (_SendBPSCommand) {
								long mBPS = mTunnel.GetBPS();
								BigInteger mFPSBig = BigInteger.valueOf(mTunnel.GetFPS());
								BigInteger mBPSBig = BigInteger.valueOf(mBPS);

								// toByteArray yields the shortest big-endian two's-complement form
								// of each value.
								byte[] mBytePs = mFPSBig.toByteArray();
								byte[] mByteSs = mBPSBig.toByteArray();

								// Only the bit-rate bytes are reversed, into little-endian order;
								// FPS bytes are copied as they come. Example: FPS 15 gives [0x0F]
								// at offset 0, and BPS 1000 gives [0x03, 0xE8], which is reversed
								// to [0xE8, 0x03] at offsets 4 and 5. Unused slots stay 0.
								if (mBPS != 0L) {
									for (int i = 0; i < mByteSs.length / 2; i++) {
										byte temp = mByteSs[i];
										mByteSs[i] = mByteSs[mByteSs.length - i - 1];
										mByteSs[mByteSs.length - i - 1] = temp;
									}
								}

								byte[] mCmd = new byte[8];
								System.arraycopy(mBytePs, 0, mCmd, 0, mBytePs.length);
								System.arraycopy(mByteSs, 0, mCmd, 4, mByteSs.length);

								mTunnel.SendCommand(0, 2100, mCmd, 1);
							}
						}
					};

					// First run after 1 s, then every 1 s on the same timer thread.
					_sendCmdTimer.schedule(_cmdTask, 1000, 1000);
				}
			};

		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	/**
	 * 手机是否已经ROOT
	 */
	private void CheckRooted() {
		try {
			// If Utils.IsSystemRooted reports a rooted device, a dialog offers to quit through
			// ExitThisPage or to go on. A touch outside does not close it.
			if (Utils.IsSystemRooted(0)) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(_this);
				dlg.setNegativeButton(_this.getText(R.string.btnQUIT),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								ExitThisPage();
							}
						});
				dlg.setPositiveButton(_this.getText(R.string.btnGoAhead),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = dlg.create();
				alert.setCanceledOnTouchOutside(false);
				alert.setTitle(this.getString(R.string.tips_SecurityNotice));
				alert.setMessage(this.getString(R.string.tips_RootedMsg));
				alert.show();

				// The message view exists only after show(), so its text size is changed
				// afterwards.
				TextView tv = alert.findViewById(android.R.id.message);
				tv.setTextSize(14);
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	// Stops any talk session, cancels the timer, then calls System.exit in finally. The whole
	// process therefore ends even when a step throws, and statics such as _this and
	// _DeviceInfoFile start fresh on the next launch.
	protected void onDestroy() {
		try {
			super.onDestroy();

			if (popupWindow != null) {
				popupWindow.dismiss();
			}

			if (mTunnel != null) {
				mTunnel.SetTalking_NEW(mSelectedChannel, false, 4, 3);
			}

			if (_sendCmdTimer != null) {
				_sendCmdTimer.cancel();
				_sendCmdTimer = null;
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		} finally {
			System.exit(0);
		}
	}

	protected void onStart() {
		try {
			super.onStart();
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	protected void onResume() {
		try {
			super.onResume();

			// Lets the system pick the orientation again; starting playback switches to sensor
			// orientation.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			dialogFlag = true;
			// With no cameras, the button opens the add-camera flow, so its label says so;
			// otherwise it reconnects.
			if (DatabaseManager.DataCount() == 0) {
				btnTxt = this.getString(R.string.dialog_AddCamera);
				resetConnect.setText(btnTxt);
			} else {
				btnTxt = this.getString(R.string.ctxReconnect);
				resetConnect.setText(btnTxt);
			}

			// requestBack is 1 only after a permission result, because a permission prompt pauses
			// without stopping. Playback state then survives that round trip. Any other resume
			// clears the selected row and the audio and talk state.
			if (requestBack == 0) {
				videoPlayPosition = -1;
				_isAudio = false;
				_isTalk = false;
				if (audio != null) {
					audio.setImageResource(R.drawable.ic_menu_inverse);
				}
				if (microphone != null) {
					microphone.setImageResource(R.drawable.ic_microphone);
				}
			}
			System.gc();
			// Every resume retries the tunnels that are neither alive nor being created.
			ResetDisconnectCamera();
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	protected void onPause() {
		try {
			super.onPause();
			_SendBPSCommand = false;
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	protected void onStop() {
		try {
			super.onStop();

			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			_SendBPSCommand = false;
			// Needs mDevice and _CurrentBitmap, so it must run before both are cleared below.
			saveLastBitmap();
			// Detaches the callbacks and stops audio and the stream, so no frames arrive while
			// stopped.
			if (_Client != null) {
				_Client.RemoveVideoCallback(_VideoCallback);
				_Client.RemoveAudioCallback(_AudioCallback);
				_Client.SetAudioEnable(mSelectedChannel, false);
				_Client.StopStream(mSelectedChannel);
				if (mTunnel != null) {
					mTunnel.SetTalking_NEW(mSelectedChannel, false, 4, 3);
				}
			}
			if (startPlay != null) {
				startPlay.setVisibility(View.VISIBLE);
			}
			if (currentBottomControl != null) {
				currentBottomControl.setVisibility(View.INVISIBLE);
			}
			_CurrentBitmap = null;
			mDevice = null;
			requestBack = 0;
			System.gc();
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Tap-to-toggle of the bottom popup works only in landscape (horizontal_direction). A gesture counts as
		// a tap if it lasts at most 200 ms or moves at most 20 px on each axis. For example, a 150
		// ms swipe of 300 px still toggles the popup.
		if (layoutDirection == horizontal_direction) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					DownX = ev.getX();
					DownY = ev.getY();
					moveX = 0;
					moveY = 0;
					currentMS = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					Log.i("ff", "ff");
					if (System.currentTimeMillis() - currentMS <= 200 || moveX <= 20 && moveY <= 20) {
						if (popupWindow != null && popupWindow.isShowing()) {
							Log.i("ff", "f");
							popupWindow.dismiss();
						} else {
							Log.i("ff", "fff");
							popupWindow.showAtLocation(panel_bottomBar, Gravity.BOTTOM, 0, 0);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Travel is summed per move event, and += truncates the sum to int. DownX and
					// DownY then move to the new point so each step counts once. Example: x steps
					// of 5.7 and 6.4 px give 5, then 11.
					moveX += Math.abs(ev.getX() - DownX);
					moveY += Math.abs(ev.getY() - DownY);
					DownX = ev.getX();
					DownY = ev.getY();
					break;
			}

		}

		// The event always reaches the views as well; this method only watches it.
		return super.dispatchTouchEvent(ev);
	}

	private void saveLastBitmap() {
		if (mDevice != null && _CurrentBitmap != null) {
			// A copy is stored because VideoCallback reuses its scaling buffer, so later frames
			// would otherwise change the saved snapshot.
			mDevice.Snapshots[0] = _CurrentBitmap.copy(Bitmap.Config.ARGB_8888, true);
			// The file is rewritten only when DatabaseManager.Update returns true.
			if (DatabaseManager.Update(mDevice)) {
				DatabaseManager.SaveData(_DeviceInfoFile);
				Log_2.Print(2, "UpdateDevice : " + mDevice.UID);
			}
		}
	}

	// Returning false without calling super keeps the task from being sent to the background.
	public boolean moveTaskToBack(boolean nonRoot) {
		return false;
	}

	// Left empty so the framework's back handling does not finish the activity; onKeyDown shows
	// the exit dialog instead.
	public void onBackPressed() {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPress();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebuilds the whole view; setupView picks portrait or landscape from the current display
		// size.
		setupView();
	}

	public static boolean CreateCamera(final DeviceInfo info) {
		try {
			int interval;
			// Maps the stored TpnsInterval index to seconds for IOTCGCMService.UpdateDevice.
			// Example: index 3 gives 300, while index 2, or any value not listed, falls to the
			// default 180.
			switch (info.TpnsInterval) {
				case 0:
					interval = 0;
					break;
				case 1://1min
					interval = 60;
					break;
				case 3://5min
					interval = 300;
					break;
				case 4://10min
					interval = 600;
					break;
				case 5://30min
					interval = 1800;
					break;
				case 6:
					interval = -1;
					break;
				default://3min
					interval = 180;
					break;
			}

			Log_2.Print(2, "步骤: " + info.TpnsInterval);
			IOTCGCMService.UpdateDevice(info.UID, interval);


			// Opens the camera in CameraSet on channel 0 with the stored credentials and returns
			// its result; any exception gives false.
			return CameraSet.CreateCamera(_this, info.UID,
					0, info.View_Account, info.View_Password);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}

		return false;
	}

	public static void ResetDisconnectCamera() {
		try {
			Log_2.Print(3, "Reset DisconnectCamera !!");
			for (int i = 0; i < DatabaseManager.DataCount(); i++) {
				final DeviceInfo _info = (DeviceInfo) DatabaseManager.Get(i);
				// One thread per camera, so a slow reset holds up neither the others nor the
				// caller.
				Thread _AutoResetThread = new Thread(new Runnable() {
					public void run() {
						try {
							P2PTunnel _Tunnel = CameraSet.GetTunnel(_info.UID);
							if (_Tunnel != null) {
								// Only tunnels that are neither being created nor alive are
								// released and rebuilt with the stored UID, account and password;
								// working tunnels are left alone.
								if (!_Tunnel.IsCreating() && !_Tunnel.IsAlive()) {
									_Tunnel.Release();
									_Tunnel.Reset(_info.UID, _info.View_Account, _info.View_Password);
								}
							}
						} catch (Exception e) {
							Tools.ExceptionMsgPrintOut(e, new Object() {
							}.getClass());
						}
					}
				});
				_AutoResetThread.start();
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	private void ExitThisPage() {
		try {
			// ExitThisPage clears _this below, so a second call returns here.
			if (VideoActivity._this == null) return;

			Tools.ShowWaitingDialog(VideoActivity._this, "", this.getString(R.string.close));
			Tools.StopAllThreads(true, 0);
			System.gc();
			stopOnGoingNotification();
			VideoActivity._this = null;
			try {
				Log_2.Print(3, "----------> Start to close APP");
				boolean IsConnected = false;
				// Data is saved and CameraSet finished only if some camera's tunnel reports
				// channel 0 connected; the search stops at the first such camera.
				if (CameraSet.GetClientSize() > 0) {
					for (int i = 0; i < DatabaseManager.DataCount(); i++) {
						DeviceInfo _info = (DeviceInfo) DatabaseManager.Get(i);
						P2PTunnel _Tunnel = CameraSet.GetTunnel(_info.UID);
						int ch = 0;
						if (_Tunnel != null && _Tunnel.IsConnected(ch)) {
							IsConnected = true;
							break;
						}
					}
					if (IsConnected) {
						DatabaseManager.SaveData(_DeviceInfoFile);
						CameraSet.Finish();
					}
				}
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			} finally {
				Log_2.Print(3, "----------> End to close APP");
				// finish runs even when shutdown throws.
				finish();
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	private void setupView() {
		try {
			DisplayMetrics dm = new DisplayMetrics();

			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Portrait when the display is taller than wide, such as 1080x1920; a square or wider
			// display gets the landscape layout.
			if (dm.widthPixels < dm.heightPixels) {
				setupViewInPortraitLayout();
			} else {
				setupViewInLandscapeLayout();
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	//直向的layout
	private void setupViewInPortraitLayout() {
		try {
			setContentView(R.layout.main);
			// vertical_direction turns off the landscape tap handling in dispatchTouchEvent.
			layoutDirection = vertical_direction;
			resetConnect = (Button) findViewById(R.id.resetConnect);

			// The landscape control popup has no place in portrait, so it is closed.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}

			if (!btnTxt.equals("")) {
				resetConnect.setText(btnTxt);
			}
			this.findViewById(R.id.toolBar).setVisibility(View.VISIBLE);

			DeviceListView = (ListView) this.findViewById(R.id.lstCameraList);
			DeviceListView.setAdapter(DevListAdapter);

			// Draws the rows now and starts the one-second refresh loop.
			_ClientStatusChecker.run();
			findViewById(R.id.qrcode).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// From API 23 on, SmartLink needs fine location. When it is missing, the
					// request's result calls smartLink once the permission is granted.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(_this,
								Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(_this,
									new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
									REQUEST_PERMISSION_SMARTLINK_CODE);
						} else {
							smartLink();
						}
					}
				}
			});

			findViewById(R.id.toolBar).setVisibility(View.VISIBLE);
			findViewById(R.id.ivMenu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VideoActivity.this, DeviceListActivity.class);
					startActivity(intent);
				}
			});

			findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					String versionName = "";
					try {
						// The version name shown in the about dialog; it is empty if the lookup
						// fails.
						android.content.pm.PackageInfo mInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						versionName = mInfo.versionName;
					} catch (Exception e) {
						Tools.ExceptionMsgPrintOut(e, new Object() {
						}.getClass());
						versionName = "";
					}

					AboutDialog _dlg = new AboutDialog(_this, VideoActivity.this.getText(R.string.dialog_AboutMe).toString(), versionName);
					_dlg.setCanceledOnTouchOutside(true);
					_dlg.show();
				}
			});

			resetConnect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With no cameras, starts the add flow; its result is handled under
					// REQUEST_CODE_CAMERA_ADD.
					if (DatabaseManager.DataCount() == 0) {
						Intent intent = new Intent();
						intent.setClass(VideoActivity.this, OperationGuideActivity.class);
						startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
					} else {
						// Stops the current stream before the state below returns every row to
						// idle.
						if (_Client != null) {
							_Client.RemoveVideoCallback(_VideoCallback);
							_Client.RemoveAudioCallback(_AudioCallback);
							_Client.SetAudioEnable(mSelectedChannel, false);
							_Client.StopStream(mSelectedChannel);
						}
						if (startPlay != null) {
							startPlay.setVisibility(View.VISIBLE);
						}

						// btnReset lets the next refresh close the waiting dialog shown below.
						btnReset = true;
						requestBack = 0;
						videoPlayPosition = -1;
						_CurrentBitmap = null;
						mDevice = null;
						System.gc();

						Tools.runOnUiThreadSafe(_this, new Runnable() {
							@Override
							public void run() {
								Tools.ShowWaitingDialog(_this, "", _this.getString(R.string.connstus_connecting));
							}
						});

						ResetDisconnectCamera();
					}
				}
			});

		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object().getClass());
		}
	}

	//横向的layout
	private void setupViewInLandscapeLayout() {
		try {
			setContentView(R.layout.main);
			// horizontal_direction turns on the tap handling in dispatchTouchEvent.
			layoutDirection = horizontal_direction;
			try {
				// With direction, this makes getView resize Monitor once, the first time it draws
				// the playing row in landscape.
				first = true;
				direction = horizontal_direction;
				panel_bottomBar = (RelativeLayout) findViewById(R.id.bottomBar_Layout);
				// A full-width popup sized to its content.
				popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				LayoutInflater inflater = LayoutInflater.from(this);
				View mView = inflater.inflate(R.layout.view_bottom_layout, null);
				albumButton2 = (ImageButton) mView.findViewById(R.id.albumButton_portrait2);
				snapshotButton2 = (ImageButton) mView.findViewById(R.id.snapshotButton_portrait2);
				audioButton2 = (ImageButton) mView.findViewById(R.id.audioButton_portrait2);
				// audio and microphone point at the popup's buttons so the toggle methods update
				// these icons. Their starting icons follow _isAudio and _isTalk.
				audio = audioButton2;
				microphoneButton2 = (ImageButton) mView.findViewById(R.id.microphoneButton_portrait2);
				microphone = microphoneButton2;

				if (_isAudio) {
					audio.setImageResource(R.drawable.ic_mute_inverse);
				} else {
					audio.setImageResource(R.drawable.ic_menu_inverse);
				}

				if (_isTalk) {
					microphone.setImageResource(R.drawable.ic_mute_microphone);
				} else {
					microphone.setImageResource(R.drawable.ic_microphone);
				}

				albumButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callAlbumFunction();
					}
				});

				snapshotButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						callSnapshotFunction();
					}
				});

				audioButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callAudioFunction();
					}
				});

				microphoneButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callMicrophoneFunction();
					}
				});

				popupWindow.setContentView(mView);
				// Shown 1000 ms later, giving panel_bottomBar time to attach to the window that
				// showAtLocation needs.
				panel_bottomBar.postDelayed(new Runnable() {
					public void run() {
						popupWindow.showAtLocation(panel_bottomBar, Gravity.BOTTOM, 0, 0);
					}
				}, 1000);

				Monitor = (ImageView) findViewById(R.id.ivVideoPlay);
				// The tag matches videoPlayPosition, so frames of the playing camera draw here;
				// the resize applies once a video size is known.
				Monitor.setTag(String.valueOf(videoPlayPosition));
				ModifyRenderSize();
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}

	}

	public void smartLink() {
		try {
			Intent intent = new Intent(_this, SmartLinkActivity.class);
			// onActivityResult acts only on REQUEST_CODE_CAMERA_ADD, so this activity's result is
			// not handled.
			startActivityForResult(intent, REQUEST_PERMISSION_SMARTLINK_CODE);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	@SuppressLint("UnsafeProtected")
	private void initCameraList() {
		try {
			Tools.ShowWaitingDialog(_this, "", _this.getString(R.string.loading));

			Tools.SafeThread _InitThread = new Tools.SafeThread(this, new Object().getClass()) {
				@Override
				public void Processor() {
					// Loads the current-format file. If that fails, the data is migrated from the
					// DatabaseManagerV1 store and written to the file, so the next start loads it
					// directly.
					boolean IsLoadFromV2 = DatabaseManager.LoadData(_DeviceInfoFile);
					if (!IsLoadFromV2) {
						DatabaseManagerV1 _v1 = new DatabaseManagerV1(_this);
						DatabaseManager.LoadData(_v1, false);
						DatabaseManager.SaveData(_DeviceInfoFile);
					}

					// Debugger mode is cleared on every load.
					DatabaseManager._SystemInfo._IsDebuggerMode = false;


					for (int i = 0; i < DatabaseManager.DataCount(); i++) {
						DeviceInfo info = (DeviceInfo) DatabaseManager.Get(i);
						CreateCamera(info);
					}

					// After registration, the list is refreshed on the UI thread; PostProcessorUI
					// then closes the loading dialog.
					SendCameraSizeNotify();
					verifyCameraLimit();
				}

				@Override
				public void PostProcessorUI() {
					Tools.CloseWaitingDialog();
				}
			};
			_InitThread.start();
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object().getClass());
		}

	}

	private class CommandCallback extends P2PTunnel.ICommandCallback {
		/**
		 * Null until startStream sets it; until then, commands from the tunnel are dropped.
		 */
		private VideoActivity _Activity = null;

		public void OnData(int channel, int avIOCtrlMsgType, byte[] data) {
			if (_Activity != null) {
				_Activity.OnCommand(channel, avIOCtrlMsgType, data);
			}
		}
	};

	private void SendCameraSizeNotify() {
		try {
			if (CameraSet.GetClientSize() == 0) {
				String.format(this.getText(R.string.ntfAppRunning).toString(), this.getText(R.string.app_name).toString());
			} else {
				String.format(this.getText(R.string.ntfCameraRunning).toString(), CameraSet.GetClientSize());
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	private void verifyCameraLimit() {
		try {
			Tools.runOnUiThreadSafe(_this, new Runnable() {
				public void run() {
					try {
						// DeviceListView exists only after the portrait layout is built, so the
						// refresh waits until then.
						if (DeviceListView == null) return;
						DevListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Tools.ExceptionMsgPrintOut(e, new Object() {
						}.getClass());
					}
				}
			});
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
		this.invalidateOptionsMenu();
	}

	public static String GetConnectStatus(P2PTunnel _Tunnel, int ChannelIndex) {
		try {
			if (_this == null) return "Offline";

			if (_Tunnel == null)
				return _this.getString(R.string.connstus_disconnect);

			// Maps the tunnel's status code for the channel to a localized text. Codes 2 and 4
			// both read as connected; an unlisted code or an exception gives the unknown-device
			// text.
			switch (_Tunnel.GetConnectStatus(ChannelIndex)) {
				case -6:
					return _this.getString(R.string.connstus_connection_failed);
				case 0:
					return _this.getString(R.string.connstus_disconnect);
				case 1:
					return _this.getString(R.string.connstus_connecting);
				case 3:
					return _this.getString(R.string.refreshing);
				case 2:
				case 4:
					// The first connected status in the process posts the firmware check 800 ms
					// later through CheckversionHandler. The static flag stops later calls from
					// posting it again.
					if (_IsGetDeviceInfo) {
						CheckversionHandler.sendEmptyMessageDelayed(0, 800);
						_IsGetDeviceInfo = false;
					}
					return _this.getString(R.string.connstus_connected);
				case -4:
					return _this.getString(R.string.connstus_wrong_password);
				case -5:
					return _this.getString(R.string.txtCameraOffline);
				case -3:
					return _this.getString(R.string.tips_wifi_remote_device_timeout);
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
		return _this.getString(R.string.connstus_unknown_device);
	}

	private void stopOnGoingNotification() {
		try {
			NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears this app's notifications with IDs 0 and 1.
			mNotificationManager.cancel(0);
			mNotificationManager.cancel(1);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	public void OnCommand(final int channel, final int avIOCtrlMsgType, final byte[] data) {
		if (mTunnel == null) return;
		// Commands arrive on a tunnel thread, so the toast is posted to the UI thread. It appears
		// when the type is 1126 and the first payload byte is 0.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (avIOCtrlMsgType == 1126 && data[0] == 0) {
					Toast.makeText(VideoActivity.this, getString(R.string.txtOtherTalkbacking), Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	private void startStream() {
		try {
			if (mDevice == null) return;

			// The dialog stays up until OnVideoFrame sees the first frame and closes it.
			if (mVideoHeight <= 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Tools.ShowWaitingDialog(VideoActivity.this, "", VideoActivity.this.getText(R.string.loading).toString());
					}
				});
			}

			new Thread(new Runnable() {
				public void run() {
					try {
						_Client = CameraSet.GetMetaClient(mDevice.UID);
						// Nothing is set up if the camera has no client or a frame has already
						// arrived.
						if (_Client == null || mVideoHeight > 0) {
							return;
						}

						// The callbacks get their activity before they are registered, so the
						// first data is not dropped by a null _Activity.
						_VideoCallback._Activity = VideoActivity.this;
						_AudioCallback._Activity = VideoActivity.this;
						_CommandCallback._Activity = VideoActivity.this;

						_Client.AddVideoCallback(_VideoCallback);
						_Client.AddAudioCallback(_AudioCallback);

						mTunnel = (P2PTunnel) _Client.GetTunnel();
						mTunnel.SetGetCommandCallback(_CommandCallback);
						if (mVideoHeight <= 0 && mTunnel != null && _Client != null) {
							// Clears the render view and the PTZ controllers; ModifyRenderSize
							// sets them again once the first frame gives a size.
							OnRenderViewTouchListener.SetRender(null);
							OnRenderViewTouchListener.SetPTZControllerV(-1, null, false);
							OnRenderViewTouchListener.SetPTZControllerH(-1, null, false);
							mTunnel.SetVideoBufferTime(0);
							mTunnel.SetAVInOneStream(false);
							mTunnel.SetVideoForceDecode(false);
							mTunnel.SetAVSync(false, 8000, true);
							_Client.StartStream(mDevice.ChannelIndex);

							_Client.SetAudioEnable(mSelectedChannel, false);
							_CurrentBitmap = null;
							mAudioPTS = -1;
							// Kept for the debug overlay in OnVideoFrame.
							mConnectionMode = mTunnel.GetConnectionMode();
						}
					} catch (Exception e) {
						Tools.ExceptionMsgPrintOut(e, new Object() {
						}.getClass());
					}
				}
			}).start();
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	private void OnVideoChange(final String mime, final int width, final int height) {
		try {
			Log_2.Print(2, "Video stream changing : " + width + "x" + height);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	private void OnAudioChange(final String mime, final int sample, final int channel, final int bits, int flags) {
		try {
			if (_Client == null) return;
			// After an audio format change, the client's audio state for mDevice's channel is
			// applied again on mSelectedChannel.
			boolean IsEnable = _Client.IsAudioEnable(mDevice.ChannelIndex);
			_Client.SetAudioEnable(mSelectedChannel, IsEnable);
			Log_2.Print(2, "Audio stream changing : " + sample + "/" + channel + "/" + bits);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	private void OnVideoFrame(final long pts, final Bitmap bitmap) {
		try {
			// Any frame callback, even one with a null bitmap, turns on the bit-rate report.
			_SendBPSCommand = true;
			if (bitmap == null) return;

			// A size change, including the first frame after the play click zeroed the size,
			// resizes Monitor and closes the waiting dialog on the UI thread.
			if (mVideoWidth != bitmap.getWidth() || mVideoHeight != bitmap.getHeight()) {
				mVideoWidth = bitmap.getWidth();
				mVideoHeight = bitmap.getHeight();
				Log_2.Print(2, "Get real video frame : " + mVideoWidth + "x" + mVideoHeight);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							ModifyRenderSize();
							Tools.CloseWaitingDialog();
						} catch (Exception e) {
							Tools.ExceptionMsgPrintOut(e, new Object() {
							}.getClass());
						}
					}
				});
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Frames are dropped until a size is known.
						if (mVideoHeight == 0 || mVideoWidth == 0) return;

						// Debug mode draws 32-px red lines of PTS, FPS, lost frames and connection
						// mode onto the frame itself, starting at the top left.
						if (DatabaseManager._SystemInfo._IsDebuggerMode) {
							Canvas canvas = new Canvas(bitmap);
							Paint debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
							debugPaint.setColor(Color.RED);
							debugPaint.setTextSize(32);
							canvas.drawText("[Debug Mode]", 5, 5 + debugPaint.getTextSize(), debugPaint);
							canvas.drawText("PTS : " + pts + "/" + mAudioPTS, 5, 10 + debugPaint.getTextSize() * 2, debugPaint);
							canvas.drawText("FPS : " + mTunnel.GetFPS(), 5, 10 + debugPaint.getTextSize() * 3, debugPaint);
							canvas.drawText("Lost : " + mTunnel.GetFailFPS(), 5, 10 + debugPaint.getTextSize() * 4, debugPaint);
							canvas.drawText("Mode : " + mConnectionMode, 5, 10 + debugPaint.getTextSize() * 5, debugPaint);
						}
						_CurrentBitmap = bitmap;

						// Only the view tagged with the playing position gets the frame; a
						// recycled view showing another row keeps its own image.
						if (Monitor.getTag().equals(String.valueOf(videoPlayPosition)))
							Monitor.setImageBitmap(bitmap);
						Monitor.invalidate();
					} catch (Exception e) {
						Tools.ExceptionMsgPrintOut(e, new Object() {
						}.getClass());
					}
				}
			});
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	private void OnAudioFrame(final long pts, final byte[] pcm) {
		try {
			if (Monitor == null) return;
			// Only the PTS is kept, for the debug overlay; the PCM data is not used here.
			mAudioPTS = pts;
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	private static final int STS_SNAPSHOT_SCANNED = 1;
	// Created with the activity on the main thread. The scan-completed message, sent from
	// MediaScannerConnection's callback thread, therefore shows its toast on the UI thread.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == STS_SNAPSHOT_SCANNED) {
				Toast.makeText(VideoActivity.this, VideoActivity.this.getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
			}

			super.handleMessage(msg);
		}

	};

	private void callSnapshotFunction() {

		// Without write access, both storage permissions are requested with code 3.
		// onRequestPermissionsResult then calls takePhoto if the first one is granted.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					PERMISSIONS_STORAGE,
					REQUEST_PERMISSION_CAMERA_CODE);
		} else {
			takePhoto();
		}


	}

	private static boolean isSDCardValid() {
		// True only when external storage is mounted for reading and writing.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	// Builds IMG_yyyyMMdd_HHmmss.jpg from the local clock, padding each field below 10 with a
	// zero. Calendar.MONTH counts from 0, so it is incremented: month index 0, hour 9 and minute 5
	// become "01", "09" and "05". Any exception gives "".
	private static String getFileNameWithTime() {
		try {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);

			int month = c.get(Calendar.MONTH);
			++month;

			int date = c.get(Calendar.DATE);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);

			StringBuffer val = new StringBuffer();
			val.append("IMG_");
			val.append(year);

			if (month < 10) val.append('0');
			val.append(month);

			if (date < 10) val.append('0');
			val.append(date);

			val.append('_');
			if (hour < 10) val.append('0');
			val.append(hour);

			if (minute < 10) val.append('0');
			val.append(minute);

			if (second < 10) val.append('0');
			val.append(second);

			val.append(".jpg");
			return val.toString();
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
		return "";
	}

	// Writes the bitmap as JPEG at quality 90, replacing any file of that name, then registers it
	// in the media store. Returns false for a null or empty name or a failed write; the finally
	// closes the stream on every path.
	private boolean saveImage(String _fileName, Bitmap bitmap) {
		try {
			if (_fileName == null || _fileName.length() <= 0) {
				return false;
			}

			FileOutputStream _stream = null;
			try {
				_stream = new FileOutputStream(_fileName, false);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, _stream);
				_stream.flush();
				_stream.close();
			} catch (Exception localException) {
				System.out.println("saveImage(.): " + localException.getMessage());
				return false;
			} finally {
				if (_stream != null) {
					try {
						_stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			addImageGallery(new File(_fileName));
			return true;
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
		return false;
	}

	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		// Inserts a MediaStore row that points at the file's absolute path, with type image/jpeg.
		values.put(Images.Media.DATA, file.getAbsolutePath());
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private void callAlbumFunction() {
		try {
			// Reads the app-specific DCIM folder that takePhoto writes to. A missing or empty
			// folder shows a toast instead of opening GridViewGalleryActivity.
			final File folder = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath());
			String[] filelist = folder.list();
			if (filelist == null || filelist.length <= 0) {
				Toast.makeText(this, this.getText(R.string.tips_no_snapshot_found).toString(), Toast.LENGTH_SHORT).show();
				return;
			} else {
				Intent intent = new Intent(VideoActivity.this, GridViewGalleryActivity.class);
				intent.putExtra("images_path", folder.getAbsolutePath());
				startActivity(intent);
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}


	private void callAudioFunction() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mTunnel == null) {
						return;
					}
					if (audio == null) {
						return;
					}
					Log.e("_isAudio", _isTalk + "1");
					// Listening and talking are exclusive, so an active talk session is stopped
					// before listening toggles.
					if (_isTalk) {
						_isTalk = false;
						microphone.setImageResource(R.drawable.ic_microphone);
						mTunnel.SetTalking_NEW(mSelectedChannel, false, 4, 3);
					}
					Log.e("_isAudio", _isAudio + "2");
					// ic_mute_inverse marks audio on, and ic_menu_inverse marks it off.
					if (_isAudio) {
						_isAudio = false;
						audio.setImageResource(R.drawable.ic_menu_inverse);
						_Client.SetAudioEnable(mSelectedChannel, _isAudio);
					} else {
						_isAudio = true;
						audio.setImageResource(R.drawable.ic_mute_inverse);
						_Client.SetAudioEnable(mSelectedChannel, _isAudio);
					}
				} catch (Exception e) {
					Tools.ExceptionMsgPrintOut(e, new Object() {
					}.getClass());
				}
			}
		});
	}

	private void callMicrophoneFunction() {
		try {
			if (mTunnel == null) {
				return;
			}
			if (microphone == null) {
				return;
			}

			// Mirrors callAudioFunction: listening is switched off before talk toggles.
			if (_isAudio) {
				_isAudio = false;
				audio.setImageResource(R.drawable.ic_menu_inverse);
				_Client.SetAudioEnable(mSelectedChannel, _isAudio);
			}

			// ic_mute_microphone marks an active talk session, which SetTalking_NEW starts or
			// stops on the tunnel.
			if (_isTalk) {
				_isTalk = false;
				microphone.setImageResource(R.drawable.ic_microphone);

				mTunnel.SetTalking_NEW(mSelectedChannel, false, 4, 3);
			} else {
				_isTalk = true;
				microphone.setImageResource(R.drawable.ic_mute_microphone);

				mTunnel.SetTalking_NEW(mSelectedChannel, true, 4, 3);
			}

			Log_2.Print(1, "Is talking : " + _isTalk);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	private void ModifyRenderSize() {
		try {
			if (mVideoWidth <= 0 || mVideoHeight <= 0) return;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Fits the width first, then caps the height, keeping the aspect ratio with integer
			// division. Example: a 1920x1080 screen and 640x480 video give a height of 1440, which
			// exceeds 1080, so the height becomes 1080 and the width 1080*640/480 = 1440.
			int MAX_WIDTH = dm.widthPixels;
			int MAX_HEIGHT = dm.heightPixels;
			ViewGroup.LayoutParams lp = Monitor.getLayoutParams();
			lp.width = MAX_WIDTH;
			lp.height = MAX_WIDTH * mVideoHeight / mVideoWidth;
			if (lp.height > MAX_HEIGHT) {
				lp.height = MAX_HEIGHT;
				lp.width = MAX_HEIGHT * mVideoWidth / mVideoHeight;
			}
			Monitor.setImageBitmap(null);
			Monitor.setLayoutParams(lp);
			Monitor.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Monitor.requestLayout();

			// Points the touch listener at Monitor, with the tunnel and channel for PTZ and the
			// video size. This needs mDevice set; otherwise the exception is logged after the
			// layout change.
			OnRenderViewTouchListener.SetRender(Monitor);
			OnRenderViewTouchListener.SetPTZControllerH(mDevice.ChannelIndex, mTunnel, _IsPTZFlip);
			OnRenderViewTouchListener.SetPTZControllerV(mDevice.ChannelIndex, mTunnel, _IsPTZFlip);
			OnRenderViewTouchListener.SetImageSize(mVideoWidth, mVideoHeight);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	public void onBackPress() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(_this);
		dlg.setMessage(_this.getText(R.string.dialog_Exit));
		dlg.setPositiveButton(_this.getText(R.string.btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						ExitThisPage();
					}
				});
		dlg.setNegativeButton(_this.getText(R.string.btnCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = dlg.create();
		alert.show();

		// Dialog buttons exist only after show(), so for these five locales their text shrinks to
		// size 10 afterwards.
		String language = Tools.GetLocaleLanguage();
		if ((language.equals("de-DE")) || (language.equals("es-ES")) ||
				(language.equals("fr-FR")) || (language.equals("it-IT")) ||
				(language.equals("ja-JP"))) {
			Button cancelButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (cancelButton != null) {
				cancelButton.setTextSize(10);
			}

			Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			if (okButton != null) {
				okButton.setTextSize(10);
			}
		}
	}

	public boolean CheckDefaultPassword(final Activity _parent, final DeviceInfo info) {
		try {
			P2PTunnel _Tunnel = CameraSet.GetTunnel(info.UID);
			// No prompt in debugger mode or while an existing tunnel is not connected on the
			// channel; a missing tunnel does not stop the check.
			if ((_Tunnel != null && !_Tunnel.IsConnected(info.ChannelIndex))
					| DatabaseManager._SystemInfo._IsDebuggerMode) {
				return false;
			}

			// Only the literal "000000" counts as the default password. The dialog is shown and
			// true returned, which makes the play click stop.
			if (info.View_Password.equals("000000")) {
				final AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(_parent, R.style.HoloAlertDialog)).create();
				dlg.setTitle(R.string.dialog_ModifySecurityCode);
				dlg.setIcon(android.R.drawable.ic_menu_more);

				View view = dlg.getLayoutInflater().inflate(R.layout.modify_unsafe_password, null);
				Button btnOK = view.findViewById(R.id.btnOK);
				view.setTag(info);
				dlg.setView(view);

				// The device rides on the button's tag, so the click handler rereads it and looks
				// up its current tunnel.
				btnOK.setTag(info);
				btnOK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							dlg.dismiss();
							DeviceInfo info = (DeviceInfo) v.getTag();
							P2PTunnel _Tunnel = CameraSet.GetTunnel(info.UID);
							resetupPassword(_parent, info, _Tunnel);
						} catch (Exception e) {
							Tools.ExceptionMsgPrintOut(e, new Object() {
							}.getClass());
						}
					}

				});

				dlg.show();
				return true;
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
		return false;
	}

	public void resetupPassword(final Activity _activity, final DeviceInfo _device, final P2PTunnel _tunnel) {
		if (_tunnel == null) return;
		try {
			final AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(_activity, R.style.HoloAlertDialog)).create();
			dlg.setTitle(R.string.dialog_ModifySecurityCode);
			dlg.setIcon(android.R.drawable.ic_menu_more);

			View view = dlg.getLayoutInflater().inflate(R.layout.modify_security_code, null);
			dlg.setView(view);
			final EditText edtOldPassword = (EditText) view.findViewById(R.id.edtOldPassword);
			final EditText edtNewPassword = (EditText) view.findViewById(R.id.edtNewPassword);
			final EditText edtConfirmPassword = (EditText) view.findViewById(R.id.edtConfirmPassword);

			TextView txtOldPassword = (TextView) view.findViewById(R.id.txtViewOldPassword);
			TextView txtNewPassword = (TextView) view.findViewById(R.id.txtViewNewPassword);
			TextView txtConfirmPassword = (TextView) view.findViewById(R.id.txtViewConfirmPassword);
			String language = Tools.GetLocaleLanguage();

			// Labels shrink for these locales so the longer texts fit.
			if (language.equals("de-DE") || language.equals("es-ES") ||
					language.equals("it-IT")) {
				txtOldPassword.setTextSize(10);
				txtNewPassword.setTextSize(10);
				txtConfirmPassword.setTextSize(10);
			} else if (language.equals("fr-FR") || (language.equals("ja-JP"))) {
				txtOldPassword.setTextSize(7);
				txtNewPassword.setTextSize(7);
				txtConfirmPassword.setTextSize(7);
			} else if (language.equals("ja-JP")) {
				txtOldPassword.setTextSize(8);
				txtNewPassword.setTextSize(8);
				txtConfirmPassword.setTextSize(8);
			}

			Button btnOK = (Button) view.findViewById(R.id.btnOK);
			Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final String _oldPwd = edtOldPassword.getText().toString();
					final String _newPwd = edtNewPassword.getText().toString();
					final String confirmPwd = edtConfirmPassword.getText().toString();

					// Both the new and confirm fields must pass Util.isPassword before the field
					// checks run.
					if (!Util.isPassword(_newPwd) || !Util.isPassword(confirmPwd)) {
						Toast.makeText(_activity, "Wrong password format", Toast.LENGTH_LONG).show();
						return;
					}
					if (!CheckPasswordValid(_device, _oldPwd, _newPwd, confirmPwd)) return;

					if (_tunnel != null) {
						// The inputs are disabled while the change runs, so another tap cannot
						// send a second request.
						v.setEnabled(false);
						edtOldPassword.setEnabled(false);
						edtNewPassword.setEnabled(false);
						edtConfirmPassword.setEnabled(false);
						new Thread(new Runnable() {
							public void run() {
								try {
									// The stored password changes only after SetPassword returns
									// without throwing; ResetCamera then reconnects with it.
									_tunnel.SetPassword(0, _oldPwd, _newPwd, 2000);
									_device.View_Password = _newPwd;
									ResetCamera(_activity, _device, _tunnel);
									// The dismiss listener would close the waiting dialog that
									// ResetCamera has just shown, so it is removed before this
									// dismiss.
									dlg.setOnDismissListener(null);
									dlg.dismiss();
									Tools.runOnUiThreadSafe(_this, new Runnable() {
										@Override
										public void run() {
											Toast.makeText(VideoActivity._this, VideoActivity._this.getText(R.string.tips_setting_success).toString(), Toast.LENGTH_LONG).show();
										}
									});
								} catch (Exception e) {
									Tools.ExceptionMsgPrintOut(e, new Object() {
									}.getClass());
								}
							}
						}).start();
					}
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			// Cancel and any other dismissal close a waiting dialog if one is up.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Tools.CloseWaitingDialog();
				}
			});

			dlg.show();

		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}


	public static boolean CheckPasswordValid(DeviceInfo info, String oldPassword, String newPassword, String confirmPassword) {
		try {
			// Checks run in order: empty fields, old password, confirmation, length. The first
			// failure shows its toast and returns false.
			if (DatabaseManager._SystemInfo._IsDebuggerMode) return true;
			if (oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) {
				Toast.makeText(_this, _this.getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_LONG).show();
				return false;
			}

			// The old password is compared ignoring case, so "abc" matches a stored "ABC".
			if (!oldPassword.equalsIgnoreCase(info.View_Password)) {
				Log_2.Print(4, " Old Password Wrong");

				Toast.makeText(_this, _this.getText(R.string.tips_old_password_is_wrong).toString(), Toast.LENGTH_LONG).show();
				return false;
			}

			if (!newPassword.equals(confirmPassword)) {
				Log_2.Print(4, "Confirm Password Not Match");
				Toast.makeText(_this, _this.getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_LONG).show();
				return false;
			}

			// The limit is 15 characters: 15 passes and 16 is refused.
			if (newPassword.length() > 15) {
				Log_2.Print(4, "Passworsd is greater 15");
				Toast.makeText(_this, _this.getText(R.string.tips_all_field_can_greater).toString(), Toast.LENGTH_LONG).show();
				return false;
			}

		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}

		Log_2.Print(3, "CheckPasswordValid SUCCESS");
		return true;
	}

	public boolean ResetCamera(Activity activity, final DeviceInfo _info, final P2PTunnel _tunnel) {

		if (_tunnel == null) return false;
		try {
			// A null activity falls back to _this.
			final Activity _act = (activity == null) ? _this : activity;
			Log_2.Print(3, "ResetCamera : " + _info.UID);

			if (_act != null) {
				Tools.runOnUiThreadSafe(_act, new Runnable() {
					public void run() {
						Tools.ShowWaitingDialog(_act, "", _act.getString(R.string.connstus_connecting));
					}
				});
			}

			// On the SafeThread, the record is saved first, then the tunnel is released and
			// rebuilt with the record's credentials; PostProcessorUI closes the waiting dialog.
			Tools.SafeThread _ResetThread = new Tools.SafeThread(_act, new Object().getClass().getName()) {
				@Override
				public void Processor() {
					UpdateDevice(_info);
					_tunnel.Release();
					_tunnel.Reset(_info.UID, _info.View_Account, _info.View_Password);
				}

				@Override
				public void PostProcessorUI() {
					Tools.CloseWaitingDialog();
				}
			};
			_ResetThread.start();
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object().getClass());
		}

		// Returns false on every path; the reset runs on after this returns.
		return false;
	}

	public boolean UpdateDevice(DeviceInfo info) {
		try {
			String msg = "";
			// Each failing check overwrites msg, so the last failure is the one reported. Example:
			// an empty UID fails the first two checks and shows the 20-character message, but an
			// empty password as well would show the security-code message instead.
			if (info.UID.length() <= 0) msg = _this.getText(R.string.tips_dev_uid).toString();
			if (info.UID.length() != 20) msg = _this.getText(R.string.tips_dev_uid_character).toString();
			if (info.NickName.length() <= 0) msg = _this.getText(R.string.tips_camera_name).toString();
			if (info.View_Password.length() <= 0) msg = _this.getText(R.string.tips_dev_security_code).toString();

			if (msg.length() > 0) {
				DeviceListActivity.showAlert(_this, _this.getText(R.string.tips_warning), msg, _this.getText(R.string.ok));
				return false;
			}


			// On a successful update, the file is rewritten and the list refreshed on the UI
			// thread. The method returns false either way.
			if (DatabaseManager.Update(info)) {
				DatabaseManager.SaveData(_DeviceInfoFile);
				Tools.runOnUiThreadSafe(_this, new Runnable() {
					public void run() {
						try {
							if (_this.DevListAdapter != null) {
								_this.DevListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							Tools.ExceptionMsgPrintOut(e, new Object() {
							}.getClass());
						}
					}
				});
				Log_2.Print(2, "UpdateDevice : " + info.UID);
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_CAMERA_ADD:
				// The database is saved after the add-camera flow returns, whatever its result
				// code.
				DatabaseManager.SaveData(_DeviceInfoFile);
				break;
		}
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_PERMISSION_CAMERA_CODE ||
				requestCode == REQUEST_PERMISSION_MICROPHONE_CODE ||
				requestCode == REQUEST_PERMISSION_SMARTLINK_CODE) {
			try {
				requestBack = 1;

				boolean granted;
				// Only the first result is read. An empty array throws, and the exception is
				// logged.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					granted = true;
				} else {
					granted = false;
				}
				Log.i("granted", granted + "," + requestCode);
				if (!granted) {
					return;
				}

				// A storage grant goes straight to takePhoto and a location grant to smartLink;
				// the microphone code only sets requestBack.
				if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
					takePhoto();
				} else if (requestCode == REQUEST_PERMISSION_SMARTLINK_CODE) {
					smartLink();
				}
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
		}
	}

	private class AudioCallback extends AbstractObject.IAudioDataCallback {
		private VideoActivity _Activity = null;
		private FileOutputStream _Record = null;
		private int _Sample = 22050;
		private int _Channel = 1;
		private int _Bits = 16;
		private int _TotalSize = 0;

		@Override
		protected void OnProbeAudio(int ChIndex, String mime, int sample, int channels, int bits, int flags) {
			try {
				_Sample = sample;
				_Channel = channels;
				_Bits = bits;
				_TotalSize = 0;
				if (_Activity != null) {
					_Activity.OnAudioChange(mime, sample, channels, bits, flags);
				}
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
		}

		@Override
		protected boolean OnRawData(int ChIndex, int codec, Object data, int size, long pts) {
			try {
				if (_Record != null) {
					_TotalSize += size;
					_Record.write((byte[]) data, 0, size);
				}
				if (_Activity != null) {
					_Activity.OnAudioFrame(pts, (byte[]) data);
				}
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
			return true;
		}
	}

	private class VideoCallback extends AbstractObject.IVideoDataCallback {
		private VideoActivity _Activity = null;
		private Bitmap _TempBitmap = null;
		private Canvas _Canvas = null;
		private Paint _Paint = null;
		private Rect _Rect = null;
		private File _DumpFile = null;
		private FileOutputStream _DumpStream = null;
		private long _OneSecondTimerTick = 0;

		@Override
		protected boolean OnRawData(int channel, int codec, Object data, int size, long pts) {
			try {
				if (_DumpStream != null) {
					_DumpStream.write((byte[]) data);
					_DumpStream.flush();
				}

				Log_2.Print(0, "VideoActivity Video OnRawData : " + size);
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
			return false;
		}

		protected void OnProbeVideo(int channel, String mime, int width, int height) {
			try {
				if (_Activity != null) {
					_Activity.OnVideoChange(mime, width, height);
				}
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
		}

		@Override
		protected boolean OnDemuxData(int channel, int codec, Object data, int size, long pts, boolean IsKeyFrame) {
			Log_2.Print(0, "Video OnDemuxData : " + size);
			return true;
		}

		@Override
		protected boolean OnDecodedData(int channel, int codec, Object data, int size, long pts) {
			try {
				if (_Activity != null) {
					// Only codec 113 data is treated as a Bitmap; other codecs are ignored.
					if (codec == 113) {
						Bitmap _Bitmap = (Bitmap) data;
						// 704x480 frames are scaled into a reused 854x480 buffer, which widens the
						// picture at the same height from a ratio of about 1.47 to about 1.78. The
						// buffer, canvas and paint are built on the first such frame.
						if (_Bitmap.getWidth() == 704 && _Bitmap.getHeight() == 480) {
							if (_TempBitmap == null) {
								Log_2.Print(2, "Special Resolution : " + _Bitmap.getWidth() + "x" + _Bitmap.getHeight());

								_TempBitmap = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
								_Canvas = new Canvas(_TempBitmap);
								_Paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
								_Rect = new Rect(0, 0, _TempBitmap.getWidth(), _TempBitmap.getHeight());
							}

							_Canvas.drawBitmap(_Bitmap, null, _Rect, _Paint);
						} else {
							// Any other size drops the buffer, so the frame passes through
							// unchanged.
							if (_TempBitmap != null) {
								_TempBitmap = null;
								_Canvas = null;
								_Paint = null;
							}
						}

						_Activity._FPSTick++;
						_Activity.OnVideoFrame(pts, (_TempBitmap != null) ? _TempBitmap : _Bitmap);
					}
				}
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
			return true;
		}
	}

	public void takePhoto() {
		try {
			if (isSDCardValid()) {
				final File folder = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath());

				// The folder is created on first use; a SecurityException is only printed.
				if (!folder.exists()) {
					try {
						folder.mkdir();
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}

				StringBuilder sb = new StringBuilder();
				sb.append(folder.getAbsoluteFile())
						.append('/').append(getFileNameWithTime());

				try {
					// Waits 500 ms on the calling thread before reading _CurrentBitmap.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Fails when no frame has been shown yet or the write fails.
				if (_CurrentBitmap == null || !saveImage(sb.toString(), _CurrentBitmap)) {
					Toast.makeText(this, this.getText(R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
				} else {
					// The success toast waits for the media scan, which posts to handler when it
					// completes.
					MediaScannerConnection.scanFile(this, new String[]{sb.toString()}, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path + ":");
									Log.i("ExternalStorage", "-> uri=" + uri);
									Message msg = handler.obtainMessage();
									msg.what = STS_SNAPSHOT_SCANNED;
									handler.sendMessage(msg);
								}
							});

				}

			} else {
				Toast.makeText(this, this.getText(R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}

	// value is 1 from the play button and 2 from the settings button. With no default-password
	// dialog shown, play gets false and proceeds, while settings opens AdvancedSettingActivity
	// with the UID and channel. If the dialog is shown, the result is true. An out-of-range
	// position or missing record gives false.
	public boolean checkFirstPassword(int position, DeviceInfo info, int value) {
		if (position < DatabaseManager.DataCount()) {
			DeviceInfo dev = (DeviceInfo) DatabaseManager.Get(position);
			if (dev == null) return false;
			if (!CheckDefaultPassword(_this, info)) {
				if (value == 1) return false;
				Bundle _bundle = new Bundle();
				_bundle.putString("dev_uid", info.UID);
				_bundle.putInt("camera_channel", info.ChannelIndex);
				Intent intent = new Intent();
				intent.putExtras(_bundle);
				intent.setClass(_this, AdvancedSettingActivity.class);
				startActivityForResult(intent, 1);
				return false;
			} else {
				return true;
			}
		}
		return false;

	}

	public void ResetPassword(DeviceInfo deviceInfo) {
		try {
			// The title reads "[NickName]Status".
			ModifyPasswordDialog.showDialog(_this, "[" + deviceInfo.NickName + "]" + deviceInfo.Status, "", new View.OnClickListener() {
				public void onClick(View v) {
					// The callback is registered on the dialog's click. It stores the new
					// password, saves asynchronously, updates the record, retries disconnected
					// tunnels, and lets the prompt appear again.
					passwordDialog.setListener(new ModifyPasswordDialog.callBack() {
						@Override
						public void getPassword(String password) {
							try {
								deviceInfo.View_Password = password;
								DatabaseManager.SaveDataAsync(_DeviceInfoFile);
								UpdateDevice(deviceInfo);
								ResetDisconnectCamera();
								dialogFlag = true;
							} catch (Exception e) {
								Tools.ExceptionMsgPrintOut(e, new Object().getClass());
							}
						}
					});
				}
			});
			// Cleared right after showing, so the next refresh's getView does not open the dialog
			// again.
			dialogFlag = false;
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object().getClass());
		}
	}


	// One row per stored camera, in DatabaseManager order. getView rebuilds status, play state and
	// button handlers on every refresh.
	class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		/**
		 * Marks a refresh in progress; getView waits on it, and notifyDataSetChanged returns early
		 * while it is set.
		 */
		private boolean _IsUpdating = false;
		private boolean _isPlaying = false;

		public DeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			try {
				return DatabaseManager.DataCount();
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
			return 0;
		}

		public Object getItem(int position) {
			try {
				return DatabaseManager.Get(position);
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			try {
				int i = 0;
				// Waits up to about 2000 ms in 1 ms sleeps for another update to finish, then
				// proceeds anyway.
				while (i < 2000 && _IsUpdating) {
					Thread.sleep(1);
					i++;
				}

				_IsUpdating = true;
				// A position past the current count gets no row.
				if (position >= getCount()) {
					return null;
				}
				final DeviceInfo dev = (DeviceInfo) DatabaseManager.Get(position);
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.item_live_view, null);
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.monitor);
					viewHolder.llBottom = (LinearLayout) convertView.findViewById(R.id.llbottom);// 最下面那一层
					viewHolder.startPlay = (ImageView) convertView.findViewById(R.id.startPlay);
					viewHolder.cameraName = (TextView) convertView.findViewById(R.id.camerName);
					viewHolder.resolution = (TextView) convertView.findViewById(R.id.resolution);
					viewHolder.setting = (LinearLayout) convertView.findViewById(R.id.setting);
					viewHolder.albumButton = (ImageButton) convertView.findViewById(R.id.albumButton_portrait);
					viewHolder.snapshotButton = (ImageButton) convertView.findViewById(R.id.snapshotButton_portrait);
					viewHolder.audioButton = (ImageButton) convertView.findViewById(R.id.audioButton_portrait);
					viewHolder.microphoneButton = (ImageButton) convertView.findViewById(R.id.microphoneButton_portrait);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Each row's image carries its position as a tag, which OnVideoFrame compares with
				// videoPlayPosition.
				viewHolder.imageView.setTag(String.valueOf(position));

				if (videoPlayPosition == position) {
					if (_CurrentBitmap != null) {
						// In landscape, the first refresh of the playing row makes its image the
						// Monitor and resizes it once.
						if (direction == horizontal_direction) {
							Monitor = viewHolder.imageView;
							if (first) {
								ModifyRenderSize();
								first = false;
							}
						}
					}
					if (_isAudio) {
						viewHolder.audioButton.setImageResource(R.drawable.ic_mute_inverse);
					}

					if (_isTalk) {
						viewHolder.microphoneButton.setImageResource(R.drawable.ic_microphone1);
					}
					if (dev.Snapshots[0] != null) {
						if (viewHolder.imageView.equals(Monitor) || viewHolder.isPlaying) {
						} else {
							viewHolder.imageView.setImageBitmap(dev.Snapshots[0]);
						}
					}
					// 如果有 _CurrentBitmap 就显示 没有就显示静态图
					if (_CurrentBitmap != null) {
						viewHolder.imageView.setImageBitmap(_CurrentBitmap);
					} else {
						viewHolder.imageView.setImageBitmap(dev.Snapshots[0]);
					}

					viewHolder.imageView.setVisibility(View.VISIBLE);
					viewHolder.resolution.setVisibility(View.VISIBLE);
					// Shows the current frame size, "0x0" until the first frame arrives.
					viewHolder.resolution.setText(mVideoWidth + "x" + mVideoHeight);
					viewHolder.llBottom.setVisibility(View.VISIBLE);
					viewHolder.startPlay.setVisibility(View.GONE);
					viewHolder.isPlaying = true;
					_isPlaying = true;
				} else {
					// Rows that are not playing return their audio and microphone icons to the off
					// state.
					viewHolder.isPlaying = false;
					viewHolder.microphoneButton.setImageResource(R.drawable.ic_microphone);
					viewHolder.audioButton.setImageResource(R.drawable.ic_menu_inverse);
					// While any row plays, the other rows hide their image and resolution.
					if (videoPlayPosition != -1) {
						viewHolder.imageView.setVisibility(View.GONE);
						viewHolder.resolution.setVisibility(View.GONE);
					}
					// After a permission prompt (requestBack 1), the overlays and controls keep
					// their previous state.
					if (requestBack == 0) {
						viewHolder.startPlay.setVisibility(View.VISIBLE);
						viewHolder.llBottom.setVisibility(View.INVISIBLE);
					}
					if (dev.Snapshots[0] != null) {
						if (!viewHolder.isPlaying) {
							viewHolder.imageView.setVisibility(View.VISIBLE);
							viewHolder.imageView.setImageBitmap(dev.Snapshots[0]);
						}
					} else if (dev.Snapshots[0] == null) {
						viewHolder.imageView.setVisibility(View.GONE);
						viewHolder.resolution.setVisibility(View.GONE);
					}
				}
				if (requestBack == 1 && (videoPlayPosition == position)) {
					viewHolder.startPlay.setVisibility(View.GONE);
				}

				P2PTunnel _Tunnel = CameraSet.GetTunnel(dev.UID);
				dev.Status = GetConnectStatus(_Tunnel, dev.ChannelIndex);

				// 1 = connecting, 2 = connected; a device without a tunnel reads 0, disconnected, as in
				// GetConnectStatus above.
				int DeviceConnectStatus = _Tunnel == null ? 0 : _Tunnel.GetConnectStatus(dev.ChannelIndex);
				// Only status 2 makes the row playable; any other code that is not connecting
				// shows no_play.
				if (DeviceConnectStatus != 1) {
					if (DeviceConnectStatus == 2) {
						viewHolder.clickable = true;
						viewHolder.startPlay.setImageResource(R.drawable.play);
					} else {
						viewHolder.clickable = false;
						viewHolder.startPlay.setImageResource(R.drawable.no_play);
					}

					// When a video size is known or the reconnect button was pressed, the waiting
					// dialog closes here.
					if ((mVideoHeight != 0 && mVideoHeight != 0) || btnReset == true) {
						Tools.CloseWaitingDialog();
						btnReset = false;
					}
				} else {
					// While connecting, the overlay is disabled both as a view and through the
					// holder flag.
					viewHolder.startPlay.setClickable(false);
					viewHolder.clickable = false;
					viewHolder.startPlay.setImageResource(R.drawable.no_play);
				}

				viewHolder.cameraName.setText(dev.NickName + " [" + dev.Status + "]");
				// -4 = wrong password
				if (DeviceConnectStatus == -4 && dialogFlag) {
					ResetPassword(dev);
				}

				// Re-enabled on every refresh in case a touch on Monitor left the list disabled.
				DeviceListView.setEnabled(true);
				viewHolder.startPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Rotation is allowed from the first play tap; onResume returns to
							// unspecified.
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							if (!viewHolder.clickable) {
								return;
							}

							// If the default-password dialog is shown, playback does not start.
							if (checkFirstPassword(position, dev, 1)) {
								return;
							} else {
								if (position < DatabaseManager.DataCount()) {
									// Saves the outgoing stream's last frame before any state
									// changes.
									saveLastBitmap();

									if (mTunnel != null && _isTalk) {
										mTunnel.SetTalking_NEW(mSelectedChannel, false, 4, 3);
									}
									direction = vertical_direction;
									_isAudio = false;
									_isTalk = false;
									Monitor = viewHolder.imageView;

									Monitor.setTag(String.valueOf(position));
									// 防止alvidelist 劃動
									Monitor.setOnTouchListener(new View.OnTouchListener() {
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											switch (event.getAction()) {
												case MotionEvent.ACTION_DOWN:
													DeviceListView.setEnabled(false);
													break;
												case MotionEvent.ACTION_UP:
													DeviceListView.setEnabled(true);
													break;
												default:
													break;
											}
											// Returning false lets Monitor's own touch handling
											// still run.
											return false;
										}
									});
									// The previous row's overlay comes back and this row's
									// controls take over.
									if (startPlay != null) {
										startPlay.setVisibility(View.VISIBLE);
									}
									startPlay = viewHolder.startPlay;
									viewHolder.isPlaying = true;
									if (currentBottomControl != null) {
										currentBottomControl.setVisibility(View.INVISIBLE);
									}
									currentBottomControl = viewHolder.llBottom;
									currentBottomControl.setVisibility(View.VISIBLE);
									viewHolder.startPlay.setVisibility(View.GONE);

									videoPlayPosition = position;
									// The previous camera's stream is stopped and its callbacks
									// removed before switching.
									if (mDevice != null && _Client != null) {
										_Client.StopStream(mDevice.ChannelIndex);
										_Client.RemoveVideoCallback(_VideoCallback);
										_Client.RemoveAudioCallback(_AudioCallback);
										_Client.SetAudioEnable(mDevice.ChannelIndex, false);
										_Client = null;
									}

									mDevice = (DeviceInfo) DatabaseManager.Get(position);
									// Streaming starts only when this camera's tunnel status is 2.
									// Zeroing the size lets startStream proceed and makes the
									// first frame trigger a resize.
									if (CameraSet.GetTunnel(mDevice.UID).GetConnectStatus(mDevice.ChannelIndex) == 2) {
										mVideoHeight = 0;
										mVideoWidth = 0;
										startStream();
									}
								}
							}

						} catch (Exception e) {
							Tools.ExceptionMsgPrintOut(e, new Object() {
							}.getClass());
						}
					}
				});

				viewHolder.snapshotButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The snapshot is taken from _CurrentBitmap, the frame last shown.
						videoPlayPosition = position;
						callSnapshotFunction();
					}
				});
				viewHolder.albumButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callAlbumFunction();
					}
				});
				viewHolder.audioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Points audio and microphone at this row's buttons before toggling, so
						// callAudioFunction updates them.
						audio = (ImageButton) v;
						microphone = viewHolder.microphoneButton;
						if (_isTalk) {
							microphone.setImageResource(R.drawable.ic_microphone);
						}
						if (_isAudio) {
							audio.setImageResource(R.drawable.ic_menu_inverse);
						} else {
							audio.setImageResource(R.drawable.ic_mute_inverse);
						}
						callAudioFunction();
					}
				});
				viewHolder.microphoneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Points both fields at this row's buttons and hides the current play
						// overlay before callMicrophoneFunction toggles talk.
						microphone = (ImageButton) v;
						videoPlayPosition = position;
						audio = viewHolder.audioButton;
						startPlay.setVisibility(View.GONE);
						if (_isAudio) {
							audio.setImageResource(R.drawable.ic_menu_inverse);
						}
						if (_isTalk) {
							microphone.setImageResource(R.drawable.ic_microphone);
						} else {
							microphone.setImageResource(R.drawable.ic_mute_microphone);
						}
						callMicrophoneFunction();
					}
				});
				viewHolder.setting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkFirstPassword(position, dev, 2);
					}
				});
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			} finally {
				_IsUpdating = false;
			}
			return convertView;
		}

		public void notifyDataSetChanged() {
			try {
				// Skipped while a getView is in progress; the next one-second refresh catches up.
				if (_IsUpdating) return;
				_IsUpdating = true;
				super.notifyDataSetChanged();
				_IsUpdating = false;
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
		}

		/**
		 * Caches one row's views. clickable follows the tunnel status, and isPlaying marks the row
		 * that shows the stream.
		 */
		class ViewHolder {
			public ImageButton albumButton;
			public ImageButton audioButton;
			public TextView cameraName;
			public ImageView imageView;
			public LinearLayout llBottom;
			public LinearLayout llplay;
			public ImageButton microphoneButton;
			public TextView resolution;
			public LinearLayout setting;
			public ImageButton snapshotButton;
			public ImageView startPlay;
			public boolean clickable = true;
			public boolean isPlaying = false;

			ViewHolder() {
			}
		}
	}
}
