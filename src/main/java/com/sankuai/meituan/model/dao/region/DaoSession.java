/*
 * Builds one session over the region DAOs from the master's config map. Each DAO's config is
 * cloned and gets its own identity scope of the given type. Each DAO is then registered under its
 * entity class, so the session's generic calls reach the right DAO.
 */
package com.sankuai.meituan.model.dao.region;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The session over this schema's DAOs: each DAO gets its own copy of the master's config, with an
 * identity scope of the given type.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig regionDefDaoConfig;
    private final DaoConfig regionLinkDaoConfig;

    private final RegionDefDao regionDefDao;
    private final RegionLinkDao regionLinkDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope apart from the master and from other
        // sessions. If the DAO class was never registered in the master, get returns null and this
        // line throws NullPointerException.
        regionDefDaoConfig = daoConfigMap.get(RegionDefDao.class).clone();
        regionDefDaoConfig.initIdentityScope(type);
        regionDefDao = new RegionDefDao(regionDefDaoConfig, this);
        // Maps the entity class to its DAO, so session-wide calls on a RegionDef find this DAO.
        registerDao(RegionDef.class, regionDefDao);

        regionLinkDaoConfig = daoConfigMap.get(RegionLinkDao.class).clone();
        regionLinkDaoConfig.initIdentityScope(type);
        regionLinkDao = new RegionLinkDao(regionLinkDaoConfig, this);
        registerDao(RegionLink.class, regionLinkDao);
    }

    public RegionDefDao getRegionDefDao() {
        return regionDefDao;
    }

    public RegionLinkDao getRegionLinkDao() {
        return regionLinkDao;
    }
}
