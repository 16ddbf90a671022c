/*
 * Reads China-style administrative regions from a bundled SQLite database through a greenDAO
 * session, and is shared as a single instance. Provinces are found by their level code. Cities and
 * districts are found through a link table that maps a parent id to child ids at a given level,
 * and the ids are then resolved to region rows.
 */
package com.meituan.passport.addifun.information.address;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.meituan.model.dao.region.DaoMaster;
import com.sankuai.meituan.model.dao.region.DaoSession;
import com.sankuai.meituan.model.dao.region.RegionDef;
import com.sankuai.meituan.model.dao.region.RegionDefDao;
import com.sankuai.meituan.model.dao.region.RegionLink;
import com.sankuai.meituan.model.dao.region.RegionLinkDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 行政区划表帮助类
 */
public class RegionHelper {

    /**
     * Opened once in the constructor and kept for the life of the instance.
     */
    private DaoSession daoSession;

    private static volatile RegionHelper instance;

    /**
     * RegionDbOpenHelper copies the bundled database file in its constructor, so the copy happens
     * before getReadableDatabase opens it.
     */
    private RegionHelper(Context context) {
        SQLiteDatabase database = new RegionDbOpenHelper(context).getReadableDatabase();
        daoSession = new DaoMaster(database).newSession();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads. Only the first caller's context is used.
     */
    public static RegionHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RegionHelper.class) {
                if (instance == null) {
                    instance = new RegionHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 辖制表查询区域
     */
    private List<RegionDef> queryRegions(long pid, int level) {
        // Two steps: link rows with the parent as fromid at the child's level give the child ids,
        // then those ids are loaded from the region table. For example, a city query uses level 2.
        List<Long> ids = new ArrayList<Long>();

        QueryBuilder<RegionLink> linkBuilder = daoSession.getRegionLinkDao().queryBuilder();
        linkBuilder.where(
                RegionLinkDao.Properties.Fromid.eq(pid),
                RegionLinkDao.Properties.Level.eq(level)
        );
        Iterator<RegionLink> iterator = linkBuilder.listIterator();
        while (iterator.hasNext()) {
            ids.add(iterator.next().getToid());
        }

        QueryBuilder<RegionDef> regionBuilder = daoSession.getRegionDefDao().queryBuilder();
        regionBuilder.where(RegionDefDao.Properties.Id.in(ids));

        return regionBuilder.list();
    }

    /**
     * 获取区域显示名称
     */
    public String getRegionName(long id) {
        // Returns "" when no region has that id.
        RegionDef region = daoSession.getRegionDefDao().load(id);
        return region == null ? "" : region.getName();
    }

    /**
     * 获取省份列表
     */
    public List<RegionDef> getProvinces() {
        QueryBuilder<RegionDef> regionBuilder = daoSession.getRegionDefDao().queryBuilder();
        regionBuilder.where(RegionDefDao.Properties.Level.eq(Level.PROVINCE.getCode()));
        return regionBuilder.list();
    }

    /**
     * 获取城市列表
     */
    public List<RegionDef> getCities(long provinceId) {
        return queryRegions(provinceId, Level.CITY.getCode());
    }

    /**
     * 获取区县列表
     */
    public List<RegionDef> getDistricts(long cityId) {
        return queryRegions(cityId, Level.DISTRICT.getCode());
    }

    /**
     * Codes are ordinal plus one: PROVINCE 1, CITY 2, DISTRICT 3, matching the level values stored
     * in both tables.
     */
    private enum Level {
        PROVINCE, CITY, DISTRICT;

        public int getCode() {
            return ordinal() + 1;
        }
    }
}
