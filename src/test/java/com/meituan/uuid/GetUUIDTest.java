package com.meituan.uuid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class GetUUIDTest {

    @Test
    public void makesOneIdStoresItAndGivesItBackOnTheNextCalls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a device that holds no id yet
        context.getSharedPreferences(UUIDSaveManager.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        UUIDHelper.cacheFile(context).delete();
        GetUUID.uuid = null;
        GetUUID getter = GetUUID.getInstance();

        // on the main thread a call without an id at hand hands the lookup to a worker and gives
        // null until the worker has made one (a lookup that an earlier caller started may be
        // under way already)
        String uuid = getter.getUUID(context);
        for (int i = 0; i < 3000 && uuid == null; i++) {
            Thread.sleep(10);
            uuid = getter.getUUID(context);
        }
        assertTrue(UUIDHelper.isValidUuid(uuid));
        assertEquals(uuid, getter.getUUID(context));

        // a new start keeps no id in memory: the stored one comes back, from the store and the provider
        GetUUID.uuid = null;
        assertEquals(uuid, getter.getUUID(context));
        assertEquals(uuid, getter.getStoredUuid(context));
        Cursor cursor = context.getContentResolver().query(
                MTCommonDataProvider.buildUri(context.getPackageName(), 1), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(uuid, cursor.getString(0));
        cursor.close();
    }

    @Test
    public void theProviderTakesNoIdFromAnUntrustedOrInvalidWrite() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(UUIDSaveManager.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        ContentValues values = new ContentValues();
        values.put("uuid", "not-an-id");
        assertEquals(0, context.getContentResolver().update(
                MTCommonDataProvider.buildUri(context.getPackageName(), 3), values, null, null));
        values.put("uuid", "0123456789ABCDEF0123456789ABCDEF");
        assertEquals(0, context.getContentResolver().update(
                MTCommonDataProvider.buildUri(context.getPackageName(), 4), values, null, null));
        assertNull(UUIDHelper.getSavedUuid(context));
    }

    @Test
    public void aDamagedFileCopyIsNotTakenForAnId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UUIDHelper.writeFile(UUIDHelper.cacheFile(context), "garbage\n");
        assertNull(UUIDHelper.getLocalUuid(context));
        UUIDHelper.writeFile(UUIDHelper.cacheFile(context), "0123456789abcdef0123456789abcdef");
        assertEquals("0123456789abcdef0123456789abcdef", UUIDHelper.getLocalUuid(context));
    }
}
