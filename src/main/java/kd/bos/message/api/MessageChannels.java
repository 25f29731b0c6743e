/*
 * Message-center channels by number; product push messages go out on the system-notice channel.
 */
package kd.bos.message.api;

/**
 * @Description 消息渠道
 */
public enum MessageChannels {
    SYSNOTICE("sysnotice");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
