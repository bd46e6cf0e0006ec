/*
 * Holds one sub-class entry: a name, two int ids and a count, with no validation on any setter.
 */
package com.solnerel.data;

public class ClassSubInfo {
    private String classname;
    /**
     * Read and written through setClassID/getClassID, not accessors named after the field.
     */
    private int cid;
    /**
     * Backs setSubClassID/getSubClassID, so the plain "id" here is the sub-class id, separate from
     * cid.
     */
    private int id;
    private int num;

    /**
     * Leaves every field at its Java default: classname is null and cid, id and num are 0 until
     * set.
     */
    public ClassSubInfo()
    {
    	
    }
    public void setSubClassName(String name)
    {
    	this.classname=name;
    }
    public String getSubClassName()
    {
    	return this.classname;
    }
    public void setClassID(int cid)
    {
    	this.cid=cid;
    }
    public int getClassID()
    {
    	return this.cid;
    }
    public void setSubClassID(int id)
    {
    	this.id=id;
    }
    public int getSubClassID()
    {
    	return this.id;
    }
    public void setNum(int num)
    {
    	this.num=num;
    }
    public int getNum()
    {
    	return this.num;
    }
    
}
