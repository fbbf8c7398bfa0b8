/*
 * Forwards tracking events to AndroidSdk.track, narrowing the long category to an int.
 */
package com.telvevik.manager;

import com.android.client.AndroidSdk;

public class Analytics {


	public static void trackEvent(String eventName, String eventType, String eventDescrption, long eventCategory) {
		AndroidSdk.track(eventName,eventType,eventDescrption,(int)eventCategory);
	}
	
}
