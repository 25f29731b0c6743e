/*
 * Plain stand-in for the platform's IMessageCenterService.
 */
package kd.bos.workflow.message.api;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public interface IMessageCenterService {

    /**
     * @return the message-center id of the message
     */
    long sendMessage(MessageInfo messageInfo);
}
