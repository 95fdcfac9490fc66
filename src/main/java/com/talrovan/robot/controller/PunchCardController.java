/*
 * Client for an attendance (punch-card) service, plus the data shapes its answers are parsed into.
 * Each fetch method posts a parameter map through OkHttpUtils2 and reads the body on the calling
 * thread. It parses the body as a ResultModel, takes one named param ("model", "map" or
 * "exceptionList") and round-trips it through GsonUtils into a nested type. It then swaps null
 * arrays for empty ones and returns null on any failure. The write methods (punchCard, outCheck,
 * cloudInfo) instead pass the caller's HttpResponse through, so their result arrives
 * asynchronously. Rules.parseAsRuleList and Records.parseAsRecordList both walk the same four
 * daily slots in the same order (morning on/off, afternoon on/off), so a rule list and a record
 * list built from one day line up slot by slot before records are trimmed.
 */
package com.talrovan.robot.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps2d.model.LatLng;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.LocationUtil;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.cloud.PunchCardMonthStatusDetailActivity;
import com.talrovan.robot.newactivity.cloud.PunchCardTodayStatisticsActivity;
import com.talrovan.robot.newdb.JobDB;
import com.talrovan.robot.view.customeview.PunchCardStatisticsItem;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PunchCardController extends BaseHttpController {
    public PunchCardController() {
        super(null);
    }

    /**
     * Posts memId and ppId and maps the "model" param onto Rules. It returns null when there is no
     * response, when the result is absent or not successful, or when anything thrown while reading
     * or parsing is caught below.
     */
    public Rules getPunchCardRules(long ppId, long cloudMemId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("memId", cloudMemId);
        params.put("ppId", ppId);

        Response response = OkHttpUtils2.shareInstance().postSync2Contacts("/tAttendanceGroup/getDetailByMemId", params);
        if (response != null) {
            try {
                String json = response.body().string();
                Log.e("3535", json);
                ResultModel result = GsonUtils.fromJson(json, ResultModel.class);
                if (result != null && result.isSuc()) {
                    Object map = result.getFromParams("model");
                    // The param comes back as a generic object, so it is serialized to JSON again
                    // and parsed as Rules to get the typed fields filled.
                    return GsonUtils.fromJson(GsonUtils.toJson(map), Rules.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same request shape as getPunchCardRules with the date added. A successful call with no
     * "model" yields an empty Records rather than null, so null here only means the request or
     * parsing failed.
     */
    public Records getPunchCardRecords(long ppId, long cloudMemId, String dateRecord) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("memId", cloudMemId);
        params.put("ppId", ppId);
        params.put("date", dateRecord);

        Response response = OkHttpUtils2.shareInstance().postSync2Contacts("/tAttendanceRecord/getDetailByMemId", params);
        if (response != null) {
            try {
                String json = response.body().string();
                Log.e("3535", json);
                ResultModel result = GsonUtils.fromJson(json, ResultModel.class);
                if (result != null && result.isSuc()) {
                    Object map = result.getFromParams("model");
                    Records records = GsonUtils.fromJson(GsonUtils.toJson(map), Records.class);
                    if (records == null) {
                        records = new Records();
                    }
                    return records;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds a nested body in this shape: company_id and memId at the top; page holding pageNum 1
     * and pageSize 1000; data holding a tableName and tableDBVos, a list of three columnName/value
     * pairs in the order added. The result goes to the caller's callback.
     */
    public void cloudInfo(long cloudMemId, long cmpId, String zhuCeShiJian, String suoShuQiYe, String shouJiHao, OkHttpUtils2.HttpResponse response) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("company_id", cmpId);
        params.put("memId", cloudMemId);
        HashMap<String, Integer> pageParams = new HashMap<>();
        pageParams.put("pageNum", 1);
        pageParams.put("pageSize", 1000);
        params.put("page", pageParams);
        HashMap<String, Object> tableParams = new HashMap<>();
        tableParams.put("tableName", "d_xinyemianbiao_q9mki");
        HashMap<String, String> tableParam0 = new HashMap<>();
        tableParam0.put("columnName", "suoShuQiYe_3");
        tableParam0.put("value", suoShuQiYe);
        HashMap<String, String> tableParam1 = new HashMap<>();
        tableParam1.put("columnName", "shouJiHao_2");
        tableParam1.put("value", shouJiHao);
        HashMap<String, String> tableParam2 = new HashMap<>();
        tableParam2.put("columnName", "zhuCeShiJian_4");
        tableParam2.put("value", zhuCeShiJian);
        List<HashMap<String, String>> tableParamList = new ArrayList<>();
        tableParamList.add(tableParam0);
        tableParamList.add(tableParam1);
        tableParamList.add(tableParam2);
        tableParams.put("tableDBVos", tableParamList);
        params.put("data", tableParams);
        OkHttpUtils2.shareInstance().post2Dbdesigner("/api/query/insert", params, response);
    }

    /**
     * Sends one punch. latLng must be non-null because its latitude and longitude are read, and
     * both are sent as strings. recordId is a boxed Long, so null can be passed. machineId is
     * always 0.
     */
    public void punchCard(long cloudMemId, long ppId, Long recordId, int num, String dateRecord, String timeRecord, int type, LatLng latLng, String description, String imgId, String addr, String deviceNumber, OkHttpUtils2.HttpResponse response) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("memId", cloudMemId);
        params.put("ppId", ppId);
        params.put("recordId", recordId);
        params.put("num", num);
        params.put("machineId", 0);
        params.put("dateRecord", dateRecord);
        params.put("timeRecord", timeRecord);
        params.put("type", type);
        params.put("lat", String.valueOf(latLng.latitude));
        params.put("lng", String.valueOf(latLng.longitude));
        params.put("description", description);
        params.put("img", imgId);
        params.put("addr", addr);
        params.put("deviceNumber", deviceNumber);
        OkHttpUtils2.shareInstance().post2Contacts("/tAttendanceRecord/addOrUpdate", params, response);
    }

    /**
     * Same fields as punchCard but posted to the trail endpoint, with type fixed at 2 and trailId
     * and groupId added. It has no num or deviceNumber.
     */
    public void outCheck(Long trailId, long cloudMemId, long ppId, long recordId, long groupId, String dateRecord, String timeRecord, LatLng latLng, String description, String imgId, String addr, OkHttpUtils2.HttpResponse response) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("trailId", trailId);
        params.put("memId", cloudMemId);
        params.put("ppId", ppId);
        params.put("recordId", recordId);
        params.put("groupId", groupId);
        params.put("machineId", 0);
        params.put("dateRecord", dateRecord);
        params.put("timeRecord", timeRecord);
        params.put("type", 2);
        params.put("lat", String.valueOf(latLng.latitude));
        params.put("lng", String.valueOf(latLng.longitude));
        params.put("description", description);
        params.put("img", imgId);
        params.put("addr", addr);
        OkHttpUtils2.shareInstance().post2Contacts("/tAttendanceTrail/addOrUpdate", params, response);
    }

    /**
     * One member's record for one day, as received. Each of the four slots has its own time, type,
     * position, description, address, image and status fields, and trailList holds that day's out
     * entries.
     */
    public static class Records {
        public String id;
        String memId;
        String ppId;
        String machineId;
        String groupId;
        String dateRecord;
        String amOnTimeRecord;
        String amOnType;
        String amOnLat;
        String amOnLng;
        String amOnDescription;
        String amOnAddr;
        String amOnImg;
        String amOnStatus;
        String amOffTimeRecord;
        String amOffType;
        String amOffLat;
        String amOffLng;
        String amOffDescription;
        String amOffAddr;
        String amOffImg;
        String amOffStatus;
        String pmOnTimeRecord;
        String pmOnType;
        String pmOnLat;
        String pmOnLng;
        String pmOnDescription;
        String pmOnAddr;
        String pmOnImg;
        String pmOnStatus;
        String pmOffTimeRecord;
        String pmOffType;
        String pmOffLat;
        String pmOffLng;
        String pmOffDescription;
        String pmOffAddr;
        String pmOffImg;
        String pmOffStatus;
        String exception;
        String minutes;

        public OutRecord[] trailList;

        /**
         * A slot is included only when rules has a time for it, using the same conditions and
         * order as Rules.parseAsRuleList. Before trimming, records.get(i) therefore matches the
         * i-th rule. rules must be non-null.
         */
        public List<Record> parseAsRecordList(Rules rules) {
            ArrayList<Record> records = new ArrayList<>();

            if (!TextUtils.isEmpty(rules.amOnTime)) {
                Constant.PC_TIME stateAmOn = Constant.PC_TIME.getState(amOnStatus);
                Constant.PC_LOC typAmOn = Constant.PC_LOC.getState(amOnType);
                records.add(new Record(amOnTimeRecord, stateAmOn, typAmOn, amOnAddr));
            }
            if (!TextUtils.isEmpty(rules.amOffTime)) {
                Constant.PC_TIME stateAmOff = Constant.PC_TIME.getState(amOffStatus);
                Constant.PC_LOC typAmOff = Constant.PC_LOC.getState(amOffType);
                records.add(new Record(amOffTimeRecord, stateAmOff, typAmOff, amOffAddr));
            }
            if (!TextUtils.isEmpty(rules.pmOnTime)) {
                Constant.PC_TIME statePmOn = Constant.PC_TIME.getState(pmOnStatus);
                Constant.PC_LOC typePmOn = Constant.PC_LOC.getState(pmOnType);
                records.add(new Record(pmOnTimeRecord, statePmOn, typePmOn, pmOnAddr));
            }
            if (!TextUtils.isEmpty(rules.pmOffTime)) {
                Constant.PC_TIME statePmOff = Constant.PC_TIME.getState(pmOffStatus);
                Constant.PC_LOC typePmOff = Constant.PC_LOC.getState(pmOffType);
                records.add(new Record(pmOffTimeRecord, statePmOff, typePmOff, pmOffAddr));
            }

            // Drop trailing records that have not been punched yet (out-of-office ones are skipped)
            for (ListIterator<Record> i = records.listIterator(records.size()); i.hasPrevious();) {
                Record record = i.previous();
                // Out entries are stepped over, so an unpunched slot in front of them can still be
                // dropped.
                if (Constant.PC_LOC.OUT.equals(record.locState)) {
                    continue;
                } else if (Constant.PC_TIME.NULL.equals(record.timeState)) {
                    i.remove();
                } else {
                    break;
                }
            }

            // Remaining unpunched records lie before a punched one, so they count as missing
            for (Record record : records) {
                if (Constant.PC_LOC.OUT.equals(record.locState)) {
                    continue;
                } else if (Constant.PC_TIME.NULL.equals(record.timeState)) {
                    record.timeState = Constant.PC_TIME.MISSING;
                }
            }

            return records;
        }
    }

    /**
     * One slot's punch as shown to the user. timeState is the only mutable field, so
     * parseAsRecordList can turn NULL into MISSING after building.
     */
    public static class Record {
        public final String punchTime;
        public Constant.PC_TIME timeState;
        public final Constant.PC_LOC locState;
        public final String location;

        public Record(String punchTime, Constant.PC_TIME timeState, Constant.PC_LOC locState, String location) {
            this.punchTime = punchTime;
            this.timeState = timeState;
            this.locState = locState;
            this.location = location;
        }

        /**
         * A single shared instance: every call to missing() returns this same object.
         */
        private static final Record recordMissing = new Record(null, Constant.PC_TIME.MISSING, Constant.PC_LOC.NULL, null);

        public static Record missing() {
            return recordMissing;
        }
    }

    /**
     * A group's attendance rule as received. lat, lng and radius are comma-separated lists read by
     * Range.getRanges, and the four slot times are colon-separated strings.
     */
    public static class Rules {
        public String id;
        String ppId;
        String name;
        String lat;
        String lng;
        String radius;
        String addr;
        String description;
        String type;
        String amOnTime;
        String amOffTime;
        String pmOnTime;
        String pmOffTime;

        /**
         * timeIndex is fixed per slot (1 morning on, 2 morning off, 3 afternoon on, 4 afternoon
         * off) and is not the position in the list. With only amOnTime and pmOffTime set, the list
         * has two rules with timeIndex 1 and 4. Every rule shares the one ranges array.
         */
        public List<Rule> parseAsRuleList() {
            List<Rule> rules = new ArrayList<>();
            Range[] ranges = Range.getRanges(lat, lng, radius);

            if (!TextUtils.isEmpty(amOnTime)) {
                int[] amOnTimeInt = checkRuleTime(amOnTime);
                rules.add(new Rule(getRuleTimeStr(amOnTimeInt), getRuleTime(amOnTimeInt), ranges, Constant.PC_ONOFF.ON, 1));
            }
            if (!TextUtils.isEmpty(amOffTime)) {
                int[] amOffTimeInt = checkRuleTime(amOffTime);
                rules.add(new Rule(getRuleTimeStr(amOffTimeInt), getRuleTime(amOffTimeInt), ranges, Constant.PC_ONOFF.OFF, 2));
            }
            if (!TextUtils.isEmpty(pmOnTime)) {
                int[] pmOnTimeInt = checkRuleTime(pmOnTime);
                rules.add(new Rule(getRuleTimeStr(pmOnTimeInt), getRuleTime(pmOnTimeInt), ranges, Constant.PC_ONOFF.ON, 3));
            }
            if (!TextUtils.isEmpty(pmOffTime)) {
                int[] pmOffTimeInt = checkRuleTime(pmOffTime);
                rules.add(new Rule(getRuleTimeStr(pmOffTimeInt), getRuleTime(pmOffTimeInt), ranges, Constant.PC_ONOFF.OFF, 4));
            }

            return rules;
        }

        /**
         * Missing parts stay 0 and each part is parsed with 0 as the fallback. "9:5" gives {9, 5,
         * 0}. The split limit of 3 keeps any further colons inside the third part, so the array
         * never overflows.
         */
        private int[] checkRuleTime(String time) {
            int[] timeInt = {0, 0, 0};
            if (!TextUtils.isEmpty(time)) {
                String[] timeSplit = time.split(":", 3);
                for (int i = 0; i < timeSplit.length; i++) {
                    timeInt[i] = Common.tryParseInt(timeSplit[i], 0);
                }
            }
            return timeInt;
        }

        private String getRuleTimeStr(int[] timeInt) {
            // Zero-pads each part: {9, 5, 0} becomes "09:05:00".
            return String.format("%02d:%02d:%02d", timeInt[0], timeInt[1], timeInt[2]);
        }

        private long getRuleTime(int[] timeInt) {
            // Seconds since midnight: {9, 5, 0} gives 9*3600 + 5*60 + 0 = 32700.
            return timeInt[0] * 3600 + timeInt[1] * 60 + timeInt[2];
        }

        public String getRuleTimeStr() {
            // Uses the four raw time strings as received, not the padded forms from checkRuleTime,
            // laid out as two numbered on/off pairs.
            return String.format("第1次 %s-%s\n第2次 %s-%s", amOnTime, amOffTime, pmOnTime, pmOffTime);
        }

        public String getDescription() {
            return description;
        }

        public String getGroupName() {
            return name;
        }
    }

    /**
     * One slot's rule. ruleTimeInt is seconds since midnight, ruleTime is the same time as
     * "HH:mm:ss", and timeIndex names the slot (1–4) as set in parseAsRuleList.
     */
    public static class Rule {
        public final long ruleTimeInt;
        public final String ruleTime;
        public final Range[] ranges;
        public final Constant.PC_ONOFF onOff;
        public final int timeIndex;

        public Rule(String ruleTime, long ruleTimeInt, Range[] ranges, Constant.PC_ONOFF onOff, int timeIndex) {
            this.ruleTimeInt = ruleTimeInt;
            this.ruleTime = ruleTime;
            this.ranges = ranges;
            this.onOff = onOff;
            this.timeIndex = timeIndex;
        }
    }

    /**
     * A centre point and radius that a punch location is matched against. It is Parcelable so
     * arrays of it can be carried in a Parcel.
     */
    public static class Range implements Parcelable {
        public final LatLng latLng;
        public final double radius;

        public Range(LatLng latLng, double radius) {
            this.latLng = latLng;
            this.radius = radius;
        }

        /**
         * Splitting with limit -1 keeps empty trailing parts, so "1,2," has three parts. The three
         * lists are paired by index up to the shortest, so three lats, two lngs and three radii
         * give two ranges. An empty or non-numeric part makes Double.parseDouble throw
         * NumberFormatException to the caller.
         */
        public static Range[] getRanges(String lat, String lng, String r) {
            String[] strLats = lat.split(",", -1);
            String[] strLngs = lng.split(",", -1);
            String[] strRs = r.split(",", -1);

            int length = Math.min(strLats.length, Math.min(strLngs.length, strRs.length));
            Range[] ranges = new Range[length];
            for (int i = 0; i < length; i++) {
                // Every point passes through LocationUtil.baiduToAMap before it is stored. The
                // radius is kept as parsed.
                LatLng latLng = LocationUtil.baiduToAMap(new LatLng(Double.parseDouble(strLats[i]), Double.parseDouble(strLngs[i])));
                double radius = Double.parseDouble(strRs[i]);
                ranges[i] = new Range(latLng, radius);
            }

            return ranges;
        }

        protected Range(Parcel in) {
            // Reads in the order writeToParcel writes, point then radius. Changing one order
            // without the other misreads the parcel.
            latLng = in.readParcelable(LatLng.class.getClassLoader());
            radius = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(latLng, flags);
            dest.writeDouble(radius);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<Range> CREATOR = new Creator<Range>() {
            @Override
            public Range createFromParcel(Parcel in) {
                return new Range(in);
            }

            @Override
            public Range[] newArray(int size) {
                return new Range[size];
            }
        };
    }

    /**
     * One member's monthly exception summary, used as a row of viewType 0 in the month detail
     * list. dateList holds that member's per-day entries, and expanded tracks whether the row is
     * opened.
     */
    public static class MonthMemStatusDetail implements PunchCardMonthStatusDetailActivity.Item {
        public String ppId;
        public String memId;
        public String memName;
        public String memImage;
        public String dateRecordList;
        public String amOnStatusList;
        public String amOnDiffTimeList;
        public String pmOnStatusList;
        public String pmOnDiffTimeList;
        public String diffTimeSum;
        public MonthMemStatusRecord[] dateList;
        @JsonIgnore
        private boolean expanded;

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        @Override
        public int viewType() {
            return 0;
        }
    }

    /**
     * One dated entry in the month detail list, shown as viewType 1.
     */
    public static class MonthMemStatusRecord implements PunchCardMonthStatusDetailActivity.Item, Comparable<MonthMemStatusRecord> {
        public String status;
        public String date;
        public String time;
        public String diffTime;

        @Override
        public int compareTo(MonthMemStatusRecord o) {
            // Compares "date time" as plain strings, so the order is chronological only when both
            // parts are zero-padded to fixed width. For example, time "9:30" sorts after "10:00"
            // because '9' > '1'.
            return getDateTimeStr().compareTo(o.getDateTimeStr());
        }

        private String getDateTimeStr() {
            return date + " " + time;
        }

        @Override
        public int viewType() {
            return 1;
        }
    }

    /**
     * Reads "exceptionList" as an array of member summaries for the month, filtered by status.
     * Each null dateList becomes an empty array so callers can iterate without null checks.
     */
    public MonthMemStatusDetail[] getMonthMemPunchCardDetail(long ppId, String yearMonth, int status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        params.put("ppId", ppId);
        params.put("yearMonth", yearMonth);
        params.put("status", status);

        Response response = OkHttpUtils2.shareInstance().postSync2Contacts("/tAttendanceRecord/queryMemIdDetailByMonth", params);
        if (response != null) {
            try {
                String json = response.body().string();
                Log.e("3535", json);
                ResultModel result = GsonUtils.fromJson(json, ResultModel.class);
                if (result != null && result.isSuc()) {
                    Object map = result.getFromParams("exceptionList");
                    MonthMemStatusDetail[] statistics = GsonUtils.fromJson(GsonUtils.toJson(map), MonthMemStatusDetail[].class);
                    if (statistics != null) {
                        for (MonthMemStatusDetail statusDetail : statistics) {
                            if (statusDetail.dateList == null)
                                statusDetail.dateList = new MonthMemStatusRecord[0];
                        }
                    }
                    return statistics;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads the "map" param. Null arrays are replaced two levels deep, the department list and
     * each department's member list, so both can be looped over directly.
     */
    public MonthStatistics getMonthStatisticsAdmin(long ppId, String yearMonth) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        params.put("ppId", ppId);
        params.put("yearMonth", yearMonth);

        Response response = OkHttpUtils2.shareInstance().postSync2Contacts("/tAttendanceRecord/queryPpIdRecordByMonth", params);
        if (response != null) {
            try {
                String json = response.body().string();
                Log.e("3535", json);
                ResultModel result = GsonUtils.fromJson(json, ResultModel.class);
                if (result != null && result.isSuc()) {
                    Object map = result.getFromParams("map");
                    MonthStatistics monthStatistics = GsonUtils.fromJson(GsonUtils.toJson(map), MonthStatistics.class);
                    if (monthStatistics != null) {
                        if (monthStatistics.deptMemIdList == null)
                            monthStatistics.deptMemIdList = new MonthStatisticsDept[0];
                        for (MonthStatisticsDept dept : monthStatistics.deptMemIdList) {
                            if (dept.memIdAvgWorkHourList == null)
                                dept.memIdAvgWorkHourList = new MonthStatisticsMemWorkHour[0];
                        }
                    }
                    return monthStatistics;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads the "map" param for today's overview and replaces each of its three arrays with an
     * empty one when null.
     */
    public TodayStatistics getNowStatisticsAdmin(long ppId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        params.put("ppId", ppId);

        Response response = OkHttpUtils2.shareInstance().postSync2Contacts("/tAttendanceRecord/queryNowRecordByPpId", params);
        if (response != null) {
            try {
                String json = response.body().string();
                Log.e("3535", json);
                ResultModel result = GsonUtils.fromJson(json, ResultModel.class);
                if (result != null && result.isSuc()) {
                    Object map = result.getFromParams("map");
                    TodayStatistics todayStatistics = GsonUtils.fromJson(GsonUtils.toJson(map), TodayStatistics.class);
                    if (todayStatistics != null) {
                        if (todayStatistics.deptMemIdList == null)
                            todayStatistics.deptMemIdList = new TodayStatisticsDept[0];
                        if (todayStatistics.noRecordMemIdList == null)
                            todayStatistics.noRecordMemIdList = new TodayStatisticsNoRecord[0];
                        if (todayStatistics.recordList == null)
                            todayStatistics.recordList = new TodayStatisticsRecord[0];
                    }
                    return todayStatistics;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Only the success flag is checked, and the body carries no other answer. It returns false
     * when there is no response or reading throws IOException. Anything else thrown while parsing
     * is not caught here and reaches the caller.
     */
    public boolean isAdmin(long memId, long ppId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        params.put("memId", memId);
        params.put("ppId", ppId);

        Response response = OkHttpUtils2.shareInstance().postSync2Contacts("/tAttendanceRecord/queryIsManager", params);
        if (response != null) {
            try {
                ResultModel resultModel = GsonUtils.fromJson(response.body().string(), ResultModel.class);
                return resultModel != null && resultModel.isSuc();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * totalDay is always sent as 30. Each of the eight lists is replaced with an empty array when
     * null, so StatisticsStringInfo.mapFrom and the list views can take them directly.
     */
    public Statistics getStatistics(long ppId, long memId, String yearMonth) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        params.put("memId", memId);
        params.put("ppId", ppId);
        params.put("yearMonth", yearMonth);
        params.put("totalDay", 30);

        Response response = OkHttpUtils2.shareInstance().postSync2Contacts("/tAttendanceRecord/queryMonthlyRecordByMemId", params);
        if (response != null) {
            try {
                String json = response.body().string();
                Log.e("3535", json);
                ResultModel result = GsonUtils.fromJson(json, ResultModel.class);
                if (result != null && result.isSuc()) {
                    Object map = result.getFromParams("map");
                    Statistics statistics = GsonUtils.fromJson(GsonUtils.toJson(map), Statistics.class);
                    if (statistics != null) {
                        if (statistics.earlyDateList == null)
                            statistics.earlyDateList = new StatisticsInfo[0];
                        if (statistics.excDateList == null)
                            statistics.excDateList = new String[0];
                        if (statistics.lateDateList == null)
                            statistics.lateDateList = new StatisticsInfo[0];
                        if (statistics.missDateList == null)
                            statistics.missDateList = new StatisticsInfo[0];
                        if (statistics.noExcDateList == null)
                            statistics.noExcDateList = new String[0];
                        if (statistics.outDateList == null)
                            statistics.outDateList = new StatisticsInfo[0];
                        if (statistics.restDayList == null)
                            statistics.restDayList = new String[0];
                        if (statistics.workDayList == null)
                            statistics.workDayList = new String[0];
                    }
                    return statistics;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The company's missed-punch (补卡) approval form: the forms the member may start
     * (INIT_APPROVAL_CATEGORY), then that form's fields (GET_FLOWFORM), so that it opens. Blocks;
     * null when there is none or a request fails.
     */
    public CloudOfficeController.Approval getApplyApproval(String ppId) {
        CloudOfficeController controller = new CloudOfficeController();
        SyncCallback categories = new SyncCallback();
        controller.getCategory(ppId, null, 1, 100, categories);
        String json = categories.body();
        List<CloudOfficeController.Approval> approvals = json == null ? null : CloudOfficeController.Approval.parse(json);
        if (approvals == null) {
            return null;
        }
        for (CloudOfficeController.Approval approval : approvals) {
            // Only the first approval whose name contains the term is tried. If its form cannot be
            // read, null is returned without looking at later ones.
            if (approval.name != null && approval.name.contains("补卡")) {
                SyncCallback form = new SyncCallback();
                controller.getForm(approval.id, form);
                json = form.body();
                // The form is parsed only to confirm it is readable. The approval itself is
                // returned, not the form data.
                return json != null && CloudOfficeController.FormData.parse(json, null) != null ? approval : null;
            }
        }
        return null;
    }

    /**
     * Waits (60 s at most) for the body of an asynchronous request; null when it failed.
     */
    private static class SyncCallback implements Callback {
        /**
         * Counted down once, on failure or on response. body stays null on failure.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private String body;

        @Override
        public void onFailure(Request request, IOException e) {
            done.countDown();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            try {
                // countDown sits in finally so a body read that throws still releases the waiter
                // instead of leaving it for the full 60 seconds.
                body = response.body().string();
            } finally {
                done.countDown();
            }
        }

        String body() {
            try {
                // The boolean from await is ignored, so after a timeout this returns whatever body
                // holds, which is null unless a response arrived. When await returns after
                // countDown, the latch guarantees the write to body is visible here.
                done.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return body;
        }
    }

    /**
     * Posts to a different endpoint family, with the member id sent as dzrId. The job name is
     * taken from the first entry of "result" and the department from the first entry of
     * "deptNameList", both inside the "params" string. It returns null when no job entry exists or
     * on any caught exception.
     */
    public JobInfo getJobInfo(String cloudMemId, String ppId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        params.put("dzrId", cloudMemId);
        params.put("ppId", ppId);

        Response response = OkHttpUtils2.shareInstance().postSync2WebPP("/api/cloud/colleagePhone/FindByMemId", params);
        if (response != null) {
            try {
                ResultModel resultModel = GsonUtils.fromJson(response.body().string(), ResultModel.class);
                String paramsStr = "";
                if (resultModel != null) {
                    paramsStr = resultModel.getAsStr("params");
                }
                List<JobDB> jobDBs = HttpDataOp.getListObjectNoSaving(JobDB.class, paramsStr, "result");
                paramsStr = "";
                if (resultModel != null) {
                    paramsStr = resultModel.getAsStr("params");
                }
                List<JobDB.DeptName> deptNames = HttpDataOp.getListObjectNoSaving(JobDB.DeptName.class, paramsStr, "deptNameList");
                if (jobDBs.size() > 0) {
                    JobDB jobDB = jobDBs.get(0);
                    String deptName = "";
                    // With no department entry, the department name stays an empty string, not
                    // null.
                    if (deptNames.size() > 0) {
                        deptName = deptNames.get(0).name;
                    }
                    return new JobInfo(jobDB.getName(), deptName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static class JobInfo {
        public final String name;
        public final String depName;

        public JobInfo(String name, String depName) {
            this.name = name;
            this.depName = depName;
        }
    }

    /**
     * A member's monthly totals. The counts arrive as strings, and the date lists are filled in by
     * getStatistics.
     */
    public static class Statistics {
        public String memId;
        public String ppId;
        public String yearMonth;
        public String inNum;
        public String outNum;
        public String lateNum;
        public String lateMin;
        public String earlyNum;
        public String missNum;
        public String exceptionNum;
        public String restDay;
        public String workDay;
        public String totalDay;
        public String sumWorkHours;
        public String avgWorkHours;
        public String[] restDayList;
        public String[] workDayList;
        public StatisticsInfo[] lateDateList;
        public StatisticsInfo[] earlyDateList;
        public StatisticsInfo[] missDateList;
        public StatisticsInfo[] outDateList;
        public String[] excDateList;
        public String[] noExcDateList;
        public String token;
    }

    /**
     * Today's company-wide counts, with per-department totals, members without a record, and the
     * records themselves.
     */
    public static class TodayStatistics {
        public String ppId;
        public String today;
        public String shouldNum;
        public String alreadyNum;
        public String noRecordNum;
        public String outNum;
        public String normalNum;
        public String earlyNum;
        public String lateNum;
        public String missNum;
        public TodayStatisticsDept[] deptMemIdList;
        public TodayStatisticsNoRecord[] noRecordMemIdList;
        public TodayStatisticsRecord[] recordList;
        public String memId;
        public String token;
    }

    /**
     * A member with no record today. It always reports MISSING and has no time.
     */
    public static class TodayStatisticsNoRecord implements PunchCardTodayStatisticsActivity.Item {
        public String groupId;
        public String memId;
        public String memName;
        public String memImage;
        public String ppId;

        @Override
        public String avatar() {
            return memImage;
        }

        @Override
        public String name() {
            return memName;
        }

        @Override
        public String time() {
            return null;
        }

        @Override
        public Constant.PC_TIME status() {
            return Constant.PC_TIME.MISSING;
        }
    }

    public static class TodayStatisticsRecord {
        public String id;
        public String memId;
        public String memName;
        public String memImage;
        public String ppId;
        public String groupId;
        public String machineId;
        public String dateRecord;
        public String amOnTimeRecord;
        public String amOnType;
        public String amOnStatus;
        public String amOnDiffTime;
        public String amOnLat;
        public String amOnLng;
        public String amOnAddr;
        public String amOnDescription;
        public String amOnImg;
        public String amOffTimeRecord;
        public String amOffType;
        public String amOffStatus;
        public String amOffDiffTime;
        public String amOffLat;
        public String amOffLng;
        public String amOffAddr;
        public String amOffDescription;
        public String amOffImg;
        public String pmOnTimeRecord;
        public String pmOnType;
        public String pmOnStatus;
        public String pmOnDiffTime;
        public String pmOnLat;
        public String pmOnLng;
        public String pmOnAddr;
        public String pmOnDescription;
        public String pmOnImg;
        public String pmOffTimeRecord;
        public String pmOffType;
        public String pmOffStatus;
        public String pmOffDiffTime;
        public String pmOffLat;
        public String pmOffLng;
        public String pmOffAddr;
        public String pmOffDescription;
        public String pmOffImg;
        public String exception;
        public String minutes;

        /**
         * Adds an entry for each slot whose time is non-null (an empty string still counts),
         * labelled "dateRecord time". Unlike Records.parseAsRecordList, no rules are consulted and
         * nothing is trimmed or marked missing.
         */
        public List<Record> getRecords() {
            List<Record> records = new ArrayList<>();
            if (amOnTimeRecord != null)
                records.add(new Record(memImage, memName, dateRecord + " " + amOnTimeRecord, Constant.PC_TIME.getState(amOnStatus)));
            if (amOffTimeRecord != null)
                records.add(new Record(memImage, memName, dateRecord + " " + amOffTimeRecord, Constant.PC_TIME.getState(amOffStatus)));
            if (pmOnTimeRecord != null)
                records.add(new Record(memImage, memName, dateRecord + " " + pmOnTimeRecord, Constant.PC_TIME.getState(pmOnStatus)));
            if (pmOffTimeRecord != null)
                records.add(new Record(memImage, memName, dateRecord + " " + pmOffTimeRecord, Constant.PC_TIME.getState(pmOffStatus)));
            return records;
        }

        /**
         * An immutable list item, separate from the outer Record, that carries the member's avatar
         * and name with each punch.
         */
        public static class Record implements PunchCardTodayStatisticsActivity.Item {
            private final String avatar;
            private final String name;
            private final String time;
            private final Constant.PC_TIME status;

            public Record(String avatar, String name, String time, Constant.PC_TIME status) {
                this.avatar = avatar;
                this.name = name;
                this.time = time;
                this.status = status;
            }

            @Override
            public String avatar() {
                return avatar;
            }

            @Override
            public String name() {
                return name;
            }

            @Override
            public String time() {
                return time;
            }

            @Override
            public Constant.PC_TIME status() {
                return status;
            }
        }
    }

    public static class TodayStatisticsDept {
        public String id;
        public String name;
        public String deptMemIds;
        public String deptMemNum;
        public String deptMemIdRecordNum;
    }

    /**
     * Monthly company totals and per-department breakdowns, with null arrays filled by
     * getMonthStatisticsAdmin.
     */
    public static class MonthStatistics {
        public String ppId;
        public String memIdSum;
        public String attendanceNum;
        public String normalNum;
        public String earlyNum;
        public String lateNum;
        public String missNum;
        public String outNum;
        public String yearMonth;
        public String token;
        public String memId;
        public MonthStatisticsDept[] deptMemIdList;
    }

    public static class MonthStatisticsDept {
        public String id;
        public String name;
        public String deptMemNum;
        public String deptAvgWorkHour;
        public String deptMemIds;
        public MonthStatisticsMemWorkHour[] memIdAvgWorkHourList;
    }

    /**
     * One member's average working hours for the month. It is Parcelable so it can be carried in a
     * Parcel.
     */
    public static class MonthStatisticsMemWorkHour implements Parcelable {
        public String memId;
        public String avgHour;
        public String ppId;
        public String recordNum;
        public String minSum;
        public String memImage;
        public String memName;

        public MonthStatisticsMemWorkHour() {
        }

        /**
         * Reads the fields in the same alphabetical order that writeToParcel writes them, and the
         * two must stay in step.
         */
        protected MonthStatisticsMemWorkHour(Parcel in) {
            avgHour = in.readString();
            memId = in.readString();
            memImage = in.readString();
            memName = in.readString();
            minSum = in.readString();
            ppId = in.readString();
            recordNum = in.readString();
        }

        public static final Creator<MonthStatisticsMemWorkHour> CREATOR = new Creator<MonthStatisticsMemWorkHour>() {
            @Override
            public MonthStatisticsMemWorkHour createFromParcel(Parcel in) {
                return new MonthStatisticsMemWorkHour(in);
            }

            @Override
            public MonthStatisticsMemWorkHour[] newArray(int size) {
                return new MonthStatisticsMemWorkHour[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(avgHour);
            dest.writeString(memId);
            dest.writeString(memImage);
            dest.writeString(memName);
            dest.writeString(minSum);
            dest.writeString(ppId);
            dest.writeString(recordNum);
        }
    }

    /**
     * One entry of a late, early, missed or out list. Which pair of fields is filled tells the
     * kind of entry.
     */
    public static class StatisticsInfo implements PunchCardStatisticsItem.ContentItem {
        public String lateTime;
        public String lateDate;
        public String lateMin;
        public String earlyTime;
        public String earlyDate;
        public String earlyMin;
        public String missTime;
        public String missDate;
        public String outTime;
        public String outDate;

        public String getDate() {
            // Tries late, early, missed, then out dates, skipping null or empty ones, and returns
            // "" when none is set.
            if (!TextUtils.isEmpty(lateDate))
                return lateDate;
            else if (!TextUtils.isEmpty(earlyDate))
                return earlyDate;
            else if (!TextUtils.isEmpty(missDate))
                return missDate;
            else if (!TextUtils.isEmpty(outDate))
                return outDate;
            else
                return "";
        }

        @Override
        public String punchCardTimeTitle() {
            // Same priority as getDate, but it tests times for null rather than emptiness. An
            // empty lateTime is still picked, and its title then fails to parse and comes back as
            // "".
            if (lateTime != null) {
                return getPunchCardTimeTitle(lateDate, lateTime);
            } else if (earlyTime != null) {
                return getPunchCardTimeTitle(earlyDate, earlyTime);
            } else if (missTime != null) {
                return getPunchCardTimeTitle(missDate, missTime);
            } else if (outTime != null) {
                return getPunchCardTimeTitle(outDate, outTime);
            } else {
                return "";
            }
        }

        @Override
        public String punchCardTimeInfo() {
            if (lateMin != null) {
                // Minutes are parsed as a double and truncated by the cast: "12.7" shows as 12.
                // Missed and out entries have no minutes and get null.
                return "上班迟到" + (long) Common.tryParseDouble(lateMin, 0) + "分钟";
            } else if (earlyMin != null) {
                return "下班早退" + (long) Common.tryParseDouble(earlyMin, 0) + "分钟";
            } else {
                return null;
            }
        }

        @Override
        public boolean showBtn() {
            // A button is offered for any entry that has a time of any kind.
            return lateTime != null || earlyTime != null || missTime != null || outTime != null;
        }
    }

    /**
     * Parse pattern for "date time". Both title patterns print the weekday in full, since four or
     * more E letters select the full name, using the default locale.
     */
    private static SimpleDateFormat punchCardFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat punchCardTitleFormat = new SimpleDateFormat("yyyy-MM-dd(EEEEE) HH:mm");
    private static SimpleDateFormat punchCardStringTitleFormat = new SimpleDateFormat("yyyy-MM-dd(EEEE)");
    /**
     * Joins date and time with a space, parses with punchCardFormat and reformats with sdf. A date
     * "yyyy-MM-dd" with "HH:mm:ss" becomes "yyyy-MM-dd(weekday) HH:mm", dropping seconds. A
     * ParseException yields "".
     */
    private static String getPunchCardTimeTitle(String date, String time, SimpleDateFormat sdf) {
        try {
            return sdf.format(punchCardFormat.parse(date + " " + time));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPunchCardTimeTitle(String date, String time) {
        return getPunchCardTimeTitle(date, time, punchCardTitleFormat);
    }

    public static class StatisticsStringInfo implements PunchCardStatisticsItem.ContentItem {
        private final String date;

        /**
         * One item per string, in array order. strings must be non-null, which getStatistics
         * guarantees for its string lists.
         */
        public static List<StatisticsStringInfo> mapFrom(String[] strings) {
            List<StatisticsStringInfo> stringInfos = new ArrayList<>();
            for (String string : strings) {
                stringInfos.add(new StatisticsStringInfo(string));
            }
            return stringInfos;
        }

        public StatisticsStringInfo(String date) {
            this.date = date;
        }

        @Override
        public String punchCardTimeTitle() {
            // Midnight is appended only so the date fits the parse pattern. The title shows the
            // date and weekday without any time.
            return getPunchCardTimeTitle(date, "00:00:00", punchCardStringTitleFormat);
        }

        @Override
        public String punchCardTimeInfo() {
            return null;
        }

        @Override
        public boolean showBtn() {
            return false;
        }
    }

    /**
     * One out-of-office entry as received, listed in Records.trailList and written through
     * outCheck.
     */
    public static class OutRecord {
        public String id;
        public String createTime;
        public String updateTime;
        public String groupId;
        public String machineId;
        public String type;
        public String description;
        public String img;
        public String lat;
        public String lng;
        public String addr;
        public String exception;
        public String status;
        public String dateRecord;
        public String diffTime;
        public String timeRecord;
        public String memId;
        public String ppId;
        public String recordId;
        public String num;
    }
}
