/*
 * Holds one file to download; its name and URL get the version filled in, and CacheTask checks
 * filesize.
 */
package com.telvelor.wot.knowlege.cacheloader.classes;

public class CacheItem {
	public String fileMask;
	public int version;
	public String filename;
	public long filesize;
	public String loadUrl;
	public String slug;
	
	
	public CacheItem(String filemask, int version, long filesize, String loadUrl, String slug){
		this.fileMask = filemask;
		this.version = version;
		// Example: mask "db_%version%.zip" with version 7 gives "db_7.zip".
		this.filename = filemask.replace("%version%", Integer.toString(version));
		this.filesize = filesize;
		this.loadUrl = loadUrl.replace("%version%", Integer.toString(version));
		this.slug = slug;
	}
	
}
