package com.renranor.asforum;

import forumbackend.ForumBackend;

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
}
