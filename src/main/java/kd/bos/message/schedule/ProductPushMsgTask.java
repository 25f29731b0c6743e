/*
 * Runs as a scheduled task that hands all of its work to ProductPushMsgUtil.sendProductPushMsg.
 */
package kd.bos.message.schedule;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.message.util.ProductPushMsgUtil;
import kd.bos.schedule.executor.AbstractTask;

/**
 * @Description 产品新功能推送定时任务
 */

public class ProductPushMsgTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Ignores both the request context and the parameter map.
        ProductPushMsgUtil.sendProductPushMsg();
    }
}
