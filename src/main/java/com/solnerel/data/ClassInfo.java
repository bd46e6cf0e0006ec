/*
 * Carries a title and an id, both as Strings, with a plain setter and getter for each.
 */
package com.solnerel.data;

public class ClassInfo {
	private String title;
	private String id;
	public void settitle(String title)
	{
		this.title=title;
	}
	public String gettitle()
	{
		return this.title;
	}
	public void setid(String id)
	{
		this.id=id;
	}
	public String getid()
	{
		return this.id;
	}
}
