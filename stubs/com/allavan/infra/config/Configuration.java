// Stand-in for the platform's configuration: modules of groups of configValue entries, read from
// <configuration><module name=".."><group name=".."><configValue key="..">value</configValue>.
package com.allavan.infra.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Configuration {
	private final File file;
	private Map<String, Module> modules;

	public Configuration(File file) {
		this.file = file;
		reload();
	}

	public Module getModule(String name) {
		return modules.get(name);
	}

	/** Reads the file again. */
	public void reload() {
		Map<String, Module> read = new LinkedHashMap<String, Module>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			for (Element moduleElement : children(root, "module")) {
				Module module = new Module();
				for (Element groupElement : children(moduleElement, "group")) {
					Group group = new Group();
					for (Element value : children(groupElement, "configValue")) {
						group.values.put(value.getAttribute("key"), value.getTextContent().trim());
					}
					module.groups.put(groupElement.getAttribute("name"), group);
				}
				read.put(moduleElement.getAttribute("name"), module);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Can not read configuration " + file, e);
		}
		modules = read;
	}

	private static Element[] children(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		Element[] elements = new Element[list.getLength()];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = (Element) list.item(i);
		}
		return elements;
	}

	public static class Module {
		private final Map<String, Group> groups = new LinkedHashMap<String, Group>();

		/** Group name to group, in file order. */
		public Map<String, Group> getGroups() {
			return groups;
		}
	}

	public static class Group {
		private final Map<String, String> values = new LinkedHashMap<String, String>();

		public String getConfigValue(String key) {
			return values.get(key);
		}
	}
}
