/*
 * Maps each reminder rule between a short numeric code and a lowercase name, with linear lookups
 * in both directions that return null when nothing matches.
 */
package kd.bos.message.enums;

import kd.bos.dataentity.utils.StringUtils;

/**
 * @Description 提醒规则
 */
public enum ProductPushMsgRule {
    SCHEDULE("1", "schedule"),
    ACTION("2", "action");

    private final String code;

    private final String value;

    ProductPushMsgRule(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument. For example, "2" gives ACTION, and any other string gives null.
     */
    public static ProductPushMsgRule getByCode(String code) {
        for (ProductPushMsgRule rule : ProductPushMsgRule.values()) {
            if (StringUtils.equals(rule.getCode(), code)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Does the same scan on the name, so "schedule" gives SCHEDULE and unknown names give null,
     * which callers must check.
     */
    public static ProductPushMsgRule getByValue(String value) {
        for (ProductPushMsgRule rule : ProductPushMsgRule.values()) {
            if (StringUtils.equals(rule.getValue(), value)) {
                return rule;
            }
        }
        return null;
    }
}
