/*
 * Replacement for the maker's library class com.ixnorel.common.lib.updater.Updater (not
 * available). The update server cannot be had: the release descriptor <name>.xml is read from the
 * folder or URL in the system property updater.url, as
 * <releases><release version="2.5" file="setup.exe">notes</release></releases>.
 */
package com.ixnorel.common.lib.updater;

import com.ixnorel.common.lib.Version;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Updater {

	/**
	 * Never null: with no descriptor, or one that cannot be read, a release of version 0.0.
	 */
	public static Release getLatestRelease(String xmlFileName) {
		Release latest = new Release(new Version(0, 0), null, "");
		for (Release release : getReleases(xmlFileName)) {
			if (latest.getVersion().isNewer(release.getVersion())) {
				latest = release;
			}
		}
		return latest;
	}

	public static List<Release> getReleases(String xmlFileName) {
		List<Release> releases = new ArrayList<>();
		String base = System.getProperty("updater.url");
		if (base == null) {
			return releases;
		}
		try {
			URL descriptor = base.contains("://") ? new URL(new URL(base + "/"), xmlFileName)
					: new File(base, xmlFileName).toURI().toURL();
			NodeList nodes;
			try (InputStream in = descriptor.openStream()) {
				nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("release");
			}
			for (int i = 0; i < nodes.getLength(); i++) {
				Element release = (Element) nodes.item(i);
				String[] version = release.getAttribute("version").split("\\.");
				releases.add(new Release(new Version(Integer.parseInt(version[0]), Integer.parseInt(version[1])),
						new URL(descriptor, release.getAttribute("file")), release.getTextContent().trim()));
			}
		} catch (Exception e) {
			System.out.println("No release descriptor: " + e);
			releases.clear();
		}
		return releases;
	}
}
