/*
 * Plain stand-in for the platform's message center: keeps each message it is sent, prints it on
 * one line on stdout, and returns a new non-zero id.
 */
package kd.bos.workflow.message.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterStandIn implements IMessageCenterService {

    public static final List<MessageInfo> SENT = new CopyOnWriteArrayList<>();

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

    @Override
    public long sendMessage(MessageInfo messageInfo) {
        long id = IDS.incrementAndGet();
        SENT.add(messageInfo);
        System.out.println("message center " + id + ": " + messageInfo);
        return id;
    }
}
