package cn.sharesdk.system.text;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in (see cn.sharesdk.framework.ShareSDK) for the ShortMessage platform. */
public class ShortMessage extends Platform {
	public static final String NAME = "ShortMessage";

	public ShortMessage(Context context) {
		super(context, NAME);
	}
}
