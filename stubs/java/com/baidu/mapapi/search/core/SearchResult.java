/*
 * Stand-in for com.baidu.mapapi.search.core.SearchResult of the Baidu search SDK: the outcome code of
 * a search.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
