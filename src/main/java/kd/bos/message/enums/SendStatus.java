/*
 * Send status of a notice record; MessageUtils compares SENT's code with the record's sendstatus.
 */
package kd.bos.message.enums;

/**
 * @Description 消息发送状态
 */
public enum SendStatus {
    SENT(1);

    private final Integer code;

    SendStatus(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
