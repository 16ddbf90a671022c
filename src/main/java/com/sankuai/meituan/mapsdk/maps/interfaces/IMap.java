/*
 * Declares the lifecycle callbacks a host passes on to a map, from create through destroy and low
 * memory.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.os.Bundle;

public interface IMap {


    void onResume();

    void onCreate(Bundle outState);

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onDestroy();

    void onLowMemory();

}
