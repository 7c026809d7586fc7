// Stand-in for the share SDK: only the platform name that OnekeyShare.setPlatform takes.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
