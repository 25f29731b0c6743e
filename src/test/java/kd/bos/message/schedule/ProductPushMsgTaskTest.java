/*
 * Runs ProductPushMsgTask end to end for each case. The remote messages are written to a JSON
 * file, and PushServiceStandIn serves them on a free port. The task finds that service through an
 * encoded bos.poamsg.config property, and each test then checks what MessageCenterStandIn captured
 * and which ids msg_productpush_record holds. setUp clears the four tables before each test and
 * seeds users 1 and 2 in app fi and user 3 in hr, with user 2 opted out, so each expected
 * recipient set can be read straight off the seed data.
 */
package kd.bos.message.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.MessageCenterStandIn;
import pushservice.PushServiceStandIn;

class ProductPushMsgTaskTest {

    /**
     * Today's date, so the 10:00 to 10:30 window that message builds falls on the day the test
     * runs.
     */
    private static final String TODAY = LocalDate.now().toString();

    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        for (String table : List.of("bos_user_app", "msg_productpush_notrecv", "msg_productpush_record", "t_frame_oppushmsg")) {
            sql("delete from " + table);
        }
        // Every message here names only app fi, so user 3 in hr never receives one.
        sql("insert into bos_user_app (userid, appnum) values (?, ?), (?, ?), (?, ?)", 1, "fi", 2, "fi", 3, "hr");
        sql("insert into msg_productpush_notrecv (userid) values (?)", 2);
        // The task is handed RequestContext.get(), so a context must be set before runTask.
        RequestContext.set("tenant", "account", 1L);
        MessageCenterStandIn.SENT.clear();
    }

    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.of("sys"), sql, params);
    }

    /**
     * One remote message in app fi with a 30-minute window today; withData false leaves out
     * messageData altogether.
     */
    private static Map<String, Object> message(String id, String rule, String position, boolean withData) {
        Map<String, Object> message = new HashMap<>(Map.of("id", id, "name", "msg" + id, "app", List.of("fi"),
            "messageRule", Map.of("type", rule, "startTime", TODAY + " 10:00:00", "endTime", TODAY + " 10:30:00")));
        if (withData) {
            message.put("messageData", Map.of("title", "title" + id, "content", "content" + id,
                "url", "https://docs-c.example/a?b=1", "position", position));
        }
        return message;
    }

    private void runTask(String appSecret, List<Map<String, Object>> messages) throws Exception {
        Path file = dir.resolve("messages.json");
        // The file carries the credentials the push service expects, appSecret "secret"; runTask's
        // own appSecret goes into the task's config, so any other value makes the two differ.
        new ObjectMapper().writeValue(file.toFile(), Map.of("appId", "app", "appSecret", "secret", "messages", messages));
        // Port 0 lets the system pick a free port, which is read back below for domainUrl.
        HttpServer service = PushServiceStandIn.start(0, file);
        String config = String.format("{\"domainUrl\": \"http://localhost:%d\", \"app\": \"app\", \"appSecret\": \"%s\","
            + " \"phone\": \"1\", \"accountId\": \"a\", \"tenantId\": \"t\"}", service.getAddress().getPort(), appSecret);
        // The config is given in the "enc:" plus Base64 form that Encrypters.decode turns back
        // into the JSON text.
        System.setProperty("bos.poamsg.config", "enc:" + Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8)));
        try {
            new ProductPushMsgTask().execute(RequestContext.get(), new HashMap<>());
        } finally {
            service.stop(0);
        }
    }

    private static List<Object> records() {
        return DB.query("select messageid from msg_productpush_record", new Object[0]).stream()
            .map(row -> row.get("messageid")).collect(Collectors.toList());
    }

    @Test
    void sendsEachNewScheduleMessageOnceToTheUsersOfItsApps() throws Exception {
        List<Map<String, Object>> messages = List.of(message("11", "schedule", "showNotification", true));
        runTask("secret", messages);

        assertEquals(1, MessageCenterStandIn.SENT.size());
        MessageInfo info = MessageCenterStandIn.SENT.get(0);
        // The notice id is the remote id "11" carried over as the long 11.
        assertEquals(11L, info.get("id"));
        assertEquals("activity", info.get("type"));
        assertEquals("sysnotice", info.get("notifyType"));
        assertEquals(Map.of("zh_CN", "title11"), info.get("messageTitle"));
        // User 2 receives this one despite opting out, because the message is shown as a
        // notification rather than in the list.
        assertEquals(Set.of(1L, 2L), Set.copyOf((List<?>) info.get("userIds")));
        String url = "https://docs-c.example/a?b=1&channel_level=" + URLEncoder.encode("精准推送|产品端右下角弹框", StandardCharsets.UTF_8);
        // The 30-minute window becomes timeOut 1800000 ms (30 × 60 × 1000) and showNotification
        // becomes showType "2"; channel_level is appended with "&" because the url already has a
        // query.
        assertEquals(Map.of("systemNotice", Map.of("showType", "2", "timeOut", 1800000L, "appNum", "fi", "url", url)),
            info.get("params"));
        assertEquals(List.of("11"), records());
        // Exactly one row with fid "1" in t_frame_oppushmsg, modified today or later.
        assertEquals(1, DB.query("select fid from t_frame_oppushmsg where fid = ? and fmodifytime >= ?",
            new Object[]{"1", java.sql.Date.valueOf(TODAY)}).size());

        // A second run with the same message sends nothing more, because id 11 is now recorded.
        runTask("secret", messages);
        assertEquals(1, MessageCenterStandIn.SENT.size());
    }

    @Test
    void optOutsApplyToListMessagesOnlyAndOnlyScheduleMessagesWithDataAreSent() throws Exception {
        Map<String, Object> urlWithoutQuery = message("22", "schedule", "showModal", true);
        // Replaces the data with a url that has no query, so channel_level must start with "?".
        urlWithoutQuery.put("messageData", Map.of("title", "t", "content", "c", "url", "https://docs-c.example/a", "position", "showModal"));
        // Message 21 has an empty position, which is a list message; 23 uses the action rule; 24
        // has no data.
        runTask("secret", List.of(message("21", "schedule", "", true), urlWithoutQuery,
            message("23", "action", "showModal", true), message("24", "schedule", "showModal", false)));

        Map<Object, Object> recipients = MessageCenterStandIn.SENT.stream()
            .collect(Collectors.toMap(info -> info.get("id"), info -> Set.copyOf((List<?>) info.get("userIds"))));
        // Only 21 and 22 go out: list message 21 leaves out opted-out user 2, while modal 22
        // reaches both users of fi.
        assertEquals(Map.of(21L, Set.of(1L), 22L, Set.of(1L, 2L)), recipients);
        Object params = MessageCenterStandIn.SENT.stream().filter(info -> info.get("id").equals(22L)).findFirst().get().get("params");
        String url = "https://docs-c.example/a?channel_level=" + URLEncoder.encode("精准推送|产品端中央弹框", StandardCharsets.UTF_8);
        assertEquals(url, ((Map<?, ?>) ((Map<?, ?>) params).get("systemNotice")).get("url"));
        // Only the ids that were sent get a record; 23 and 24 leave no row.
        assertEquals(Set.of("21", "22"), Set.copyOf(records()));
    }

    @Test
    void wrongAppSecretSendsNothing() throws Exception {
        // With a mismatched secret nothing is sent or recorded, and the task still returns without
        // throwing.
        runTask("wrong", List.of(message("31", "schedule", "showModal", true)));

        assertTrue(MessageCenterStandIn.SENT.isEmpty());
        assertTrue(records().isEmpty());
    }
}
