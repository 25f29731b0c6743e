/*
 * Associates each display position with a show type code, a location code and a visit source, and
 * finds the position that matches a given show type.
 */
package kd.bos.message.enums;

public enum  ShowPosition {
    /**
     * 居中
     */
    CENTER("1", "ZSW037", "QD043"),
    /**
     * 顶部
     */
    TOP("11", "ZSW036", "QD042"),
    /**
     * 右下角
     */
    BOTTOM_RIGHT("2", "ZSW035", "QD041");

    /**
     * These fields are assigned only in the constructor, and the enum offers no setters.
     */
    private String showType;

    private String locationCode;

    private String visitSource;


    ShowPosition(String showType, String locationCode, String visitSource) {
        this.showType = showType;
        this.locationCode = locationCode;
        this.visitSource = visitSource;
    }

    public String getShowType() {
        return showType;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getVisitSource() {
        return visitSource;
    }

    /**
     * @param showType 消息展示类型
     * @return 对应的展示位置，未匹配时返回null
     *
     * @description 根据「showType」获取弹框位置枚举
     */
    public static ShowPosition getShowPosition(String showType) {
        // Calls equals on each constant's showType, which is never null, so a null argument
        // returns null instead of throwing. For example, "11" gives TOP and "3" gives null.
        for (ShowPosition showPosition : ShowPosition.values()) {
            if (showPosition.getShowType().equals(showType)) {
                return showPosition;
            }
        }
        return null;
    }
}
