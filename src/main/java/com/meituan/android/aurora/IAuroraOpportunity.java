/*
 * Callback contract with start, end and check hooks, each given a Context and an Intent.
 */
package com.meituan.android.aurora;

import android.content.Context;
import android.content.Intent;

interface IAuroraOpportunity {
    void onOpportunityStart(Context context, Intent intent);

    void onOpportunityEnd(Context context, Intent intent);

    void onOpportunityCheck(Context context, Intent intent);
}
