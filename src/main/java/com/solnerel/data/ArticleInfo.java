/*
 * Holds one article record in five fields (id, day, title, picurl, content), each set and read
 * through its own unchecked setter and getter pair.
 */
package com.solnerel.data;

public class ArticleInfo {

	private int id;
	private int day;
	private String title;
	/**
	 * picurl is an int here, while the other holders in this package keep picurl as a String.
	 */
	private int picurl;
	private String content;
	public void setid(int id)
	{
		this.id=id;
	}
	public int getid()
	{
		return this.id;
	}
	
	public void setday(int day)
	{
		this.day=day;
	}
	public int getday()
	{
		return this.day;
	}
	public void settitle(String title)
	{
		this.title=title;
	}
	public String gettitle()
	{
		return this.title;
	}
	
	public void setpicurl(int picurl)
	{
		this.picurl=picurl;
	}
	public int getpicurl()
	{
		return this.picurl;
	}
	
	public void setcontent(String content)
	{
		this.content=content;
	}
	public String getcontent()
	{
		return this.content;
	}
}
