/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/** The kit's default input plugins: picture, location and file. */
public class DefaultExtensionModule implements IExtensionModule {

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
		List<IPluginModule> modules = new ArrayList<IPluginModule>();
		for (int i = 0; i < 3; i++) {
			modules.add(new IPluginModule() {
			});
		}
		return modules;
	}
}
