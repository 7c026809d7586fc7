// Stand-in for the share SDK: initSDK does nothing, OnekeyShare hands the content to Android's share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
