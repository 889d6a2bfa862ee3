/*
 * Holds only a private id with no accessors, and the empty constructor leaves it null.
 */
package com.pelralia.peanutbaby.Data;

public class VideoOverviewCell{
	private String id;
	
	public VideoOverviewCell() {
		
	}
}
