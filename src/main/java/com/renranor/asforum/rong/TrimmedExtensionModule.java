/*
 * Extension module that serves the default plugin list minus its second entry.
 */
package com.renranor.asforum.rong;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class TrimmedExtensionModule extends DefaultExtensionModule {

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
			// Needs the default list to hold at least two plugins, or List.remove(1) throws
			// IndexOutOfBoundsException.
			List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
			// drop the second plugin of the default list
			pluginModules.remove(1);
			return pluginModules;
	}
}
