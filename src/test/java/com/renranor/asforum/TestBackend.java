package com.renranor.asforum;

import forumbackend.ForumBackend;

import java.util.HashMap;
import java.util.Map;

/** Starts the backend stand-in once on a free port and points the app's settings at it. */
public final class TestBackend {

	private static ForumBackend backend;

	private TestBackend() {
	}

	public static synchronized ForumBackend get() {
		if (backend == null) {
			backend = ForumBackend.start(0);
			System.setProperty("asforum.servicepath", backend.serviceUrl());
			System.setProperty("asforum.updateurl", backend.baseUrl());
		}
		return backend;
	}

	/** A request to the service: its keys and values in turn, as the app puts them in the map it sends. */
	public static Map<String, Object> params(Object... keyValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/** Sends that request straight to the backend stand-in; gives its reply. */
	public static Map<String, Object> call(Object... keyValues) {
		return get().service().invokeService(params(keyValues));
	}

	/**
	 * Points the app at a port where no server listens, until closed:
	 * {@code try (TestBackend.Unreachable off = TestBackend.unreachable()) { ... }}.
	 */
	public static Unreachable unreachable() {
		String servicePath = get().serviceUrl();
		ForumBackend closed = ForumBackend.start(0);
		closed.close();
		System.setProperty("asforum.servicepath", closed.serviceUrl());
		return () -> System.setProperty("asforum.servicepath", servicePath);
	}

	/** Points the app back at the backend stand-in when closed. */
	public interface Unreachable extends AutoCloseable {
		@Override
		void close();
	}
}
