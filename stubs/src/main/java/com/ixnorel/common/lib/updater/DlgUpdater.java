/*
 * Replacement for the maker's library class com.ixnorel.common.lib.updater.DlgUpdater (not
 * available): lists the releases; "Update" fetches the latest release's file to the temp folder.
 */
package com.ixnorel.common.lib.updater;

import com.ixnorel.common.lib.Version;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DlgUpdater extends JFrame {
	private static final long serialVersionUID = 1L;

	public interface IFrameUpdater {
		void onFrameClosed();

		void onUpdateStarted();
	}

	public DlgUpdater(Version current, final Release latest, List<Release> releases, final IFrameUpdater listener,
			String applicationName) {
		setTitle(applicationName + " update");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		final JLabel lblStatus = new JLabel("Version " + latest.getVersion() + " is available, installed: " + current);
		JButton btnUpdate = new JButton("Update");
		btnUpdate.addActionListener(e -> {
			listener.onUpdateStarted();
			String path = latest.getFile().getPath();
			File target = new File(System.getProperty("java.io.tmpdir"), path.substring(path.lastIndexOf('/') + 1));
			try (InputStream in = latest.getFile().openStream()) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				lblStatus.setText("Downloaded to " + target);
			} catch (Exception ex) {
				lblStatus.setText("Download failed: " + ex.getMessage());
			}
		});
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(btnUpdate);
		buttons.add(btnClose);
		getContentPane().add(lblStatus, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JList<>(releases.toArray(new Release[0]))), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				listener.onFrameClosed();
			}
		});
		setSize(480, 300);
		setLocationRelativeTo(null);
	}
}
