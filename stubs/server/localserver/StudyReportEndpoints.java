/*
 * Stand-in for the backend's study report: learnReport (the report of a course for the signed-in
 * user, and the promotion pop-up "w" to show before it, once per user and course), reportStatus
 * (0 once the report is made, that is once learnReport was asked for; 1 before) and reportId (the
 * web report's id). Reports are seeded under "studyReports" by course id: reportId, and the pop-up
 * (the fields of the app's CommonPopWindow) or none. The web report (/studyReport?id&uid...) is a small
 * page of the report with that id, whose button calls the app's bridge as the real page's close does.
 */
package localserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class StudyReportEndpoints {

    static final String PAGE_PATH = "/studyReport";

    private final Backend backend;
    private final JsonObject reports;
    /** user id/course id of the reports made */
    private final Set<String> made = ConcurrentHashMap.newKeySet();
    /** user id/course id of the pop-ups shown */
    private final Set<String> popped = ConcurrentHashMap.newKeySet();

    StudyReportEndpoints(Backend backend, JsonObject seed) {
        this.backend = backend;
        this.reports = seed.getAsJsonObject("studyReports");
    }

    /** The seeded report of the request's course, or null when the request can't be answered */
    private JsonObject report(Map<String, String> params) {
        String courseId = params.get("courseId");
        return Backend.isEmpty(courseId) || Backend.isEmpty(params.get("uid")) ? null : reports.getAsJsonObject(courseId);
    }

    /** POST /api/feihua/v2/course/learnReport (form courseId, uid) */
    MockResponse learnReport(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        JsonObject report = report(params);
        if (report == null) {
            return Backend.reply("P0001", "没有这门课的学习报告", null);
        }
        String key = user.get("userId").getAsString() + "/" + params.get("courseId");
        made.add(key);
        boolean pop = report.has("pop") && popped.add(key);
        JsonObject data = new JsonObject();
        data.addProperty("courseId", Integer.parseInt(params.get("courseId")));
        data.addProperty("isNeedPop", pop);
        return Backend.reply("0", "ok", data, pop ? report.get("pop").deepCopy() : null);
    }

    /** GET /api/feihua/v2/course/reportStatus?uid&courseId */
    MockResponse reportStatus(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        if (report(params) == null) {
            return Backend.reply("P0001", "没有这门课的学习报告", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", made.contains(user.get("userId").getAsString() + "/" + params.get("courseId")) ? 0 : 1);
        return Backend.reply("0", "ok", data);
    }

    /** GET /api/feihua/v2/course/reportId?courseId&uid */
    MockResponse reportId(RecordedRequest request, Map<String, String> params) {
        if (backend.sessionUser(request) == null) {
            return Backend.noSession();
        }
        JsonObject report = report(params);
        if (report == null) {
            return Backend.reply("P0001", "没有这门课的学习报告", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("reportId", report.get("reportId").getAsInt());
        return Backend.reply("0", "ok", data);
    }

    /** GET /studyReport?id&uid&phone&channel&appVersion[&activityId]: the web report of a seeded report id */
    MockResponse page(RecordedRequest request) {
        String id = request.getRequestUrl().queryParameter("id");
        for (String courseId : reports.keySet()) {
            if (reports.getAsJsonObject(courseId).get("reportId").getAsString().equals(id)) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<!DOCTYPE html><html><body>"
                        + "<h1>学习报告 " + id + "</h1><p>课程 " + courseId + "，用户 " + request.getRequestUrl().queryParameter("uid") + "</p>"
                        + "<button onclick=\"maodou.finish()\">关闭</button></body></html>");
            }
        }
        return new MockResponse().setResponseCode(404);
    }
}
