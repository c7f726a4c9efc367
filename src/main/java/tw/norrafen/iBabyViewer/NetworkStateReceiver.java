/*
 * Reacts to connectivity broadcasts by resetting or closing all cameras through
 * DeviceListActivity. It first waits up to 1000 ms for the P2P library, then acts only if a
 * running process name contains this app's package. Static flags keep the last seen mobile and
 * Wi-Fi state, so a repeated broadcast for the same connected type does nothing.
 */
package tw.norrafen.iBabyViewer;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mars.cloud.P2PTunnel;
import com.mars.cloud.Tools;

import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * When false, the state flags still update but no camera is reset or closed.
	 */
	public static boolean _IsActive = true;
	private static boolean _IsMobileConnected = false;
	private static boolean _IsWifiConnected = false;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			P2PTunnel.WaitForP2PLibReady(1000);

			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			
			List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
			for (int i=0;i<procInfos.size();i++) {			
				String processName = procInfos.get(i).processName;

				if (processName.contains(context.getPackageName())) {
					Tools.Log_2.Print(3, "Network status changing ...");
					
					NetworkInfo ni = Tools.IsNetworkAvailable(context);
			
					if (intent != null && ni != null && ni.isConnected()) 
					{
						Tools.Log_2.Print(3, "Network " + ni.getTypeName() + " is connected");
				    					
						boolean IsMobile = (ni.getType() == ConnectivityManager.TYPE_MOBILE);
						boolean IsWifi = (ni.getType() == ConnectivityManager.TYPE_WIFI);
						
						// Example: Wi-Fi already recorded and another Wi-Fi broadcast arrives, so
						// it returns here; a switch to mobile goes on to the reset.
						if ((_IsMobileConnected == IsMobile) && (_IsWifiConnected == IsWifi))
							return; // not changed
						
						_IsMobileConnected = IsMobile;
						_IsWifiConnected = IsWifi;
			
						if (_IsActive) {
							DeviceListActivity.ResetAllCamera(); // activity is active
						}
							
					} 
					else {
				    	// Clearing both flags makes the next connection of either type count as a
				    	// change.
				    	_IsMobileConnected = false;
						_IsWifiConnected = false;
						Tools.Log_2.Print(3, "No any network is available");
			
						if (_IsActive) {
							DeviceListActivity.CloseAllCamera(); // activity is active
						}						
					}

					// Only the first matching process is handled.
					break;
				}
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object() {
			}.getClass());
		}
	}
}
