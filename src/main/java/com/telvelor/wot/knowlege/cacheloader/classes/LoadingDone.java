/*
 * A callback that CacheTask runs after every downloaded file passes its size check.
 */
package com.telvelor.wot.knowlege.cacheloader.classes;

public interface LoadingDone {
	public void run();
}
