// Stand-in for the JPush SDK (cn.jpush.android.api), which is not served here: only the members the
// app calls. There is no push service, so a device never gets a registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** The push registration id of this device: always "" (not registered). */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
