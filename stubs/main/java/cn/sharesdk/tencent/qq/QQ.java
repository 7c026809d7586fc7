// Stand-in for the share SDK: only the platform name that OnekeyShare.setPlatform takes.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
