/*
 * Pairs each display type with a position string and a numeric code, and resolves a type from its
 * position string.
 */
package kd.bos.message.enums;

import kd.bos.dataentity.utils.StringUtils;

/**
 * @Description P弹框类型
 */
public enum ProductPushMsgShowType {
    POPUP_BOX("showModal", "1"),
    FLOATING_BOX("showNotification", "2"),
    LIST("", "3");

    private final String position;

    private final String code;

    ProductPushMsgShowType(String position, String code) {
        this.position = position;
        this.code = code;
    }

    public String getPosition() {
        return position;
    }

    public String getCode() {
        return code;
    }

    /**
     * Scans in declaration order, so "showNotification" gives FLOATING_BOX and unmatched input
     * gives null. No lookup by code exists here.
     */
    public static ProductPushMsgShowType convertPosition(String position) {
        for (ProductPushMsgShowType value : ProductPushMsgShowType.values()) {
            if (StringUtils.equals(value.getPosition(), position)) {
                return value;
            }
        }
        return null;
    }
}
