// Stand-in for the cocos2d-x engine's helper: the game's native side is not here, so an alert
// handed to it is logged (tag Cocos2dxHelper), where a run or a test reads the app's replies.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    public static void sendAlert2(String alert) {
        Log.i("Cocos2dxHelper", alert);
    }
}
