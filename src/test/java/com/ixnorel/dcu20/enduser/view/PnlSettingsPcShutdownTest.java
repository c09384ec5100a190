/*
 * Checks that the pre-shutdown task, started by the panel's test button, is not stalled by its own
 * output. The script writes 300000 bytes to stdout and then to stderr, and only then creates the
 * done file. The command is read from the Preferences node named after the panel class and the
 * current brand, so it is stored before the panel is built. The script needs sh, head and
 * /dev/zero.
 */
package com.ixnorel.dcu20.enduser.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.CfgSw;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class PnlSettingsPcShutdownTest {

	/**
	 * The 20 s timeout runs in a separate thread, so it ends the test even if the button click
	 * blocks the test thread.
	 */
	@Test
	@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void chattyTaskBeforeShutdownRunsToItsEnd(@TempDir Path dir) throws Exception {
		// Far more output than a pipe holds, on both streams, then a mark that it finished.
		File done = dir.resolve("done").toFile();
		Path task = Files.writeString(dir.resolve("task.sh"),
				"head -c 300000 /dev/zero\nhead -c 300000 /dev/zero >&2\ntouch " + done + "\n");
		Preferences prefs = Preferences.userRoot()
				.node(PnlSettingsPcShutdown.class.getName() + "." + CfgSw.getBrand().toString());
		prefs.put("IS_TASK_COMMAND", "sh " + task);
		PnlSettingsPcShutdown pnl = new PnlSettingsPcShutdown(new CtrlDcu20(null));
		Field field = PnlSettingsPcShutdown.class.getDeclaredField("mBtnTestTaskBeforeShutdown");
		field.setAccessible(true);
		((JButton) field.get(pnl)).doClick();
		// Polls up to 10 s for the done file; if the task's output is not drained, the script
		// stalls and the file never appears.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline && !done.exists()) {
			Thread.sleep(50);
		}
		assertTrue(done.exists(), "the task ran to its end");
	}
}
