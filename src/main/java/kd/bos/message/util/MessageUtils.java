/*
 * Builds and sends message-center messages from a notice record. data2MessageInfo rejects records
 * already sent, gathers localized content rows from msg_notice_content_lang, resolves recipients
 * from users, organizations and user types, and packs the display parameters.
 * sendMessage(MessageInfo) then hands the result to IMessageCenterService and turns a zero id or
 * any failure into a KDException. The recipient lookups by user type and by phone both query
 * bos_user for ids.
 */
package kd.bos.message.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.enums.SendStatus;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.IMessageCenterService;

public class MessageUtils {

    /**
     * Serves as the error code for the duplicate-send, no-recipient and push-failure exceptions.
     */
    public static final String SYS_BASE_SEND_MESSAGE = "sys.base.sendMessage";

    public static final String NUMBER = "number";

    private static final String BAS_MESSAGE_COMMON = "bas-message-common";

    private static final  Log logger = LogFactory.getLog(MessageUtils.class);

    public static final String MSG_NOTICE_CONTENT_LANG = "msg_notice_content_lang";

    /**
     * Is halved before the comparison, so the effective limit is 524288 characters.
     */
    private static final long CONTENT_SIZE_LIMIT = 1048576L;

    /**
     * 推送消息
     *
     * @param data 消息数据
     */
    public static long sendMessage(DynamicObject data) {
        // Conversion runs first, so validation failures throw before any send attempt is made.
        MessageInfo messageInfo = data2MessageInfo(data);
        return sendMessage(messageInfo);
    }

    private static MessageInfo data2MessageInfo(DynamicObject data) {
        //1.参数校验
        long msgId = data.getLong("messageid");
        // Rejects only a record that has a nonzero message id and a SENT status. A record with an
        // id but any other status passes and is sent again.
        Integer sendstatus = data.getInt("sendstatus");
        //如果已经发送过了则抛出异常
        if (msgId != 0L && SendStatus.SENT.getCode().equals(sendstatus)) {
            throw new KDException(new ErrorCode(SYS_BASE_SEND_MESSAGE,
                    ResManager.loadKDString("消息已发送，请勿重复操作。", "MessageUtils_1", BAS_MESSAGE_COMMON)));
        }
        //2.数据封装
        MessageInfo messageInfo = new MessageInfo();
        ILocaleString localeString = data.getLocaleString("title");
        // Takes the content from the separate language rows, not from the record itself. The cast
        // requires the primary key to be a Long.
        LocaleString noticeContent = wrapNoticeContent((Long)data.getPkValue());
        messageInfo.setMessageContent(noticeContent);
        messageInfo.setMessageTitle(localeString);
        // Treats type and channel as optional, so when the referenced objects are missing these
        // properties are left unset.
        DynamicObject msgTypeObj = data.getDynamicObject("msgtype");
        if (msgTypeObj != null) {
            String msgType = msgTypeObj.getString(NUMBER);
            messageInfo.setType(msgType);
        }
        DynamicObject msgChannelObj = data.getDynamicObject("msgchannel");
        if (msgChannelObj != null) {
            String msgChannel = msgChannelObj.getString(NUMBER);
            messageInfo.setNotifyType(msgChannel);
        }

        // timeout展示时间从分钟转成毫秒
        Integer showType = data.getInt("showType");
        // Reads validTime in minutes. For example, 5 becomes 5 * 60 * 1000 = 300000 ms under
        // timeOut.
        long timeOut = data.getLong("validTime");
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> systemNotice = new HashMap<>();
        systemNotice.put("showType", showType);
        // 原始是分钟，转换成毫秒
        systemNotice.put("timeOut", timeOut * 60 * 1000L);
        // Nests showType and timeOut under the systemNotice key of the params map.
        params.put("systemNotice", systemNotice);
        messageInfo.setParams(params);

        //	消息接收人
        boolean toall = data.getBoolean("toall");
        // With toall set, recipient resolution is skipped entirely. Otherwise an empty resolved
        // list throws before anything is sent.
        if (toall) {
            messageInfo.setToAll(true);
        } else {
            List<Long> userIds = MessageUtils.getSendUserIds(data);
            if (CollectionUtils.isEmpty(userIds)) {
                throw new KDException(new ErrorCode(MessageUtils.SYS_BASE_SEND_MESSAGE,
                        ResManager.loadKDString("无可推送人员。", "MessageUtils_2", BAS_MESSAGE_COMMON)));
            }
            messageInfo.setUserIds(userIds);
        }
        String serverDomain = UrlService.getDomainContextUrl();
        // Builds a detail link that opens msg_notice_detail for this notice id, prefixed with the
        // domain context URL.
        String url = serverDomain + "/index.html?formId=msg_notice_detail&msgNoticeId=" + data.getPkValue();
        messageInfo.setContentUrl(url);
        return messageInfo;
    }

    public static LocaleString wrapNoticeContent(Long pkValue) {
        // Adds one locale item per content row, keyed by localeid. A notice with no rows yields an
        // empty LocaleString.
        LocaleString localeString = new LocaleString();
        Map<Object, DynamicObject> noticeContent = MessageUtils.getNoticeContent(pkValue);
        for (Map.Entry<Object, DynamicObject> objectEntry : noticeContent.entrySet()) {
            DynamicObject value = objectEntry.getValue();
            localeString.setItem(value.getString("localeid"),value.getString("content"));
        }
        return localeString;
    }

    public static Map<Object, DynamicObject> getNoticeContent(Long id) {
        // Loads every language row whose notice_id equals the given id, reading through the cache.
        return BusinessDataServiceHelper.loadFromCache(MSG_NOTICE_CONTENT_LANG, 
        	new QFilter[] { new QFilter("notice_id", "=", id) });
    }
    /**
     * 获取消息推送人员
     * 通过获取用户、界面组织、用户类型来确定接收人
     * 1.直接指定用户
     * 2.界面组织下的用户
     * 3.用户类型
     * @param data 消息数据
     * @return arrayList 消息接收人集合
     */
    public static List<Long> getSendUserIds(DynamicObject data) {
        //1.通过指定人员获取
        DynamicObjectCollection users = data.getDynamicObjectCollection("user");
        // Reads the third property of each row by index, and it must parse as a Long. A null value
        // there throws on toString.
        List<Long> userIds = users.stream().map(dynamicObject -> {
            Object userId = dynamicObject.get(2);//获取动态对象中第三个值
            return Long.valueOf(userId.toString());
        }).collect(Collectors.toList());
        //2.通过界面组织下的用户
        DynamicObjectCollection adminOrgs = data.getDynamicObjectCollection("adminorg");
        if (!CollectionUtils.isEmpty(adminOrgs)) {
            List<Long> orgIds = adminOrgs.stream().map(dynamicObject -> {
                Object orgId = dynamicObject.get(2);
                return Long.valueOf(orgId.toString());
            }).collect(Collectors.toList());

            // Appends org members after the directly chosen users, so duplicates are possible
            // until the final step.
            Set<Long> orgUserIds = UserServiceHelper.getAllUsersOfOrg(0, orgIds, false, false);
            userIds.addAll(orgUserIds);
        }
        //3.通过用户类型获取
        DynamicObjectCollection userTypes = data.getDynamicObjectCollection("usertype");
        if (!CollectionUtils.isEmpty(userTypes)) {
            List<String> userTypeIds = userTypes.stream().map(dynamicObject -> {
                // Reads user type ids as strings from index 2 and matches them against
                // bos_user.usertype.
                return dynamicObject.getString(2);
            }).collect(Collectors.toList());

            userIds.addAll(getUserIdsByUserTypes(userTypeIds));
        }
        // The three sources can overlap, so duplicates are removed while first-seen order is kept.
        // For example, [5, 7] plus org users {7, 9} gives [5, 7, 9].
        return userIds.stream().distinct().collect(Collectors.toList());
    }

    public static List<Long> getUserIdsByUserTypes(List<String> userTypeIds) {
        // Builds an in-filter over the given type ids, and only the id field is loaded for each
        // matching user.
        QFilter userTypeFilter = new QFilter("usertype", "in", userTypeIds);
        DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id", new QFilter[]{userTypeFilter});
        return Arrays.asList(users).stream().map(v -> v.getLong("id")).collect(Collectors.toList());
    }

    public static List<Long> getUserIdsByPhones(List<String> phones) {
        // Uses the same approach as the user-type lookup but matches the phone field, returning
        // the ids of users whose phone is in the list.
        QFilter phoneFilter = new QFilter("phone", "in", phones);
        DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id", new QFilter[]{phoneFilter});
        return Arrays.asList(users).stream().map(v -> v.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 确定消息的内容后，调用消息中心接口分别发送
     * @param messageInfo 消息对象
     */
    public static long sendMessage(MessageInfo messageInfo) {
        try {
            //发送消息
            long msgIdResult = ((IMessageCenterService) ServiceFactory.getService(IMessageCenterService.class)).sendMessage(messageInfo);
            // Treats a returned id of zero as failure. The exception thrown here is caught just
            // below and wrapped again.
            if (msgIdResult == 0L) {
                throw new KDException(new ErrorCode("fail", ResManager.loadKDString("请稍后再试。", "MessageUtils_3", BAS_MESSAGE_COMMON)));
            }
            return msgIdResult;
        } catch (Exception e) {
           logger.info("MessageUtils--sendMessage error", e);
            throw new KDException(new ErrorCode(SYS_BASE_SEND_MESSAGE, String.format(
                ResManager.loadKDString("消息推送失败，%s", "MessageUtils_0", BAS_MESSAGE_COMMON), e.getMessage())));
        }
    }

    /**
     * 消息正文长度是否超过限制（524288个字符）
     */
	public static boolean isMessageContentBeyondLimit(String content) {
		// Halving turns 1048576 into 524288, so a 524289-character string returns true and null
		// returns false.
		if (content != null && content.length() > CONTENT_SIZE_LIMIT / 2) {
			return true;
		}
        return false;
	}
}
