/*
 * Holds one cooking record: ids, a title, picture and video addresses, time, tips, a type and a
 * first flag. Every field has its own unchecked setter and getter, so a consumer sees exactly what
 * was last stored.
 */
package com.solnerel.data;

public class CookDataInfo {

	private int id;
	private int monthid;
	private String title;
	private String picurl;
	private String videourl;
	/**
	 * time is kept as a raw String and is never parsed, so any format passes through unchanged.
	 */
	private String time;
	private String tips;
	private String type;
	/**
	 * Defaults to false until setfirst is called; getfirst returns the flag directly.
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
	
	public void setvideourl(String videourl)
	{
		this.videourl=videourl;
	}
	public String getvideourl()
	{
		return this.videourl;
	}
	
	public void settime(String time)
	{
		this.time=time;
	}
	public String gettime()
	{
		return this.time;
	}
	
	public void settips(String tips)
	{
		this.tips=tips;
	}
	public String gettips()
	{
		return this.tips;
	}
	
	public void settype(String type)
	{
		this.type=type;
	}
	public String gettype()
	{
		return this.type;
	}
}
