package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in (see cn.sharesdk.framework.ShareSDK) for the WechatMoments platform. */
public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, NAME);
	}
}
