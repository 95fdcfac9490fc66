package com.talrovan.robot;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/** Starts the replacement server (free ports, robot.server set) before any test, so every app boot points at it. */
public class StubServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.shared();
	}
}
