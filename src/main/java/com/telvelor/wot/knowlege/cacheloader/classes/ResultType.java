/*
 * Pairs the requested item list with a CacheTask status code.
 */
package com.telvelor.wot.knowlege.cacheloader.classes;

import java.util.Vector;

public class ResultType {
	public Vector<CacheItem> items;
	public int status;
	
	
	public ResultType(Vector<CacheItem> list){
		items = list;
	}
	
}
