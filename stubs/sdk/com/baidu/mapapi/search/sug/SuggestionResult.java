// Stand-in for the Baidu Map SDK's SuggestionResult (no suggestion search is made).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
	/**
	 * Empty here; the SDK's SuggestionInfo carries a key, city and district.
	 */
	public static class SuggestionInfo {
	}

	List<SuggestionInfo> suggestions;

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
