/*
 * Row type for the report table, mapped through ORM annotations: one stored event with its app
 * key, type, event code, JSON data string and timestamp.
 */
package com.ju.lib.datareport;

import com.ju.lib.orm.annotation.Cascade;
import com.ju.lib.orm.annotation.Column;
import com.ju.lib.orm.annotation.PrimaryKey;
import com.ju.lib.orm.annotation.Table;
import com.ju.lib.db.orm.enums.CascadeType;

@Table(name = "report")
class ReportBean {

	/**
	 * Auto-incremented primary key; beans built by either constructor leave it at 0.
	 */
	@Column(name = "id")
	@PrimaryKey
	@Cascade(cascadeType = CascadeType.AUTO_INCREMENT)
	private long id;

	@Column(name = "app_key")
	private String appKey;

	@Column(name = "type")
	private int type;

	@Column(name = "event_code")
	private String eventCode;

	/**
	 * Holds the event params as a JSON object string when built by ReportEvent.toReportBean;
	 * setData is the only setter, so data is the only field that can change after construction.
	 */
	@Column(name = "data")
	private String data;

	@Column(name = "time")
	private long time;

	public ReportBean() {
	}

	public ReportBean(String appKey, int type, String eventCode, String data, long time) {
		super();
		this.appKey = appKey;
		this.type = type;
		this.eventCode = eventCode;
		this.data = data;
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public String getAppKey() {
		return appKey;
	}

	public int getType() {
		return type;
	}

	public String getEventCode() {
		return eventCode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getTime() {
		return time;
	}
	
	@Override
	public String toString() {
		return "ReportBean: id = " + id + ", app_key = " + appKey + ", type = " + type + ", event_code = " + eventCode + ", time = " + time + ", data = " + data;
	}
}
