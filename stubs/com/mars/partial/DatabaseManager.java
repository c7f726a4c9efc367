// Stand-in for the camera SDK's device store under its second name: the same store as com.mars.cloud.DataManager.
package com.mars.partial;

import com.mars.cloud.DataManager;

// All members are DataManager's statics, reached through this name too.
public class DatabaseManager extends DataManager {
}
