/*
 * Holds one report event in memory and converts it to a ReportBean, serializing its params into a
 * JSON object string.
 */
package com.ju.lib.datareport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ReportEvent {

	String appKey;
	int type;
	String eventCode;
	Map<String, String> params;
	long time;

	public ReportEvent(String appKey, int type, String eventCode, Map<String, String> params, long time) {
		super();
		this.appKey = appKey;
		this.type = type;
		this.eventCode = eventCode;
		// Copies params so that later changes to the caller's map do not reach this event; params
		// must not be null, since putAll would throw.
		this.params = new HashMap<>();
		this.params.putAll(params);
		this.time = time;
	}

	String getEventCode() {
		return eventCode;
	}

	int getType() {
		return type;
	}

	ReportBean toReportBean() {
		JSONObject json = new JSONObject(params);
		return new ReportBean(appKey, type, eventCode, json.toString(), time);
	}
}
