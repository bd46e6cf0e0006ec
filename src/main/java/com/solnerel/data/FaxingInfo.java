/*
 * Holds one item with a title, summary, picture address, time string and three int counters (zan,
 * iffav, height). Each field is stored exactly as given through its own setter and getter.
 */
package com.solnerel.data;

public class FaxingInfo {
	
	private int id;
	private String title;
	private String picurl;
	private String summary;
	private String time;
	/**
	 * zan is a plain int and nothing here stops it going negative.
	 */
	private int zan;
    /**
     * iffav is kept as an int, not a boolean, so any int value can be stored and read back.
     */
    private int iffav;
    private int height;
	public void settitle(String title)
	{
		this.title=title;
	}
	public String gettitle()
	{
		return this.title;
	}
	/**
	 * setID/getID are capitalised, unlike this class's other accessors.
	 */
	public void setID(int id)
	{
		this.id=id;
	}
	public int getID()
	{
		return this.id;
	}
	public void setpicurl(String picurl)
	{
		this.picurl=picurl;
	}
	public String getpicurl()
	{
		return this.picurl;
	}
	public void setsummary(String summary)
	{
		this.summary=summary;
	}
	public String getsummary()
	{
		return this.summary;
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
	public void setiffav(int iffav)
	{
		this.iffav=iffav;
	}
	public int getiffav()
	{
		return this.iffav;
	}
	public void setheight(int height){
		this.height = height;
	}
	public int getheight(){
		return this.height;
	}
}
