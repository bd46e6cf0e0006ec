/*
 * Holds one record with a title, content, picture address and time string, plus six int fields
 * (mode, zan, ifzan, iffav, sex, height). Every field has an unchecked setter and getter, so none
 * of the ints is limited to a range or to particular values.
 */
package com.solnerel.data;

public class JiaoChengInfo {
	
	/**
	 * mode is stored as any int; nothing in this class gives its values a meaning.
	 */
	private int mode;
	private String title;
	private int id;
	private String content;
	private String pic;
	private String time;
	private int zan;
    /**
     * ifzan and iffav are separate ints, each set and read only through its own accessor pair.
     */
    private int ifzan;
    private int iffav;
    /**
     * sex is a plain int with no allowed set of values enforced here.
     */
    private int sex;
    private int height;
	public void setcontent(String content)
	{
		this.content=content;
	}
	public String getcontent()
	{
		return this.content;
	}
	public void settitle(String title)
	{
		this.title=title;
	}
	public String gettitle()
	{
		return this.title;
	}
	public void setID(int id)
	{
		this.id=id;
	}
	public int getID()
	{
		return this.id;
	}
	public void setmode(int mode)
	{
		this.mode=mode;
	}
	public int getmode()
	{
		return this.mode;
	}
	public void setpic(String pic)
	{
		this.pic=pic;
	}
	public String getpic()
	{
		return this.pic;
	}
	public void settime(String time)
	{
		this.time=time;
	}
	public String gettime()
	{
		return this.time;
	}
	public void setzan(int zan)
	{
		this.zan=zan;
	}
	public int getzan()
	{
		return this.zan;
	}
	public void setifzan(int ifzan)
	{
		this.ifzan=ifzan;
	}
	public int getifzan()
	{
		return this.ifzan;
	}
	public void setiffav(int iffav)
	{
		this.iffav=iffav;
	}
	public int getiffav()
	{
		return this.iffav;
	}
	public void setsex(int sex){
		this.sex=sex;
	}
	public int getsex(){
		return this.sex;
	}
	public void setheight(int height){
		this.height=height;
	}
	public int getheight(){
		return this.height;
	}
}
