package com.meituan.mars.android.libmain.provider;

import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;

import java.util.List;

/**
 * The telephony state of one SIM slot (index) of a dual-SIM phone, as DualCellInfoProvider reads it.
 */
public interface DualTelephonyInfoProvider {
    CellLocation getCellLocation(int index);

    int getNetworkType(int index);

    List<NeighboringCellInfo> getNeighboringCellInfo(int index);

    String getNetworkOperator(int index);
}
