/*
 * Plain stand-in for the platform's scheduler and the callers of this module: sets the request
 * context (system properties tenantId, accountId and userId), then runs one command:
 *   task         runs ProductPushMsgTask as the scheduler does;
 *   notice FILE  sends the notice record in the JSON file with MessageUtils.sendMessage.
 */
package kd.bos.schedule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.message.schedule.ProductPushMsgTask;
import kd.bos.message.util.MessageUtils;

public class SchedulerStandIn {

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws IOException {
        RequestContext context = RequestContext.set(System.getProperty("tenantId", "tenant"),
            System.getProperty("accountId", "account"), Long.getLong("userId", 1L));
        if (args.length == 1 && "task".equals(args[0])) {
            new ProductPushMsgTask().execute(context, new HashMap<>());
        } else if (args.length == 2 && "notice".equals(args[0])) {
            Map<String, Object> record = SerializationUtils.fromJsonString(Files.readString(Path.of(args[1])), Map.class);
            try {
                System.out.println("message-center id: " + MessageUtils.sendMessage(new DynamicObject(record)));
            } catch (KDException ex) {
                System.err.println(ex.getMessage());
                System.exit(1);
            }
        } else {
            System.err.println("usage: task | notice FILE");
            System.exit(2);
        }
    }
}
