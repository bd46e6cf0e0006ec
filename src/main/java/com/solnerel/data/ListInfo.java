/*
 * Holds one list entry with an int id, a title name and an int done value, each behind a plain
 * setter and getter.
 */
package com.solnerel.data;

public class ListInfo {

	private int id;
	private String titlename;
	/**
	 * done is an int, so any value can be stored; nothing here limits it to 0 or 1.
	 */
	private int done;

	public void settitlename(String NAME)
	{
	  this.titlename=NAME;	
	}
	public String gettitlename()
	{
		return this.titlename;
	}
	
	public void setdone(int done)
	{
	  this.done=done;	
	}
	public int getdone()
	{
		return this.done;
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
