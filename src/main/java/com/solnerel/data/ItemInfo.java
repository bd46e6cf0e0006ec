/*
 * Holds one item with an int id and a title name, each behind a plain setter and getter.
 */
package com.solnerel.data;

public class ItemInfo {
	
	private int id;
	private String titlename;
	
	public void settitlename(String NAME)
	{
	  this.titlename=NAME;	
	}
	public String gettitlename()
	{
		return this.titlename;
	}

	public void setID(int id)
	{
	  this.id=id;	
	}
	public int getID()
	{
		return this.id;
	}
}
