/*
 * Holds one documentation row read from docu_table, turning the stored integer deleted flag into a
 * boolean where any nonzero value counts as deleted.
 */
package com.pelvolio.wildskills;

public class DocuItem
{
	private int id;
	private String text;
	private boolean deleted;
	private int rating;
	
	public DocuItem(int id, String text, int deleted, int rating)
	{
		this.id = id;
		this.text = text;
		this.deleted= deleted!=0;
		this.rating = rating;
	}

	public int getId()
	{
		return id;
	}

	public String getText()
	{
		return text;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public int getRating()
	{
		return rating;
	}
}
