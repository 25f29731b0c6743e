/*
 * Tests MessageUtils.sendMessage on notice records and on ready MessageInfo objects, plus the
 * lookup of users by phone. The tests run against the in-memory H2 database and
 * MessageCenterStandIn, whose SENT list captures each message sent. setUp seeds four users and
 * zh_CN and en_US content for notice 600, and it sets domain.contextUrl for the detail link. After
 * each test MessageCenterStandIn is registered again, because one test swaps in a message center
 * that returns 0.
 */
package kd.bos.message.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.IMessageCenterService;
import kd.bos.workflow.message.api.MessageCenterStandIn;

class MessageUtilsTest {

    /**
     * A notice record with placeholders for its remote message id, send status, to-all flag and
     * the user, organization and user-type entries; showType 2 and validTime 5 are fixed.
     */
    private static final String RECORD = """
        {"id": 600, "messageid": %d, "sendstatus": %d, "title": {"zh_CN": "升级", "en_US": "Upgrade"},
         "msgtype": {"number": "notice"}, "msgchannel": {"number": "sysnotice"}, "showType": 2, "validTime": 5,
         "toall": %b, "user": [%s], "adminorg": [%s], "usertype": [%s]}""";

    @BeforeEach
    void setUp() {
        sql("delete from bos_user");
        sql("delete from msg_notice_content_lang");
        // Users 7 and 9 sit in org 10, and only user 11 has usertype "3", so each recipient rule
        // selects a different set.
        sql("insert into bos_user (id, usertype, phone, orgid) values (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
            5, "1", "13900000005", null, 7, "1", "13900000007", 10, 9, "1", "13900000009", 10, 11, "3", "13900000011", null);
        sql("insert into msg_notice_content_lang (id, notice_id, localeid, content) values (?, ?, ?, ?), (?, ?, ?, ?)",
            1, 600, "zh_CN", "今晚升级", 2, 600, "en_US", "Upgrade tonight");
        System.setProperty("domain.contextUrl", "http://host/ierp");
        MessageCenterStandIn.SENT.clear();
    }

    @AfterEach
    void restoreMessageCenter() {
        ServiceFactory.register(IMessageCenterService.class, new MessageCenterStandIn());
    }

    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.of("sys"), sql, params);
    }

    private static DynamicObject record(long messageId, int sendStatus, boolean toAll, String users, String orgs, String types) {
        String json = String.format(RECORD, messageId, sendStatus, toAll, users, orgs, types);
        // Nested maps and lists in the JSON become DynamicObject and DynamicObjectCollection
        // through the DynamicObject constructor.
        return new DynamicObject(SerializationUtils.fromJsonString(json, Map.class));
    }

    @Test
    void sendsNoticeRecordToDistinctRecipientsWithLocalizedContent() {
        long id = MessageUtils.sendMessage(record(0, 0, false, "{\"seq\": 1, \"name\": \"a\", \"uid\": 5}, {\"seq\": 2, \"name\": \"b\", \"uid\": 7}",
            "{\"seq\": 1, \"name\": \"o\", \"oid\": 10}", "{\"seq\": 1, \"name\": \"t\", \"tid\": \"3\"}"));

        assertNotEquals(0L, id);
        assertEquals(1, MessageCenterStandIn.SENT.size());
        MessageInfo info = MessageCenterStandIn.SENT.get(0);
        // The named users give 5 and 7, org 10 adds 7 and 9, and type 3 adds 11; 7 appears only
        // once, so recipients are merged without duplicates and keep this order.
        assertEquals(List.of(5L, 7L, 9L, 11L), info.get("userIds"));
        assertEquals(Map.of("zh_CN", "今晚升级", "en_US", "Upgrade tonight"), info.get("messageContent"));
        assertEquals(Map.of("zh_CN", "升级", "en_US", "Upgrade"), info.get("messageTitle"));
        assertEquals("notice", info.get("type"));
        assertEquals("sysnotice", info.get("notifyType"));
        // validTime 5 becomes timeOut 300000 ms (5 × 60 × 1000), while showType stays the integer
        // 2 from the record.
        assertEquals(Map.of("systemNotice", Map.of("showType", 2, "timeOut", 300000L)), info.get("params"));
        // The link joins domain.contextUrl with the record's id 600.
        assertEquals("http://host/ierp/index.html?formId=msg_notice_detail&msgNoticeId=600", info.get("contentUrl"));
    }

    @Test
    void sentRecordsAndRecordsWithoutRecipientsAreRefusedAndToAllSkipsTheLookup() {
        KDException sent = assertThrows(KDException.class,
            () -> MessageUtils.sendMessage(record(8, 1, false, "{\"seq\": 1, \"name\": \"a\", \"uid\": 5}", "", "")));
        assertEquals("消息已发送，请勿重复操作。", sent.getMessage());
        // There are no named users, and org 99 and user type 9 match nobody, so the send is
        // refused.
        KDException nobody = assertThrows(KDException.class, () -> MessageUtils.sendMessage(record(0, 0, false, "",
            "{\"seq\": 1, \"name\": \"o\", \"oid\": 99}", "{\"seq\": 1, \"name\": \"t\", \"tid\": \"9\"}")));
        assertEquals("无可推送人员。", nobody.getMessage());
        assertTrue(MessageCenterStandIn.SENT.isEmpty());

        // With toall true no recipient lookup happens: toAll is set and userIds stays null, even
        // though no user is named.
        MessageUtils.sendMessage(record(8, 0, true, "", "", ""));
        MessageInfo info = MessageCenterStandIn.SENT.get(0);
        assertEquals(true, info.get("toAll"));
        assertNull(info.get("userIds"));
    }

    @Test
    void messageCenterFailureBecomesKDException() {
        MessageInfo info = new MessageInfo();
        // A ready MessageInfo is sent as it is, and a non-zero id comes back.
        assertNotEquals(0L, MessageUtils.sendMessage(info));
        assertEquals(List.of(info), MessageCenterStandIn.SENT);

        // A message center that returns 0 is taken as a failed send.
        ServiceFactory.register(IMessageCenterService.class, (IMessageCenterService) message -> 0L);
        KDException zero = assertThrows(KDException.class, () -> MessageUtils.sendMessage(info));
        assertEquals("消息推送失败，请稍后再试。", zero.getMessage());
    }

    @Test
    void findsUsersByPhone() {
        // Phones that match give users 7 and 11; the phone "100" matches no one and is simply left
        // out.
        assertEquals(List.of(7L, 11L), MessageUtils.getUserIdsByPhones(List.of("13900000007", "13900000011", "100")));
    }
}
