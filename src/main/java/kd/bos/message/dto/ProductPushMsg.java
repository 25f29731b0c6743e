/*
 * One product push message fetched from the remote push-message service, as ProductPushMsgUtil
 * fills it from the reply and reads it to build the notice.
 */
package kd.bos.message.dto;

import java.util.Date;
import java.util.List;

import kd.bos.message.enums.ProductPushMsgRule;
import kd.bos.message.enums.ProductPushMsgShowType;

/**
 * @Description 产品推送消息
 */
public class ProductPushMsg {

    /**
     * Final and set only by the constructor, so a message keeps the remote id it was built with;
     * every other field stays null (repeat false) until its setter runs.
     */
    private final long msgId;

    private String number;

    private String name;

    private String title;

    private String content;

    private String url;

    /**
     * One of the ProductPushMsgShowType values, for example FLOATING_BOX or LIST, stored as given;
     * null is accepted.
     */
    private ProductPushMsgShowType showType;

    private String product;

    private String cloud;

    /**
     * Holds the very list passed to setApps, not a copy, so later changes to that list show
     * through getApps.
     */
    private List<String> apps;

    private List<String> forms;

    /**
     * Start and end of the display window; the Date objects are kept as given, so a caller that
     * changes one changes this message too.
     */
    private Date startTime;

    private Date endTime;

    private boolean repeat;

    /**
     * The rule the message was published under, for example SCHEDULE or ACTION from
     * ProductPushMsgRule.
     */
    private ProductPushMsgRule type;

    public ProductPushMsg(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ProductPushMsgShowType getShowType() {
        return showType;
    }

    public void setShowType(ProductPushMsgShowType showType) {
        this.showType = showType;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public List<String> getApps() {
        return apps;
    }

    public void setApps(List<String> apps) {
        this.apps = apps;
    }

    public void setForms(List<String> forms) {
        this.forms = forms;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setType(ProductPushMsgRule type) {
        this.type = type;
    }
}
