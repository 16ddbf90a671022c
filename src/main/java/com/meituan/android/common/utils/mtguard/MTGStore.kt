/*
 * Persists a single timestamp in a file store named by MTG_CONFIG, reading and overwriting it
 * under the KEY_LAST_ADD_PDD key.
 */
package com.meituan.android.common.utils.mtguard

import android.content.Context
import com.meituan.android.common.dfingerprint.collection.utils.BaseFileStore

class MTGStore(context: Context) : BaseFileStore(context, MTGConfigs.MTG_CONFIG) {

    fun getLastPDDTime():Long{
        return readLong(MTGConfigs.KEY_LAST_ADD_PDD)
    }

    fun setPPDTime(time:Long){
        writeLong(MTGConfigs.KEY_LAST_ADD_PDD,time)
    }

}
