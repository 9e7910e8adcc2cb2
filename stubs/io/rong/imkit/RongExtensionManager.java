/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {

	private static final RongExtensionManager INSTANCE = new RongExtensionManager();

	private final List<IExtensionModule> modules = new ArrayList<IExtensionModule>();

	private RongExtensionManager() {
		modules.add(new DefaultExtensionModule());
	}

	public static RongExtensionManager getInstance() {
		return INSTANCE;
	}

	public List<IExtensionModule> getExtensionModules() {
		return modules;
	}

	public void registerExtensionModule(IExtensionModule module) {
		modules.add(module);
	}

	public void unregisterExtensionModule(IExtensionModule module) {
		modules.remove(module);
	}
}
