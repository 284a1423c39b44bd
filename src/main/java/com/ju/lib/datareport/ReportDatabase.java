/*
 * Wraps one ORM database file, report.db at version 1, behind a process-wide lazy singleton,
 * storing ReportBean and StrategyBean rows. Report reads, counts and deletes filter on the type
 * and app_key columns. ReportService reads the crash rows with queryReportsByType and deletes them
 * bean by bean after a successful upload.
 */
package com.ju.lib.datareport;

import android.content.Context;

import com.ju.lib.db.orm.OrmDatabase;
import com.ju.lib.db.orm.config.DatabaseConfig;
import com.ju.lib.db.orm.query.QueryBuilder;
import com.ju.lib.db.orm.query.WhereBuilder;
import com.ju.lib.log.Logger;

import java.util.Collection;
import java.util.List;

class ReportDatabase {

	private static final String tag = ReportDatabase.class.getSimpleName();

	private static ReportDatabase instance;

	private OrmDatabase dao;

	/**
	 * Synchronized so that concurrent first calls build one instance; only the first caller's
	 * context is used, and later contexts are ignored.
	 */
	public static synchronized ReportDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ReportDatabase(context);
		}
		return instance;
	}

	private ReportDatabase(Context context) {
		DatabaseConfig config = new DatabaseConfig(context, "report.db");
		config.debug = false;
		config.version = 1;
		dao = OrmDatabase.newInstance(config);
	}

	public long insert(ReportBean bean) {
		return dao.save(bean);
	}

	public int delete(Collection<ReportBean> reports) {
		return dao.deleteAll(reports);
	}

	/**
	 * Same filter as queryReportsByAppKey, with limit(0, limit) applied to the query.
	 */
	public List<ReportBean> queryReportsWithLimit(String key, int type, int limit) {
		return dao.query(QueryBuilder.create(ReportBean.class).whereEquals("type", Integer.valueOf(type)).and().whereEquals("app_key", key).limit(0, limit));
	}

	public List<ReportBean> queryReportsByAppKey(String key, int type) {
		return dao.query(QueryBuilder.create(ReportBean.class).whereEquals("type", Integer.valueOf(type)).and().whereEquals("app_key", key));
	}

	public List<ReportBean> queryReportsByType(int type) {
		return dao.query(QueryBuilder.create(ReportBean.class).whereEquals("type", Integer.valueOf(type)));
	}

	public long countReportsByType(int type) {
		return dao.queryCount(QueryBuilder.create(ReportBean.class).whereEquals("type", Integer.valueOf(type)));
	}

	public long countReportsByAppKey(String key, int type) {
		return dao.queryCount(QueryBuilder.create(ReportBean.class).whereEquals("type", Integer.valueOf(type)).and().whereEquals("app_key", key));
	}

	/**
	 * eventCodes must not be null. An empty collection deletes every row for the app key whatever
	 * its event code; otherwise only rows whose event_code is in the collection are deleted.
	 */
	public int deleteByAppKeyAndEventCodes(String appKey, Collection<String> eventCodes) {

		Logger.info(tag, "filter: APP_KEY=:", appKey, ", eventCodes = ", eventCodes);

		if (eventCodes.size() == 0) {
			return dao.delete(WhereBuilder.create(ReportBean.class).whereEquals("app_key", appKey));
		}

		return dao.delete(WhereBuilder.create(ReportBean.class).whereEquals("app_key", appKey).and().whereIn("event_code", eventCodes.toArray()));
	}

	/**
	 * Deletes every row matching both type and app_key and returns what the delete call returns;
	 * nothing is counted separately.
	 */
	public int countFilteredReports(String key, int type) {
		Logger.info(tag, "filter: key = " + key + ", type = " + type);
		return dao.delete(WhereBuilder.create(ReportBean.class).whereEquals("type", Integer.valueOf(type)).and().whereEquals("app_key", key));
	}

	/**
	 * Returns the first row for the app key, or null when there is none; when several match, only
	 * their number is logged and the first is returned.
	 */
	public StrategyBean queryStrategy(String appKey) {
		List<StrategyBean> beans = dao.query(QueryBuilder.create(StrategyBean.class).whereEquals("app_key", appKey));
		if (null == beans || beans.isEmpty()) {
			Logger.info(tag, "NO Strategy! ");
			return null;
		} else {
			Logger.info(tag, "Strategy size is " + beans.size());
			return beans.get(0);
		}
	}

	public long saveStrategy(StrategyBean strategy) {
		return dao.save(strategy);
	}
}
