package cn.jpush.android.api;

import java.util.Set;

/** Stand-in (see JPushInterface): the answer to setAlias. */
public interface TagAliasCallback {
	public void gotResult(int code, String alias, Set<String> tags);
}
