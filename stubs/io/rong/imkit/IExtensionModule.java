/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {
	List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
