/*
 * Pairs a name with a list of ItemInfo entries. setitemlist keeps the caller's list reference, so
 * later changes to that list show through getitemlist.
 */
package com.solnerel.data;

import java.util.List;

public class GroupInfo {
	
	private String NAME;
	
	/**
	 * Stays null until setitemlist is called.
	 */
	private List<ItemInfo> itemlist;
	
	public void setname(String NAME)
	{
	  this.NAME=NAME;	
	}
	public String getname()
	{
		return this.NAME;
	}

	public void setitemlist(List<ItemInfo> itemlist)
	{
	  this.itemlist=itemlist;	
	}
	public List<ItemInfo> getitemlist()
	{
		return this.itemlist;
	}
}
