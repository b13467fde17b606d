// Stand-in for ShareSDK's ShareSDK entry class: nothing needs setting up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
