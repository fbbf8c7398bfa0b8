/*
 * Filters a searchable app list in the background with a one-second debounce. search() stores the
 * query, items and listener, then interrupts the sleep. The loop skips one pass after each new
 * query, so filtering runs once typing pauses. It matches labels case-insensitively and reports
 * results to the listener on this thread.
 */
package com.telvevik.manager;

import java.util.ArrayList;
import java.util.List;

public class SearchThread extends Thread {


	public static class SearchItem {
	    public String label;
	    public String packageName;
	    public boolean selected;
	    public boolean locked;
    }


	public interface SearchListener {
		public abstract void onResults(ArrayList<SearchItem> list);
    }

	
	// Written by search() on the UI thread and read by this thread.
	volatile boolean running = true;
	volatile boolean queryPending;
	
	volatile String query;
	volatile SearchListener listener;
    volatile List<SearchItem> items;
	
	public void search(String query, List<SearchItem> items, SearchListener listener) {
		queryPending = true;
		this.query = query.toLowerCase();
		this.items = items;
		this.listener = listener;
		interrupt();
	}
	
	@Override
	public void run() {
	
		while(running) {

			try {
				Thread.sleep(1000);//java.lang.InterruptedException: sleep interrupted
			} catch (InterruptedException e) {

            }

			if(queryPending) {
				queryPending = false;
				continue;
			}
			
			// items is cleared after results are sent, so an idle thread does not filter again
			// every second.
			if(items==null) continue;

			ArrayList<SearchItem> matchingItems = new ArrayList<SearchItem>();
			
			String matchQuery = query;
			
			for(SearchItem item : items) {
				if(item.label.toLowerCase().contains(matchQuery))
					matchingItems.add(item);

				if(queryPending) {
					matchingItems.clear();
					break;
				}
			}
			
			if(queryPending) {
				// The new query's items stay, so the next pass filters them.
				queryPending = false;
			} else {
				listener.onResults(matchingItems);
				items = null;
			}

		}
		
	}
	
}
