package com.telvelor.wot.knowlege.datatypes.videos;

import java.io.Serializable;

/**
 * One row of the videos cache, with its channel's title.
 */
public class Video implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int channelId;
	public String channelTitle;
	public String title;
	public String duration;
	public String publishedDate;
	public int likes;
	public int dislikes;
	public String videoId;
	public String timecode;
}
