/*
 * Pairs a name with a value that can be sorted by name, then by value.
 */
package com.priromex.joycitizen.common.sinaapi;

/**
 * 参与OAuth签名的一个参数，按名称、再按值排序。
 */
public class PostParameter implements Comparable<PostParameter> {

	private String name;
	private String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int compareTo(PostParameter that) {
		// A null name or value on either side throws NullPointerException here.
		int c = name.compareTo(that.name);
		return c != 0 ? c : value.compareTo(that.value);
	}
}
