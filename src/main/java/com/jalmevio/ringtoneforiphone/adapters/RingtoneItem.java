/*
 * A plain mutable holder: the adapter tells the layouts apart by type, and a header and its action
 * row carry the same title and file name.
 */
package com.jalmevio.ringtoneforiphone.adapters;

import java.util.List;

/**
 * One row of the ringtone list: a header (type 0) or its action row (type 1).
 */
public class RingtoneItem
{
	public int type;
	public String title;
	public String fileName;
	/**
	 * A collapsed header holds its action row here; null while that row is in the list.
	 */
	public List<RingtoneItem> children;

	public RingtoneItem(int type,String title,String fileName)
	{
		this.type=type;
		this.title=title;
		this.fileName=fileName;
	}
}
