package com.renranor.asforum;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves Hessian to the JVM's class loader: inside the sandbox Hessian's
 * serializer factory finds a second copy of itself through the parent loader and fails.
 * The doNotAcquireClass entry keeps this runner's sandbox apart from a plain runner's.
 * After each test it ends what the test left running in the app (Await.ended), so that nothing
 * late reaches the next test's start.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.caucho.")
				.doNotAcquireClass("com.caucho.hessian.client.HessianProxyFactory")
				.build();
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Await.class.getName()).getMethod("ended").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			super.afterTest(method, bootstrappedMethod);
		}
	}
}
