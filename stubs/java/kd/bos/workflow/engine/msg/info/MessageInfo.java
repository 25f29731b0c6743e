/*
 * Plain stand-in for the platform's MessageInfo: keeps each field that the project sets, by name.
 */
package kd.bos.workflow.engine.msg.info;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

public class MessageInfo {

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public Object get(String field) {
        return fields.get(field);
    }

    public void setId(long id) {
        fields.put("id", id);
    }

    public void setMessageTitle(ILocaleString title) {
        fields.put("messageTitle", title);
    }

    public void setMessageContent(ILocaleString content) {
        fields.put("messageContent", content);
    }

    public void setSenderId(long senderId) {
        fields.put("senderId", senderId);
    }

    public void setTag(String tag) {
        fields.put("tag", tag);
    }

    public void setType(String type) {
        fields.put("type", type);
    }

    public void setNotifyType(String notifyType) {
        fields.put("notifyType", notifyType);
    }

    public void setParams(Map<String, Object> params) {
        fields.put("params", params);
    }

    public void setToAll(boolean toAll) {
        fields.put("toAll", toAll);
    }

    public void setUserIds(List<Long> userIds) {
        fields.put("userIds", userIds);
    }

    public void setContentUrl(String contentUrl) {
        fields.put("contentUrl", contentUrl);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
