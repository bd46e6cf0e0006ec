/*
 * Holds one food entry: an id, a monthid, a title, a picture address, tips and a first flag. It
 * keeps the same fields and accessor names as CookDataInfo, without the video address, time and
 * type.
 */
package com.solnerel.data;

public class TodayFoodInfo {

	private int id;
	/**
	 * monthid is stored as any int, with no range check.
	 */
	private int monthid;
	private String title;
	private String picurl;
	private String tips;
	/**
	 * Defaults to false until setfirst is called.
	 */
	private boolean first;
	public void setfirst(boolean first)
	{
		this.first=first;
	}
	public boolean getfirst()
	{
		return this.first;
	}
	public void setid(int id)
	{
		this.id=id;
	}
	public int getid()
	{
		return this.id;
	}
	
	public void setmonthid(int monthid)
	{
		this.monthid=monthid;
	}
	public int getmonthid()
	{
		return this.monthid;
	}
	public void settitle(String title)
	{
		this.title=title;
	}
	public String gettitle()
	{
		return this.title;
	}
	
	public void setpicurl(String picurl)
	{
		this.picurl=picurl;
	}
	public String getpicurl()
	{
		return this.picurl;
	}
	
	
	public void settips(String tips)
	{
		this.tips=tips;
	}
	public String gettips()
	{
		return this.tips;
	}

}
