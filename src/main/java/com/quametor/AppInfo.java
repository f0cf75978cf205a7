/*
 * A plain holder for pkg, icon and name, whose title is name.
 */
package com.quametor;

public class AppInfo {
	public String pkg;
	public String icon;
	public String name;

	public String getTitle() {
		return name;
	}
}
