package com.bsrsoft.adapter;

/**
 * One listed file: its name, its path in url and a line of info, such as its formatted size.
 */
public class RootDataobj {
	public String name;
	public String url;
	public String info;

	public RootDataobj(String name, String url, boolean isFile, String info) {
		this.name = name;
		this.url = url;
		this.info = info;
	}
}
