// Stand-in for the share SDK: only the platform name that OnekeyShare.setPlatform takes.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
