/*
 * Plain stand-in for the platform's ServiceFactory: hands out the services that the host
 * registered, and the message-center stand-in for IMessageCenterService.
 */
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.workflow.message.api.IMessageCenterService;
import kd.bos.workflow.message.api.MessageCenterStandIn;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>(
        Map.of(IMessageCenterService.class, new MessageCenterStandIn()));

    public static Object getService(Class<?> type) {
        return SERVICES.get(type);
    }

    public static void register(Class<?> type, Object service) {
        SERVICES.put(type, service);
    }
}
