/*
 * Records itself in a static field, then runs App's startup through super.onCreate.
 */
package com.renranor.asforum.application;

public final class App_ extends App {

	private static App app;
	
	@Override
	public void onCreate() {
		app = this;
		initIm();
		super.onCreate();		
	}

	private void initIm() {
		
	}
	
}
