/*
 * Checks, once the test runner has started the application, that the app object is the generated
 * App_ class, that it is registered as App.instance and with the library manager, and that the IM
 * setup registered one trimmed extension module holding two plugins.
 */
package com.renranor.asforum.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.rong.RongManager;
import com.renranor.asforum.rong.TrimmedExtensionModule;
import com.zhl.library.manager.LibraryManager;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppStartTest {

	@Test
	public void startSetsUpLibraryAndImInTheMainProcess() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App_);
		assertSame(RuntimeEnvironment.getApplication(), App.instance);
		assertSame(App.instance, LibraryManager.getInstance().getApplication());
		assertTrue(RongManager.getInstance() != null);
		// Counting instead of searching fails the test both when no trimmed module is registered
		// and when one is registered twice.
		int trimmed = 0;
		for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
			if (module instanceof TrimmedExtensionModule) {
				trimmed++;
				assertEquals(2, module.getPluginModules(null).size());
			}
		}
		assertEquals(1, trimmed);
	}
}
