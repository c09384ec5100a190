/*
 * Replacement for the maker's library class com.ixnorel.common.lib.FileChooser (not available):
 * file dialogs that remember the last folder in the given preferences under the given key.
 */
package com.ixnorel.common.lib;

import java.awt.Component;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileChooser {

	public static File saveFile(Component parent, Preferences prefs, String key, String description, String extension) {
		JFileChooser chooser = chooser(prefs, key, description, extension);
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		if (!file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
			file = new File(file.getPath() + "." + extension);
		}
		remember(prefs, key, file.getParentFile());
		return file;
	}

	public static File openFile(Component parent, Preferences prefs, String key, String description, String extension) {
		JFileChooser chooser = chooser(prefs, key, description, extension);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		remember(prefs, key, chooser.getSelectedFile().getParentFile());
		return chooser.getSelectedFile();
	}

	public static File selectFolder(Component parent, String title, Preferences prefs, String key) {
		JFileChooser chooser = chooser(prefs, key, null, null);
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showDialog(parent, "Select") != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		remember(prefs, key, chooser.getSelectedFile());
		return chooser.getSelectedFile();
	}

	private static JFileChooser chooser(Preferences prefs, String key, String description, String extension) {
		JFileChooser chooser = new JFileChooser();
		if (prefs != null && key != null) {
			String folder = prefs.get(key, null);
			if (folder != null) {
				chooser.setCurrentDirectory(new File(folder));
			}
		}
		if (extension != null) {
			chooser.setFileFilter(new FileNameExtensionFilter(description, extension));
		}
		return chooser;
	}

	private static void remember(Preferences prefs, String key, File folder) {
		if (prefs != null && key != null && folder != null) {
			prefs.put(key, folder.getAbsolutePath());
		}
	}
}
