/*
 * Holds one cooking step: an int id, the step text and a picture address, each with a plain setter
 * and getter.
 */
package com.solnerel.data;

public class CookMethodInfo {

	private int id;
	private String step;
	private String picurl;

	public void setid(int id)
	{
		this.id=id;
	}
	public int getid()
	{
		return this.id;
	}
	
	public void setstep(String step)
	{
		this.step=step;
	}
	public String getstep()
	{
		return this.step;
	}
	
	public void setpicurl(String picurl)
	{
		this.picurl=picurl;
	}
	public String getpicurl()
	{
		return this.picurl;
	}
	
}
