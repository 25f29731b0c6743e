/*
 * Plain stand-in for the platform's DeleteServiceHelper: deletes OpPushMsgEntity rows of
 * t_frame_oppushmsg by id.
 */
package kd.bos.servicehelper.operation;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DeleteServiceHelper {

    public static int delete(Class<?> entityType, Object[] ids) {
        int deleted = 0;
        for (Object id : ids) {
            deleted += DB.execute(DBRoute.of("sys"), "delete from t_frame_oppushmsg where fid = ?", new Object[]{id});
        }
        return deleted;
    }
}
