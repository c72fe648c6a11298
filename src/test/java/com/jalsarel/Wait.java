/*
 * Polls a condition every 50 ms for up to 20 seconds, draining the main looper before each check.
 */
package com.jalsarel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: the app's answers arrive from real threads. */
public final class Wait {

	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is tested only after the condition, so a condition met on the final
			// poll still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}
