// Stand-in for MobSDK's initialisation: accepts the call and does nothing.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
    }
}
