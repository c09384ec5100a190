/*
 * Replacement for the maker's library class com.ixnorel.common.lib.StoppableRunnable (not
 * available): runs a target until killed. kill() returns once the target no longer runs; run()
 * re-arms it, so the same instance can be started again.
 */
package com.ixnorel.common.lib;

public class StoppableRunnable implements Runnable {
	private final Runnable mTarget;
	private volatile boolean mIsContinue = true;
	private Thread mRunner;

	public StoppableRunnable(Runnable target) {
		mTarget = target;
	}

	@Override
	public void run() {
		synchronized (this) {
			mIsContinue = true;
			mRunner = Thread.currentThread();
		}
		try {
			mTarget.run();
		} finally {
			synchronized (this) {
				mRunner = null;
				notifyAll();
			}
		}
	}

	public synchronized void kill() {
		mIsContinue = false;
		while (mRunner != null && mRunner != Thread.currentThread()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public boolean isContinue() {
		return mIsContinue;
	}
}
