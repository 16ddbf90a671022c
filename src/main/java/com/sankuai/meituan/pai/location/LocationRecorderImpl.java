/*
 * Keeps a rolling buffer of recent location fixes and one TakePhotoLocationsRecord per company
 * grid id for a photo session. startTakePhoto opens a record seeded with up to the 10 newest
 * buffered fixes. finishTakePhoto stamps its finish time. From then on, each new fix from
 * addLocation is appended to every finished record, and a record is uploaded and removed once it
 * holds 10 such fixes. forceUploadAll uploads finished records early. A record that is started but
 * never finished stays in the map until a later start for the same id replaces it.
 */
package com.sankuai.meituan.pai.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LocationRecorderImpl implements ILocationRecorder {
    /**
     * When the 301st fix is added the oldest one is removed, so the buffer never holds more than
     * 300 fixes.
     */
    private static final int DATA_SIZE_LIMIT = 300;
    /**
     * Buffered fixes, oldest first; the newest is always at the end.
     */
    private List<Location> mData;
    /**
     * Holds at most one record per grid id.
     */
    private HashMap<Integer, TakePhotoLocationsRecord> records;

    private LocationRecorderImpl() {
        mData = new Vector<>();
        records = new HashMap<>();
    }

    @Override
    public void startTakePhoto(int companygridId, Location triggerLocation) {

        // An unfinished record is discarded so that a fresh start replaces it. A finished record
        // that is still collecting after-photo fixes is kept, and the check below then skips
        // creation, so the start call is ignored for that id.
        if (records.containsKey(companygridId)) {
            if (records.get(companygridId).getFinishTakePhotoTime() == 0) {
                records.remove(companygridId);
            }
        }


        if (!records.containsKey(companygridId)) {
            TakePhotoLocationsRecord record = new TakePhotoLocationsRecord(companygridId, triggerLocation);
            // Copies the newest min(size, 10) fixes, oldest first. With 25 buffered fixes, i runs
            // from 10 to 1 and picks indices 15 to 24; with 3 fixes it picks indices 0 to 2.
            int last = mData.size();
            int locationLimit = 10;

            int size = Math.min(last, locationLimit);
            List<Location> loc = new ArrayList<>();
            for (int i = size; i > 0; i--) {
                loc.add(mData.get(last - i));
            }
            record.setBeforeTaskPhotoLocations(loc);
            // The start time is the wall clock at this call, not the time of the trigger location.
            record.setStartTakePhotoTime(System.currentTimeMillis());
            records.put(companygridId, record);
        }
    }

    @Override
    public void finishTakePhoto(int companygridId) {
        // Ids with no record are ignored; a repeat call overwrites the finish time.
        if (records.containsKey(companygridId)) {
            records.get(companygridId).setFinishTakePhotoTime(System.currentTimeMillis());
        }

    }

    @Override
    public void addLocation(Location additem) {
        // A fix whose timestamp equals the newest buffered one is dropped entirely, so neither the
        // buffer nor any record receives it.
        if (mData.size() > 0) {
            Location item = mData.get(mData.size() - 1);
            if (additem.getTime() == item.getTime()) {
                return;
            }
        }

        mData.add(additem);
        //每次增加数据后检测数据是否过多
        if (mData.size() > DATA_SIZE_LIMIT) {
            mData.remove(0);
        }


        // Only records with a finish time collect fixes. Removal goes through the iterator so the
        // map can change while it is being walked.
        if (!records.isEmpty()) {
            Iterator iterator = records.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, TakePhotoLocationsRecord> entry = (Map.Entry<Integer, TakePhotoLocationsRecord>) iterator.next();

                TakePhotoLocationsRecord record = entry.getValue();
                if (record.getFinishTakePhotoTime() != 0) {
                    record.addLocationAfterTakePhoto(additem);
                    if (record.isRecordEnough()) {
                        record.uploadRecord();
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void forceUploadAll() {
        // Unfinished records are left in place and still wait for their finish call.
        if (!records.isEmpty()) {
            Iterator iterator = records.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, TakePhotoLocationsRecord> entry = (Map.Entry<Integer, TakePhotoLocationsRecord>) iterator.next();

                TakePhotoLocationsRecord record = entry.getValue();
                if (record.getFinishTakePhotoTime() != 0) {
                    record.uploadRecord();
                    iterator.remove();
                }
            }
        }

    }

    @Override
    public String getLocationHistory() {
        StringBuilder history = new StringBuilder();
        int last = mData.size();
        // Uses the same window as startTakePhoto: the newest 10 fixes at most, oldest first, each
        // ending with a comma.
        for (int i = Math.min(last, 10); i > 0; i--) {
            TakePhotoLocationsRecord.appendLocation(history, mData.get(last - i));
        }
        return history.toString();
    }

    /**
     * The instance is created when Holder is first loaded, on the first getInstance call, and
     * class initialization makes that happen only once.
     */
    private static class Holder {
        private static final LocationRecorderImpl instance = new LocationRecorderImpl();

    }

    public static ILocationRecorder getInstance() {
        return Holder.instance;
    }
}
