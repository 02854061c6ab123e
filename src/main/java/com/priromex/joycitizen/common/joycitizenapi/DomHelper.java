/*
 * Wraps a DOM element for lookups by element name anywhere beneath it. getSimpleValue and
 * getSimpleValueIngoreCase return the text of each match. getStructValue wraps each match in a new
 * DomHelper so lookups can nest.
 */
package com.priromex.joycitizen.common.joycitizenapi;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 在一个元素的所有后代中按本地名（忽略前缀）查找元素，按文档顺序返回。没有匹配时返回null。
 */
public class DomHelper {

	private Element element;

	public DomHelper(Element element) {
		this.element = element;
	}

	public String[] getSimpleValue(String tag) {
		return textOf(find(tag, false));
	}

	public String[] getSimpleValueIngoreCase(String tag) {
		return textOf(find(tag, true));
	}

	public DomHelper[] getStructValue(String tag) {
		List<Element> found = find(tag, false);
		if (found.isEmpty())
			return null;
		DomHelper[] result = new DomHelper[found.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new DomHelper(found.get(i));
		return result;
	}

	private String[] textOf(List<Element> found) {
		if (found.isEmpty())
			return null;
		String[] result = new String[found.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = found.get(i).getTextContent();
		return result;
	}

	private List<Element> find(String tag, boolean ignoreCase) {
		List<Element> found = new ArrayList<Element>();
		// "*" lists every descendant element in document order but not the element itself, so
		// matches are found at any depth.
		NodeList nodes = element.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			// getLocalName is null for nodes built without namespace awareness; the qualified name
			// is used then, with its prefix.
			String name = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
			if (ignoreCase ? name.equalsIgnoreCase(tag) : name.equals(tag))
				found.add(e);
		}
		return found;
	}
}
