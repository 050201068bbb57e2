/*
 * Holds static event settings read from app resources: a logging flag, a channel id and a cache
 * that maps event names to tokens. initConfig must run before getEventToken, because the map is
 * only created there. It preloads the map from a flat string array of alternating names and
 * tokens. Later lookups of unknown names fill it from string resources named with the "event_"
 * prefix.
 */
package com.dl.appevents.events;

import androidx.collection.ArrayMap;

import com.dl.core.tool.util.ResourceUtil;

public class EventConfig 
{
	/**
	 * Whether to log events
	 */
	public static boolean isLogEvent;

	/**
	 * Mark game channel number
	 */
	public static int dlChannelId;

	/**
	 * Mark event resource name
	 */
	public static final String event_registration = "registration";
	public static final String event_guestLogin = "guest_login";
	public static final String event_krypton_gold = "krypton_gold";
	public static final String event_rewardedvideo_clicked = "rewardedvideo_clicked";
	public static final String event_rewardedvideo_opened = "rewardedvideo_opened";
	public static final String event_rewardedvideo_rewarded = "rewardedvideo_rewarded";
	public static final String event_rewardedvideo_requested = "rewardedvideo_requested";
	public static final String event_interstitial_opened = "interstitial_opened";
	public static final String event_interstitial_clicked = "interstitial_clicked";
	public static final String event_interstitial_closed = "interstitial_closed";
	public static final String event_interstitial_requested = "interstitial_requested";

	public static ArrayMap<String, String> event_tokens;

	public static String buildNDaysLoginEventName(int nth){
		// For example, nth 3 gives "day3_login".
		return "day"+nth+"_login";
	}

	/**
	 * get event token by its event name
	 */
	public static String getEventToken(String eventName){
		// Each name is resolved at most once, and whatever the lookup returns is cached under it
		// for later calls.
		if(!event_tokens.containsKey(eventName)){
			event_tokens.put(eventName, ResourceUtil.findStringByName("event_"+eventName));
		}
		return event_tokens.get(eventName);
	}

	/**
	 * Read configuration
	 */
	public static void initConfig(){
		isLogEvent = ResourceUtil.findBoolByName("logEvent", true);
		dlChannelId = ResourceUtil.findIntegerByName("dlChannelId");
		event_tokens = new ArrayMap<>();

		String[] event_ndays_login = ResourceUtil.findStringArrayByName("event_ndays_login");

		if(event_ndays_login!=null && event_ndays_login.length!=0){
			// Entries come in pairs, the name at i and its token at i+1, so "a","t1","b","t2" maps
			// a to t1 and b to t2.
			for (int i = 0; i < event_ndays_login.length; i+=2) {
				event_tokens.put(event_ndays_login[i], event_ndays_login[i+1]);
			}
		}
	}
}
