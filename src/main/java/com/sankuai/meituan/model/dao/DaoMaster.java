/*
 * Ties the sixteen entity DAOs of this schema to one SQLite database. createAllTables creates each
 * table in turn. The constructor registers each DAO class so the base class can build its config,
 * and newSession hands those configs to a DaoSession. A DAO must appear in both lists and in
 * DaoSession, or the session finds no config for it.
 */
package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of schema version 1: creates this schema's tables and opens sessions on a
 * database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * ifNotExists goes to every createTable call, so passing true lets this run against a database
     * that already has some of the tables. The calls run one after another, with no transaction of
     * their own.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AppointmentDao.createTable(db, ifNotExists);
        BalanceDao.createTable(db, ifNotExists);
        BrandDao.createTable(db, ifNotExists);
        DealCommentDao.createTable(db, ifNotExists);
        FavoriteDao.createTable(db, ifNotExists);
        FilterCountDao.createTable(db, ifNotExists);
        HotelPoiRequestDao.createTable(db, ifNotExists);
        LotteryRequestIdsDao.createTable(db, ifNotExists);
        MovieCommentDao.createTable(db, ifNotExists);
        MovieCommentStateDao.createTable(db, ifNotExists);
        MovieDetailDao.createTable(db, ifNotExists);
        MovieRequestDao.createTable(db, ifNotExists);
        MovieShowDao.createTable(db, ifNotExists);
        OrderRequestIdsDao.createTable(db, ifNotExists);
        PoiRequestDao.createTable(db, ifNotExists);
        TopicsDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // The version is handed to the base before any registration. Each registerDaoClass call
        // then fills daoConfigMap, which both newSession overloads pass on.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AppointmentDao.class);
        registerDaoClass(BalanceDao.class);
        registerDaoClass(BrandDao.class);
        registerDaoClass(DealCommentDao.class);
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(FilterCountDao.class);
        registerDaoClass(HotelPoiRequestDao.class);
        registerDaoClass(LotteryRequestIdsDao.class);
        registerDaoClass(MovieCommentDao.class);
        registerDaoClass(MovieCommentStateDao.class);
        registerDaoClass(MovieDetailDao.class);
        registerDaoClass(MovieRequestDao.class);
        registerDaoClass(MovieShowDao.class);
        registerDaoClass(OrderRequestIdsDao.class);
        registerDaoClass(PoiRequestDao.class);
        registerDaoClass(TopicsDao.class);
    }

    public DaoSession newSession() {
        // The default scope is Session, so entities loaded through this session are cached by key
        // for the session's lifetime.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope, for instance IdentityScopeType.None for a session that
        // caches nothing.
        return new DaoSession(db, type, daoConfigMap);
    }
}
