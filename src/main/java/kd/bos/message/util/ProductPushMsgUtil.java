/*
 * Fetches scheduled product push messages from a remote messaging service and delivers them to
 * users as system notices in the message center, each remote message id at most once. The public
 * entry point reads an encrypted per-tenant config and decrypts it into connection settings. It
 * gets an app token, then an access token, and posts a date-range query whose start is the
 * fmodifytime of the t_frame_oppushmsg row with id "1". Replies become ProductPushMsg objects
 * keyed by remote id. In a new transaction that row is deleted and saved again, and each message
 * without an existing record is sent and then recorded.
 */
package kd.bos.message.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.encrypt.Encrypters;
import kd.bos.form.push.OpPushMsgEntity;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.message.api.MessageChannels;
import kd.bos.message.dto.ProductPushMsg;
import kd.bos.message.enums.ProductPushMsgRule;
import kd.bos.message.enums.ProductPushMsgShowType;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 *  Description:
 *  Product push message turns the message task information into internal messages, which are viewed in the message center
 */
public class ProductPushMsgUtil {

    private static final Log LOG = LogFactory.getLog(ProductPushMsgUtil.class);

    /**
     * Resource project name passed to every ResManager lookup in handleUrl.
     */
    private static final String BAS_MESSAGE_COMMON = "bas-message-common";

    /**
     * product push message turns the message task information into internal messages
     */
    public static void sendProductPushMsg() {
        // The property is looked up for the tenant of the current request context; it holds
        // encrypted JSON that getProductPushMsg decodes.
        String poaMsgConfig = SystemPropertyUtils.getProptyByTenant("bos.poamsg.config",
            RequestContext.get().getTenantId());
        if (StringUtils.isBlank(poaMsgConfig)) {
            LOG.info("poa message config is empty.");
            return;
        }

        // Checked before any network call, so overseas-licensed installs never contact the remote
        // service.
        boolean isOverSeaProduct = LicenseServiceHelper.isOverSeaProduct();
        if (isOverSeaProduct) {
            LOG.info("The overseas version of the product will not receive any push notifications for the time being.");
            // Temporarily do not receive push notifications from overseas version products
            return;
        }
        // The fetch runs before the transaction opens, so no database transaction is held during
        // HTTP calls; every fetch failure also arrives here as an empty map.
        Map<String, ProductPushMsg> data = getProductPushMsg(poaMsgConfig);
        if (MapUtils.isEmpty(data)) {
            LOG.info("product push message is empty.");
            return;
        }
        // requiresNew gives this block its own transaction, so the marker row rewrite and the send
        // records commit or roll back together, apart from any caller transaction.
        try (TXHandle handle = TX.requiresNew()) {
            try {
                // update table data
                updatePullMessageRecord();
                // send messages
                sendProductPushMsg(data);
            } catch (Exception ex) {
                // Rolling back restores the old marker row, so the next run queries again from the
                // earlier start date; the exception is logged, not rethrown.
                handle.markRollback();
                LOG.error("sendProductPushMsg failed", ex);
            }
        }
    }

    /**
     * get the date last synced successfully
     *
     * @return Synchronized date time
     */
    private static Date getLastSyncTime() {
        // Captured once and used both as the fallback and as the upper bound on the stored time.
        Date now = new Date();
        String sql = "select fid, fmodifytime from t_frame_oppushmsg where fid = ? ";
        // Reads the fixed id "1" row that updatePullMessageRecord writes on each run.
        try (DataSet data = DB.queryDataSet("getLastSyncTime", DBRoute.of("sys"), sql, new Object[]{"1"})) {
            // No row yet means the query covers only today and tomorrow.
            if (Objects.isNull(data) || data.isEmpty()) {
                return now;
            }
            Row row = data.next();
            Date lastTime = row.getDate("fmodifytime");
            // A stored time later than now is clamped to now, keeping lastSyncTime no later than
            // thisSyncTime; a row stamped tomorrow still yields today as the start.
            return lastTime.after(now) ? now : lastTime;
        } catch (Exception ex) {
            // do not throw exceptions, fall back to the current time
            LOG.warn("getProductPushMessageLastSyncTime failed", ex);
            return now;
        }
    }

    private static List<Long> getSendUserIds(String appNum, ProductPushMsgShowType showType) {
        // Candidate recipients come from PromoteMsgUtils for the comma-joined app numbers, or an
        // empty string when the message names no apps.
        List<Long> userIds = PromoteMsgUtils.getSendUserIds(appNum);
        // The opt-out list is applied only to show types other than popup and floating box, so
        // those two display types reach users who opted out; a null list is returned as is, and
        // doSendMessage treats it as nobody to send to.
        if (Objects.nonNull(userIds) && ProductPushMsgShowType.POPUP_BOX != showType && ProductPushMsgShowType.FLOATING_BOX != showType) {
            List<Long> notReceiveUserIds = PromoteMsgUtils.getNotRecvUserIds();
            // removeAll changes the list that PromoteMsgUtils returned, in place.
            userIds.removeAll(notReceiveUserIds);
        }
        return userIds;
    }

    /**
     * create message request parameters
     *
     * @param msg    product push message
     * @param appNum APP Numbers
     * @return message request parameters
     */
    private static Map<String, Object> createMessageParams(ProductPushMsg msg, String appNum) {
        Map<String, Object> systemNotice = new HashMap<>(3);
        systemNotice.put("showType", msg.getShowType().getCode());
        Date startTime = msg.getStartTime();
        Date endTime = msg.getEndTime();
        if (Objects.nonNull(startTime) && Objects.nonNull(endTime)) {
            // Display duration is the message window in milliseconds: a start of 10:00:00 and an
            // end of 10:30:00 give 1,800,000. Without both dates, a fixed 5000 is used.
            Long timeOut = endTime.getTime() - startTime.getTime();
            systemNotice.put("timeOut", timeOut);
        } else {
            // 5 seconds
            systemNotice.put("timeOut", 5000L);
        }
        // appNum is left out when blank, which happens when the message has no apps.
        if (StringUtils.isNotBlank(appNum)) {
            systemNotice.put("appNum", appNum);
        }
        systemNotice.put("url", msg.getUrl());
        Map<String, Object> params = new HashMap<>(1);
        // The notice settings are nested under the single systemNotice key of the message params.
        params.put("systemNotice", systemNotice);
        return params;
    }

    /**
     * get the data for turning into messages
     *
     * @param poaMsgConfig encrypted configuration information
     * @return the data for turning into messages
     */
    private static Map<String, ProductPushMsg> getProductPushMsg(String poaMsgConfig) {
        // the POA message configuration is encrypted
        String config = Encrypters.decode(poaMsgConfig);
        // Missing keys leave the matching settings null; a null appId or appSecret makes
        // getAccessToken return "" without any HTTP call.
        Map<String, Object> cfg = (Map<String, Object>) SerializationUtils.fromJsonString(config, Map.class);
        String domainUrl = (String) cfg.get("domainUrl");
        String thirdApp = (String) cfg.get("app");
        String appSecret = (String) cfg.get("appSecret");
        String phone = (String) cfg.get("phone");
        String accountId = (String) cfg.get("accountId");
        String tenantId = (String) cfg.get("tenantId");
        // custCid is the account of the current request, not the accountId from the config, which
        // is used only for authentication.
        String syncAccount = RequestContext.get().getAccountId();

        // Access to access_token
        String accessToken = getAccessToken(domainUrl, accountId, tenantId, thirdApp, appSecret, phone);

        Map<String, String> header = new HashMap<>(3);
        // the token is sent under both header names
        header.put("accessToken", accessToken);
        header.put("access_token", accessToken);

        Map<String, Object> params = new HashMap<>(3);
        params.put("custCid", syncAccount);

        // the start date is the last successful synchronization time
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Both bounds are whole days. If the last run was three days ago, the range spans those
        // days through tomorrow.
        String lastSyncTime = df.format(getLastSyncTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // One day is added so the upper bound falls after the current date.
        calendar.add(Calendar.DATE, 1);
        String thisSyncTime = df.format(calendar.getTime());
        // the effective time range is "start date to current date +1"
        params.put("lastSyncTime", lastSyncTime);
        params.put("thisSyncTime", thisSyncTime);

        Map<String, Object> body = new HashMap<>(1);
        body.put("pushMessageParaIn", params);

        try {
            // Interface path:/kapi/v2/poa/precise/GetMessages
            String response =
                HttpClientUtils.postAppJson(domainUrl + "/kapi/v2/poa/precise/GetMessages", header, body, 60_000,
                    60_000);
            if (StringUtils.isBlank(response)) {
                LOG.warn("get product push msg error: response is empty");
                return Collections.emptyMap();
            }
            Map<String, Object> result = (Map<String, Object>) SerializationUtils.fromJsonString(response, Map.class);
            // String.valueOf before parseBoolean accepts status as either a JSON boolean or the
            // string "true"; a missing status counts as false.
            boolean isSuccess =
                MapUtils.isNotEmpty(result) && Boolean.parseBoolean(String.valueOf(result.getOrDefault("status", "false")));
            if (!isSuccess) {
                String message = MapUtils.getString(result, "message");
                LOG.error("get product push msg error: {}", Objects.isNull(message) ? "null" : message);
                return Collections.emptyMap();
            }
            // convertData copes with a null or empty data object by returning an empty map.
            Map<String, Object> data = (Map<String, Object>) result.get("data");
            return convertData(data);
        } catch (Exception ex) {
            LOG.error("get product push msg error", ex);
            return Collections.emptyMap();
        }
    }

    /**
     * convert data to message push objects
     *
     * @param data product push message
     * @return message push objects
     */
    private static Map<String, ProductPushMsg> convertData(Map<String, Object> data) {
        if (MapUtils.isEmpty(data)) {
            LOG.info("data is empty");
            return Collections.emptyMap();
        }
        // Each element is one message with baseline fields, a messageRule and a messageData map.
        List<Map<String, Object>> messages = (List<Map<String, Object>>) data.get("messages");
        if (CollectionUtils.isEmpty(messages)) {
            LOG.info("messages is empty");
            return Collections.emptyMap();
        }
        int size = messages.size();
        Map<String, ProductPushMsg> productPushMessages = new HashMap<>(size);
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        for (Map<String, Object> message : messages) {
            Map<String, Object> messageData = (Map<String, Object>) message.get("messageData");
            Map<String, Object> rule = (Map<String, Object>) message.get("messageRule");
            ProductPushMsgRule type = ProductPushMsgRule.getByValue(MapUtils.getString(rule, "type", ""));
            // publish type is timed sending
            // data without messageData is meaningless
            if (ProductPushMsgRule.SCHEDULE != type || MapUtils.isEmpty(messageData)) {
                continue;
            }

            // message baseline information
            String messageId = MapUtils.getString(message, "id", "");
            String msgNumber = MapUtils.getString(message, "number", "");
            String msgName = MapUtils.getString(message, "name", "");
            String product = MapUtils.getString(message, "product", "");
            String cloud = MapUtils.getString(message, "cloud", "");
            List<String> apps = (List<String>) message.get("app");
            List<String> forms = (List<String>) message.get("form");
            String startTime = MapUtils.getString(rule, "startTime");
            String endTime = MapUtils.getString(rule, "endTime");
            // message content information
            String title = MapUtils.getString(messageData, "title", "");
            String content = MapUtils.getString(messageData, "content", "");
            String url = MapUtils.getString(messageData, "url", "");
            // the location of the message display
            String position = MapUtils.getString(messageData, "position", "");
            // readOnce defaults to true when absent.
            boolean readOnce = MapUtils.getBoolean(messageData, "readOnce", true);
            // message data object
            ProductPushMsg msg = new ProductPushMsg(Long.parseLong(messageId));
            msg.setNumber(msgNumber);
            msg.setName(msgName);
            msg.setTitle(title);
            msg.setContent(content);
            ProductPushMsgShowType showType = ProductPushMsgShowType.convertPosition(position);
            // An unknown position falls back to floating box; an empty one matches LIST. The show
            // type must be set before handleUrl, which reads it.
            msg.setShowType(Objects.isNull(showType) ? ProductPushMsgShowType.FLOATING_BOX : showType);
            msg.setUrl(handleUrl(msg.getShowType(), url));
            msg.setProduct(product);
            msg.setCloud(cloud);
            msg.setApps(apps);
            msg.setForms(forms);
            // Both times use the second-precision pattern above; they later drive the notice
            // duration and the time stored with the send record.
            msg.setStartTime(DateUtils.parseDateTime(startTime, dateFormat));
            msg.setEndTime(DateUtils.parseDateTime(endTime, dateFormat));
            msg.setRepeat(!readOnce);
            msg.setRepeat(false);
            msg.setType(type);

            // Keyed by the raw id string; if the reply repeats an id, the later entry replaces the
            // earlier one.
            productPushMessages.put(messageId, msg);
        }
        return productPushMessages;
    }

    /**
     * build the message to be sent.
     *
     * @param msg     product push message
     * @param appNum  app numbers
     * @param userIds to users
     * @return message to be send
     */
    private static MessageInfo buildMessageInfo(ProductPushMsg msg, String appNum, List<Long> userIds) {
        MessageInfo messageInfo = new MessageInfo();
        // Title and content are wrapped for the zh_CN locale only.
        LocaleString title = new LocaleString(Lang.zh_CN.toString(), msg.getTitle());
        LocaleString content = new LocaleString(Lang.zh_CN.toString(), msg.getContent());
        // The remote message id becomes the MessageInfo id; the message center returns its own id
        // from sendMessage.
        messageInfo.setId(msg.getMsgId());
        messageInfo.setMessageContent(content);
        messageInfo.setMessageTitle(title);
        // The sender is whichever user runs the current request.
        messageInfo.setSenderId(RequestContext.get().getCurrUserId());
        messageInfo.setTag(msg.getName());
        messageInfo.setParams(createMessageParams(msg, appNum));
        messageInfo.setType("activity");
        messageInfo.setNotifyType(MessageChannels.SYSNOTICE.getNumber());
        messageInfo.setUserIds(userIds);
        return messageInfo;
    }

    /**
     * send message push
     *
     * @param msg product push message
     * @return message id in message center
     */
    private static String doSendMessage(ProductPushMsg msg) {
        List<String> apps = msg.getApps();
        // Apps ["a","b"] become "a,b", which is used for both the user lookup and the notice's
        // appNum.
        String appNum = CollectionUtils.isNotEmpty(apps) ? String.join(",", apps) : "";
        List<Long> userIds = getSendUserIds(appNum, msg.getShowType());
        // Returning null means no record is inserted, so the same message is tried again on a
        // later run.
        if (CollectionUtils.isEmpty(userIds)) {
            LOG.info("no user to send");
            return null;
        }
        MessageInfo messageInfo = buildMessageInfo(msg, appNum, userIds);
        // message id in message center
        long msgId = MessageUtils.sendMessage(messageInfo);
        return String.valueOf(msgId);
    }

    /**
     * Access to access_token
     *
     * @param domainUrl domain address
     * @param accountId account id
     * @param tenantId tenant id
     * @param appId application id
     * @param appSecret application key
     * @param userPhone phone
     *
     * @return access_token
     */
    private static String getAccessToken(String domainUrl, String accountId, String tenantId, String appId, String appSecret,
        String userPhone) {
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(appSecret)) {
            LOG.warn("config is empty");
            return "";
        }

        // get the AppToken interface
        String appToken = getAppToken(domainUrl + "/api/getAppToken.do", appId, appSecret, accountId);
        if (StringUtils.isBlank(appToken)) {
            LOG.warn("appToken is empty");
            return "";
        }

        Map<String, String> header = new HashMap<>(8);
        Map<String, Object> body = new HashMap<>(8);
        body.put("accountId", accountId);
        body.put("tenantid", tenantId);
        body.put("user", userPhone);
        body.put("apptoken", appToken);
        try {
            // Sent with an empty header; failures at any step return "" rather than throwing.
            String response = HttpClientUtils.postAppJson(domainUrl + "/api/login.do", header, body, 5000, 6000);
            if (StringUtils.isBlank(response)) {
                LOG.warn("get accessToken error: response is empty");
                return "";
            }
            Map<String, Object> result = (Map<String, Object>) JSONUtils.cast(response, HashMap.class, true);
            boolean status = Objects.nonNull(result) && (boolean) result.get("status");
            // Success needs status true and a data object; anything else is logged with the full
            // response.
            if (Objects.isNull(result) || !status || Objects.isNull(result.get("data"))) {
                LOG.warn("get accessToken error: response is {}", response);
                return "";
            }
            Map<String, Object> tokenData = (Map<String, Object>) result.get("data");
            // The token is read from data.access_token.
            return tokenData.get("access_token").toString();
        } catch (Exception ex) {
            LOG.warn("get accessToken error", ex);
            return "";
        }
    }

    /**
     * get appToken
     *
     * @param url appToken interface address
     * @param appId application id
     * @param appSecret application key
     * @param accountId account id
     * @return appToken
     */
    private static String getAppToken(String url, String appId, String appSecret, String accountId) {

        Map<String, String> header = new HashMap<>(8);
        Map<String, Object> body = new HashMap<>(8);
        body.put("accountId", accountId);
        // tenantid is sent blank here, while the login call sends the configured tenantId.
        body.put("tenantid", "");
        body.put("appId", appId);
        // encrypted information
        body.put("appSecret", Encrypters.isEncrypted(appSecret) ? Encrypters.decode(appSecret) : appSecret);

        try {
            String response = HttpClientUtils.postAppJson(url, header, body, 5000, 6000);
            if (StringUtils.isBlank(response)) {
                LOG.warn("get appToken error: response is empty");
                return "";
            }
            Map<String, Object> result = (Map<String, Object>) JSONUtils.cast(response, HashMap.class, true);
            boolean status = Objects.nonNull(result) && (boolean) result.get("status");
            if (Objects.isNull(result) || !status || Objects.isNull(result.get("data"))) {
                LOG.warn("get appToken error: response is {}", response);
                return "";
            }
            Map<String, Object> tokenData = (Map<String, Object>) result.get("data");
            // The app token is read from data.app_token.
            return tokenData.get("app_token").toString();
        } catch (Exception ex) {
            LOG.warn("get appToken error", ex);
            return "";
        }
    }

    /**
     * appends the channel source to the url when needed
     *
     * @param showType message display type
     * @param url message jump address
     * @return the url, with the channel_level parameter if needed
     */
    private static String handleUrl(ProductPushMsgShowType showType, String url) {
        // Only URLs on the listed domains, and not under an excluded path, get a channel_level
        // parameter; all others are returned unchanged.
        if (!isNeedAddChannelLevel(url)) {
            return url;
        }
        // fill in the information source for the product push, tagged by the display type
        String tag = ResManager.loadKDString("产品端", "ProductPushMsgUtil_0", BAS_MESSAGE_COMMON);
        switch (showType) {
            case POPUP_BOX:
                tag += ResManager.loadKDString("中央弹框", "ProductPushMsgUtil_1", BAS_MESSAGE_COMMON);
                break;
            case FLOATING_BOX:
                tag += ResManager.loadKDString("右下角弹框", "ProductPushMsgUtil_2", BAS_MESSAGE_COMMON);
                break;
            default:
                // other display types get no extra tag
                break;
        }
        // The tag fills the first placeholder of a localized template, and the result is
        // URL-encoded in UTF-8 below.
        String source = String.format(ResManager.loadKDString("精准推送|%1$s", "ProductPushMsgUtil_3", BAS_MESSAGE_COMMON), tag);
        try {
            // The encoded source is appended as "channel_level=" plus the value, after "&" when the
            // url has a query string and after "?" when it has none.
            url = String.format("%s%s%s", url, url.contains("?") ? "&channel_level=" : "?channel_level=", URLEncoder.encode(source, StandardCharsets.UTF_8.toString()));
        } catch (Exception ex) {
            // url is reassigned only after encoding succeeds, so on failure the original url is
            // returned.
            LOG.error("URLEncoder error", ex);
        }
        return url;
    }

    /**
     * send product push messages
     *
     * @param data product push message
     */
    private static void sendProductPushMsg(Map<String, ProductPushMsg> data) {
        List<String> messageIds = new ArrayList<>(data.keySet());
        // message ids that have been sent before
        List<String> existsRecords = PromoteMsgUtils.getExistsRecords(messageIds);
        LOG.info(String.format("messageId existsRecords:%s", existsRecords));

        // message ids that have not been sent before
        List<String> messageIdsCopy = new ArrayList<>(messageIds);
        // Filtering works on a copy: ids [1,2,3] with record [2] leave 1 and 3 to send.
        messageIdsCopy.removeAll(existsRecords);

        if (CollectionUtils.isEmpty(messageIdsCopy)) {
            return;
        }
        LOG.info("send messageIds:" + String.format("[%s]", String.join(",", messageIdsCopy)));
        // send a message
        for (String messageId : messageIdsCopy) {
            ProductPushMsg msg = data.get(messageId);
            String localId = doSendMessage(msg);
            if (Objects.nonNull(localId)) {
                Date endTime = msg.getEndTime();
                if (Objects.isNull(endTime)) {
                    // Without an end time, the current time is stored as the record's time value.
                    endTime = new Date();
                }
                // The record is written inside the caller's transaction and is rolled back with it
                // on failure.
                PromoteMsgUtils.insertRecord(messageId, localId, endTime.getTime());
            }
        }
        // Reached only when at least one id was left to send, whether or not any send succeeded.
        PromoteMsgUtils.clearUserCache();
    }

    /**
     * Update table t_frame_oppushmsg
     */
    private static void updatePullMessageRecord() {
        // refresh poa message configuration time
        OpPushMsgEntity entity = new OpPushMsgEntity();
        // The fixed id "1" is the same one that getLastSyncTime queries.
        entity.setId("1");
        entity.setBizApp("sys");
        entity.setRepeat(false);
        entity.setEnable(true);
        entity.setType("-1");
        entity.setNotifyType("-1");
        // update data
        DeleteServiceHelper.delete(OrmUtils.getDataEntityType(OpPushMsgEntity.class), new Object[]{entity.getId()});
        SaveServiceHelper.save(OrmUtils.getDataEntityType(OpPushMsgEntity.class), new Object[]{entity});
    }

    /** 需要拼接渠道来源 */
    private static final List<String> CHANNEL_LEVEL_DOMAINS = Arrays.asList("portal-a.example",
        "forum-b.example", "docs-c.example", "forum-d.example");
    /** 但是这些不需要拼接渠道来源 */
    private static final List<String> CHANNEL_LEVEL_EXCLUDE_PATHS = Collections.singletonList("portal-a.example/link/s/");

    private static boolean isNeedAddChannelLevel(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        boolean excluded = CHANNEL_LEVEL_EXCLUDE_PATHS.stream().anyMatch(domain -> url.startsWith("https://" + domain) || url.startsWith("http://" + domain));
        if (excluded) {
            return false;
        }
        return CHANNEL_LEVEL_DOMAINS.stream().anyMatch(domain -> url.startsWith("https://" + domain) || url.startsWith("http://" + domain));
    }

}
