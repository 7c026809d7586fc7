// Stand-in for the share SDK: only the platform name that OnekeyShare.setPlatform takes.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
