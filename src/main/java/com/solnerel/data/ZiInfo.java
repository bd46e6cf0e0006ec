/*
 * Holds one zi entry: the zi itself, an int id and bihua, and the pinyin, wubi and bushou strings,
 * each with its own unchecked setter and getter.
 */
package com.solnerel.data;

public class ZiInfo {
	private String zi;
	private int id;
	/**
	 * bihua is a plain int and can be stored as any value, including 0 or negative.
	 */
	private int bihua;
	private String pinyin;
	private String wubi;
	private String bushou;
	/**
	 * getZi returns the field without "this.", which reads the same value as the other getters do.
	 */
	public void setZi(String zi) {
		this.zi = zi;
	}

	public String getZi() {
		return zi;
	}
	public void setID(int id){
		this.id = id;
	}
	public int getID(){
		return this.id;
	}
	public void setbihua(int bihua){
		this.bihua = bihua;
	}
	public int getbihua(){
		return this.bihua;
	}
	public void setpinyin(String py){
		this.pinyin = py;
	}
	public String getpinyin(){
		return this.pinyin;
	}
	public void setwubi(String wb){
		this.wubi = wb;
	}
	public String getwubi(){
		return this.wubi;
	}
	public void setbushou(String bs){
		this.bushou = bs;
	}
	public String getbushou(){
		return this.bushou;
	}
}
