// Stand-in for the share SDK: only the platform name that OnekeyShare.setPlatform takes.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
