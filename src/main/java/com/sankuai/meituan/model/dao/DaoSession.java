/*
 * Builds one DAO per table for a single session and keeps them for the session's lifetime. The
 * constructor repeats one pattern for each of the sixteen DAOs: take the master's config for that
 * DAO class and clone it, give the clone an identity scope of the requested type, build the DAO on
 * the clone, and register it under its entity class. The getters then return those same instances.
 * Because each session works on clones, two sessions from the same master keep separate identity
 * scopes over a shared database.
 */
package com.sankuai.meituan.model.dao;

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

    /**
     * Each config is this session's private clone, so its identity scope, the per-key entity
     * cache, belongs to this session alone.
     */
    private final DaoConfig appointmentDaoConfig;
    private final DaoConfig balanceDaoConfig;
    private final DaoConfig brandDaoConfig;
    private final DaoConfig dealCommentDaoConfig;
    private final DaoConfig favoriteDaoConfig;
    private final DaoConfig filterCountDaoConfig;
    private final DaoConfig hotelPoiRequestDaoConfig;
    private final DaoConfig lotteryRequestIdsDaoConfig;
    private final DaoConfig movieCommentDaoConfig;
    private final DaoConfig movieCommentStateDaoConfig;
    private final DaoConfig movieDetailDaoConfig;
    private final DaoConfig movieRequestDaoConfig;
    private final DaoConfig movieShowDaoConfig;
    private final DaoConfig orderRequestIdsDaoConfig;
    private final DaoConfig poiRequestDaoConfig;
    private final DaoConfig topicsDaoConfig;

    /**
     * Each DAO field is final and set once in the constructor, so every getter call returns the
     * same DAO and therefore the same identity scope.
     */
    private final AppointmentDao appointmentDao;
    private final BalanceDao balanceDao;
    private final BrandDao brandDao;
    private final DealCommentDao dealCommentDao;
    private final FavoriteDao favoriteDao;
    private final FilterCountDao filterCountDao;
    private final HotelPoiRequestDao hotelPoiRequestDao;
    private final LotteryRequestIdsDao lotteryRequestIdsDao;
    private final MovieCommentDao movieCommentDao;
    private final MovieCommentStateDao movieCommentStateDao;
    private final MovieDetailDao movieDetailDao;
    private final MovieRequestDao movieRequestDao;
    private final MovieShowDao movieShowDao;
    private final OrderRequestIdsDao orderRequestIdsDao;
    private final PoiRequestDao poiRequestDao;
    private final TopicsDao topicsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base class keeps the database and the entity-to-DAO registry that registerDao fills
        // below.
        super(db);

        // Cloning is what keeps sessions apart, since calling initIdentityScope on the master's
        // own config would give every session one shared cache. If the map has no entry for
        // AppointmentDao, get returns null and clone throws NullPointerException, so DaoMaster
        // must have registered the DAO first.
        appointmentDaoConfig = daoConfigMap.get(AppointmentDao.class).clone();
        // This must run before the DAO is built, because the DAO takes its identity scope from the
        // config it is given. With IdentityScopeType.None, the config ends up with no scope and
        // loads are not cached.
        appointmentDaoConfig.initIdentityScope(type);
        appointmentDao = new AppointmentDao(appointmentDaoConfig, this);
        // registerDao maps the entity class to its DAO. This lets the base session's generic
        // methods, such as insert given an entity or load given its class, find the right DAO.
        registerDao(Appointment.class, appointmentDao);

        balanceDaoConfig = daoConfigMap.get(BalanceDao.class).clone();
        balanceDaoConfig.initIdentityScope(type);
        balanceDao = new BalanceDao(balanceDaoConfig, this);
        registerDao(Balance.class, balanceDao);

        brandDaoConfig = daoConfigMap.get(BrandDao.class).clone();
        brandDaoConfig.initIdentityScope(type);
        brandDao = new BrandDao(brandDaoConfig, this);
        // Every entity repeats the same clone, scope, build and register order. The order across
        // entities does not matter, since each step touches only its own config and DAO.
        registerDao(Brand.class, brandDao);

        dealCommentDaoConfig = daoConfigMap.get(DealCommentDao.class).clone();
        dealCommentDaoConfig.initIdentityScope(type);
        dealCommentDao = new DealCommentDao(dealCommentDaoConfig, this);
        registerDao(DealComment.class, dealCommentDao);

        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);
        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
        registerDao(Favorite.class, favoriteDao);

        filterCountDaoConfig = daoConfigMap.get(FilterCountDao.class).clone();
        filterCountDaoConfig.initIdentityScope(type);
        filterCountDao = new FilterCountDao(filterCountDaoConfig, this);
        registerDao(FilterCount.class, filterCountDao);

        hotelPoiRequestDaoConfig = daoConfigMap.get(HotelPoiRequestDao.class).clone();
        hotelPoiRequestDaoConfig.initIdentityScope(type);
        hotelPoiRequestDao = new HotelPoiRequestDao(hotelPoiRequestDaoConfig, this);
        registerDao(HotelPoiRequest.class, hotelPoiRequestDao);

        lotteryRequestIdsDaoConfig = daoConfigMap.get(LotteryRequestIdsDao.class).clone();
        lotteryRequestIdsDaoConfig.initIdentityScope(type);
        lotteryRequestIdsDao = new LotteryRequestIdsDao(lotteryRequestIdsDaoConfig, this);
        registerDao(LotteryRequestIds.class, lotteryRequestIdsDao);

        movieCommentDaoConfig = daoConfigMap.get(MovieCommentDao.class).clone();
        movieCommentDaoConfig.initIdentityScope(type);
        movieCommentDao = new MovieCommentDao(movieCommentDaoConfig, this);
        registerDao(MovieComment.class, movieCommentDao);

        movieCommentStateDaoConfig = daoConfigMap.get(MovieCommentStateDao.class).clone();
        movieCommentStateDaoConfig.initIdentityScope(type);
        movieCommentStateDao = new MovieCommentStateDao(movieCommentStateDaoConfig, this);
        registerDao(MovieCommentState.class, movieCommentStateDao);

        movieDetailDaoConfig = daoConfigMap.get(MovieDetailDao.class).clone();
        movieDetailDaoConfig.initIdentityScope(type);
        movieDetailDao = new MovieDetailDao(movieDetailDaoConfig, this);
        registerDao(MovieDetail.class, movieDetailDao);

        movieRequestDaoConfig = daoConfigMap.get(MovieRequestDao.class).clone();
        movieRequestDaoConfig.initIdentityScope(type);
        movieRequestDao = new MovieRequestDao(movieRequestDaoConfig, this);
        registerDao(MovieRequest.class, movieRequestDao);

        movieShowDaoConfig = daoConfigMap.get(MovieShowDao.class).clone();
        movieShowDaoConfig.initIdentityScope(type);
        movieShowDao = new MovieShowDao(movieShowDaoConfig, this);
        registerDao(MovieShow.class, movieShowDao);

        orderRequestIdsDaoConfig = daoConfigMap.get(OrderRequestIdsDao.class).clone();
        orderRequestIdsDaoConfig.initIdentityScope(type);
        orderRequestIdsDao = new OrderRequestIdsDao(orderRequestIdsDaoConfig, this);
        registerDao(OrderRequestIds.class, orderRequestIdsDao);

        poiRequestDaoConfig = daoConfigMap.get(PoiRequestDao.class).clone();
        poiRequestDaoConfig.initIdentityScope(type);
        poiRequestDao = new PoiRequestDao(poiRequestDaoConfig, this);
        registerDao(PoiRequest.class, poiRequestDao);

        topicsDaoConfig = daoConfigMap.get(TopicsDao.class).clone();
        topicsDaoConfig.initIdentityScope(type);
        topicsDao = new TopicsDao(topicsDaoConfig, this);
        // The Topics step is the last of the pattern. A new table needs a config field, a DAO
        // field, a step like these and a getter, plus its registration in DaoMaster.
        registerDao(Topics.class, topicsDao);
    }

    /**
     * The getters only return the instances built in the constructor; they never create or replace
     * a DAO.
     */
    public AppointmentDao getAppointmentDao() {
        return appointmentDao;
    }

    public BalanceDao getBalanceDao() {
        return balanceDao;
    }

    public BrandDao getBrandDao() {
        return brandDao;
    }

    public DealCommentDao getDealCommentDao() {
        return dealCommentDao;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public FilterCountDao getFilterCountDao() {
        return filterCountDao;
    }

    public HotelPoiRequestDao getHotelPoiRequestDao() {
        return hotelPoiRequestDao;
    }

    public LotteryRequestIdsDao getLotteryRequestIdsDao() {
        return lotteryRequestIdsDao;
    }

    public MovieCommentDao getMovieCommentDao() {
        return movieCommentDao;
    }

    public MovieCommentStateDao getMovieCommentStateDao() {
        return movieCommentStateDao;
    }

    public MovieDetailDao getMovieDetailDao() {
        return movieDetailDao;
    }

    public MovieRequestDao getMovieRequestDao() {
        return movieRequestDao;
    }

    public MovieShowDao getMovieShowDao() {
        return movieShowDao;
    }

    public OrderRequestIdsDao getOrderRequestIdsDao() {
        return orderRequestIdsDao;
    }

    public PoiRequestDao getPoiRequestDao() {
        return poiRequestDao;
    }

    public TopicsDao getTopicsDao() {
        return topicsDao;
    }
}
