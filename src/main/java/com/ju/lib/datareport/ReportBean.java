package com.ju.lib.datareport;

import com.ju.lib.orm.annotation.Cascade;
import com.ju.lib.orm.annotation.Default;
import com.ju.lib.orm.annotation.Ignore;
import com.ju.lib.orm.annotation.Table;
import com.ju.lib.db.orm.enums.CascadeType;

@Table(name = "report")
class ReportBean {

	@Default(value = "id")
	@Cascade(cascadeType = CascadeType.AUTO_INCREMENT)
	private long id;

	@Default(value = "app_key")
	@Ignore
	private String appKey;

	@Default(value = "type")
	@Ignore
	private int type;

	@Default(value = "event_code")
	@Ignore
	private String eventCode;

	@Default(value = "data")
	@Ignore
	private String data;

	@Default(value = "time")
	@Ignore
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

	/**
	 * The only setter; every other field is fixed by the constructor.
	 */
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
