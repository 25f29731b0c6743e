/*
 * Recipients and send records of product push messages: the users assigned the message's apps
 * (cached per app list), the users who opted out, and the record of each remote message id sent.
 */
package kd.bos.message.util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Static helpers only; the one shared state is USER_CACHE, which lives as long as the class and is
 * emptied only by clearUserCache.
 */
public class PromoteMsgUtils {

    private static final String USER_APP = "bos_user_app";

    private static final String SEND_RECORD = "msg_productpush_record";

    private static final String NOT_RECV_USER = "msg_productpush_notrecv";

    /**
     * Keyed by the app string exactly as given, so "fi,hr" and "hr,fi" are cached apart; entries
     * never expire.
     */
    private static final Map<String, List<Long>> USER_CACHE = new ConcurrentHashMap<>();

    /**
     * 获取应用下的用户，应用编码为空时取全部用户
     *
     * @param appNum 逗号分隔的应用编码
     * @return 用户id，调用方可修改
     */
    public static List<Long> getSendUserIds(String appNum) {
        // Hands back a copy so a caller's edits never reach the cache; only the first call per key
        // queries the database, so users assigned to an app later appear only after
        // clearUserCache.
        return new ArrayList<>(USER_CACHE.computeIfAbsent(appNum, PromoteMsgUtils::loadSendUserIds));
    }

    private static List<Long> loadSendUserIds(String appNum) {
        // Blank, meaning null or only whitespace, selects every user in bos_user.
        if (StringUtils.isBlank(appNum)) {
            return loadIds("bos_user", "id", new QFilter[0]);
        }
        // Splits on commas without trimming, so "fi, hr" looks up "fi" and " hr".
        QFilter appFilter = new QFilter("appnum", "in", Arrays.asList(appNum.split(",")));
        return loadIds(USER_APP, "userid", new QFilter[]{appFilter});
    }

    /**
     * 获取不接收产品推送消息的用户
     */
    public static List<Long> getNotRecvUserIds() {
        return loadIds(NOT_RECV_USER, "userid", new QFilter[0]);
    }

    private static List<Long> loadIds(String entity, String field, QFilter[] filters) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity, field, filters);
        // distinct keeps a user found under several apps once: rows (1,fi),(1,hr),(2,fi) give [1,
        // 2], in the order the rows were loaded.
        return Arrays.stream(rows).map(row -> row.getLong(field)).distinct().collect(Collectors.toList());
    }

    /**
     * 已有发送记录的消息id
     */
    public static List<String> getExistsRecords(List<String> messageIds) {
        // Returns only the ids that already have a record, possibly none, so the caller can skip
        // messages sent before.
        QFilter idFilter = new QFilter("messageid", "in", messageIds);
        DynamicObject[] rows = BusinessDataServiceHelper.load(SEND_RECORD, "messageid", new QFilter[]{idFilter});
        return Arrays.stream(rows).map(row -> row.getString("messageid")).collect(Collectors.toList());
    }

    /**
     * 记录已发送的消息
     *
     * @param messageId 远程消息id
     * @param localId 消息中心id
     * @param time 记录时间
     */
    public static void insertRecord(String messageId, String localId, long time) {
        // Written directly to route sys rather than through the entity helpers; time is epoch
        // milliseconds turned into a Timestamp.
        DB.execute(DBRoute.of("sys"), "insert into " + SEND_RECORD + " (messageid, localid, sendtime) values (?, ?, ?)",
            new Object[]{messageId, localId, new Timestamp(time)});
    }

    public static void clearUserCache() {
        USER_CACHE.clear();
    }
}
