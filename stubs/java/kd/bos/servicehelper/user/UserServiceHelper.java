/*
 * Plain stand-in for the platform's UserServiceHelper: the users of the given orgs, read from bos_user.
 */
package kd.bos.servicehelper.user;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {

    public static Set<Long> getAllUsersOfOrg(int orgViewType, List<Long> orgIds, boolean includeSub, boolean onlyEnabled) {
        QFilter orgFilter = new QFilter("orgid", "in", orgIds);
        return Arrays.stream(BusinessDataServiceHelper.load("bos_user", "id", new QFilter[]{orgFilter}))
            .map(user -> user.getLong("id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
