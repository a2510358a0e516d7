// Stand-in for the JPush push SDK's TagAliasCallback: answer to JPushInterface.setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0 is success. */
	void gotResult(int code, String alias, Set<String> tags);
}
