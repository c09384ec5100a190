package com.ixnorel.dcu20.enduser.view;

import static com.ixnorel.dcu20.enduser.ctrl.StandInFixture.EVENTS;
import static com.ixnorel.dcu20.enduser.ctrl.StandInFixture.await;

import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.ctrl.StandInFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PnlChartTest {

	@Test
	void automaticLoggingToAnUnusableFolderKeepsTheLinkReading(@TempDir Path dir) throws Exception {
		// The folder restored from the preferences lies under a plain file: it cannot be made.
		Path file = Files.createFile(dir.resolve("file"));
		Preferences prefs = Preferences.userRoot().node(PnlChart.class.getName());
		prefs.putBoolean("mCheckBoxAutomaticFileLogging", true);
		prefs.put("mAutomaticSaveFolder", file.resolve("logs").toString());
		CtrlDcu20 ctrl = StandInFixture.restart();
		PnlChart pnl = new PnlChart(ctrl);
		try {
			// The test passes only if all three measure events arrive within await.
			for (int i = 0; i < 3; i++) {
				// The main window's timer asks for the measures.
				ctrl.getMeasuresAndState();
				await(EVENTS.measures);
			}
		} finally {
			// This runs in finally so that a failed await does not leave the panel listening, or
			// logging enabled, for later tests.
			ctrl.removeListener(pnl);
			prefs.putBoolean("mCheckBoxAutomaticFileLogging", false);
		}
	}
}
