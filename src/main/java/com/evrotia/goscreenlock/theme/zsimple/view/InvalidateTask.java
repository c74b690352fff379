package com.evrotia.goscreenlock.theme.zsimple.view;

/**
 * Redraws the clock every tenth of a second, so the hands follow the time and a press shows the
 * unlock bar at once, until its thread is interrupted.
 */
final class InvalidateTask implements Runnable {
	private ClockView owner;

	InvalidateTask(ClockView clock) {
		owner = clock;
	}

	public final void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				// postInvalidate is needed because this loop runs off the UI thread.
				owner.postInvalidate();
				// 100 ms gives ten redraws a second.
				Thread.sleep(100L);
			}
		} catch (InterruptedException e) {
			// stopAnimation ends the loop.
		}
	}
}
