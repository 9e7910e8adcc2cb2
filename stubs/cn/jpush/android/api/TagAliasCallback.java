/*
 * Stand-in for the JPush client (cn.jpush.android.api), which no registry serves and whose push
 * service can't be had here: only the members the app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0 is success; the alias and tags are those that were asked for. */
	void gotResult(int code, String alias, Set<String> tags);
}
