/*
 * Builds, for one database session, the three hotel DAOs from the master's registered configs and
 * registers each under its entity class. Each config is cloned before its identity scope is set.
 * Sessions opened from the same DaoMaster therefore keep separate entity caches, and the master's
 * shared configs stay untouched.
 */
package com.sankuai.model.hotel.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The session over the hotel schema's DAOs: each DAO gets its own copy of the master's config,
 * with an identity scope of the given type.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig hotelDaoConfig;
    private final DaoConfig hotelGroupRelationDaoConfig;
    private final DaoConfig hotelRequestDaoConfig;

    private final HotelDao hotelDao;
    private final HotelGroupRelationDao hotelGroupRelationDao;
    private final HotelRequestDao hotelRequestDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // daoConfigMap.get returns null, and this line throws, if DaoMaster did not register
        // HotelDao. Every DAO built here must also be registered in DaoMaster's constructor.
        hotelDaoConfig = daoConfigMap.get(HotelDao.class).clone();
        hotelDaoConfig.initIdentityScope(type);
        hotelDao = new HotelDao(hotelDaoConfig, this);
        // registerDao lets the session's generic insert, load and delete calls find the right DAO
        // from an entity's class.
        registerDao(Hotel.class, hotelDao);

        hotelGroupRelationDaoConfig = daoConfigMap.get(HotelGroupRelationDao.class).clone();
        hotelGroupRelationDaoConfig.initIdentityScope(type);
        hotelGroupRelationDao = new HotelGroupRelationDao(hotelGroupRelationDaoConfig, this);
        registerDao(HotelGroupRelation.class, hotelGroupRelationDao);

        hotelRequestDaoConfig = daoConfigMap.get(HotelRequestDao.class).clone();
        hotelRequestDaoConfig.initIdentityScope(type);
        hotelRequestDao = new HotelRequestDao(hotelRequestDaoConfig, this);
        registerDao(HotelRequest.class, hotelRequestDao);
    }

    public HotelDao getHotelDao() {
        return hotelDao;
    }

    public HotelGroupRelationDao getHotelGroupRelationDao() {
        return hotelGroupRelationDao;
    }

    public HotelRequestDao getHotelRequestDao() {
        return hotelRequestDao;
    }
}
