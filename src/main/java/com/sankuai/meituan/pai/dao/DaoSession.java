/*
 * A greenDAO session that owns the SweetStreet DAO. The constructor clones the shared
 * SweetStreetDao config and gives the clone its own identity scope of the requested type. It then
 * builds the DAO on that clone and registers it for the SweetStreet entity, so generic session
 * calls reach it.
 */
package com.sankuai.meituan.pai.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sweetStreetDaoConfig;

    private final SweetStreetDao sweetStreetDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same map. If the map has no SweetStreetDao entry, this line throws NullPointerException.
        sweetStreetDaoConfig = daoConfigMap.get(SweetStreetDao.class).clone();
        sweetStreetDaoConfig.initIdentityScope(type);

        sweetStreetDao = new SweetStreetDao(sweetStreetDaoConfig, this);

        registerDao(SweetStreet.class, sweetStreetDao);
    }

    public void clear() {
        // Empties only the identity cache; rows in the database stay as they are.
        sweetStreetDaoConfig.clearIdentityScope();
    }

    public SweetStreetDao getSweetStreetDao() {
        return sweetStreetDao;
    }

}
