/*
 * Plain stand-in for the platform's SaveServiceHelper: saves OpPushMsgEntity rows into
 * t_frame_oppushmsg, stamping fmodifytime with the time of the save.
 */
package kd.bos.servicehelper.operation;

import java.sql.Timestamp;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.push.OpPushMsgEntity;

public class SaveServiceHelper {

    public static void save(Class<?> entityType, Object[] entities) {
        for (Object entity : entities) {
            OpPushMsgEntity row = (OpPushMsgEntity) entity;
            DB.execute(DBRoute.of("sys"), "merge into t_frame_oppushmsg (fid, fbizapp, frepeat, fenable, ftype, fnotifytype,"
                + " fmodifytime) key (fid) values (?, ?, ?, ?, ?, ?, ?)", new Object[]{row.getId(), row.getBizApp(),
                row.isRepeat(), row.isEnable(), row.getType(), row.getNotifyType(), new Timestamp(System.currentTimeMillis())});
        }
    }
}
