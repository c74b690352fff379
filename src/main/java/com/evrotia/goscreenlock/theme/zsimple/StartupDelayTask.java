/*
 * Sleeps two seconds on whichever thread runs it, then calls rootView.afterStartupDelay, also when
 * the sleep is interrupted.
 */
package com.evrotia.goscreenlock.theme.zsimple;

final class StartupDelayTask implements Runnable {

	private RootView rootView;

	StartupDelayTask(RootView rootView) {
		this.rootView = rootView;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(2000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		rootView.afterStartupDelay();
	}
}
