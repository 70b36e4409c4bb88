/*
 * A progress snapshot that CacheTask refills and publishes to its dialog.
 */
package com.telvelor.wot.knowlege.cacheloader.classes;

public class CacheLoadingProgress {
	
	public long total_bytes;
	public long current_bytes;
	public int current_file;
	public int total_files;
	public int tryies;
	public boolean paused;
}
