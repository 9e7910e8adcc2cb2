/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

/** The kit's conversation screen as a plain support fragment. */
public class ConversationFragment extends Fragment {

	public void setUri(Uri uri) {
	}
}
