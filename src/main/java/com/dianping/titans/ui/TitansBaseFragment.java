/*
 * An Android support Fragment that hands its lifecycle, view creation, activity results and
 * permission results to a KNBWebCompat. The compat is made in onCreate through createWebCompat and
 * started with the host activity and the fragment arguments. Every later callback forwards to it,
 * and the lifecycle callbacks call super first.
 */
package com.dianping.titans.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;

public class TitansBaseFragment extends Fragment {

    /**
     * Null until onCreate, so getWebSettings, getWebHandler and the forwarding callbacks throw
     * NullPointerException if reached earlier.
     */
    protected KNBWebCompat webCompat;

    public KNBWebCompat.WebSettings getWebSettings() {
        return webCompat.getWebSettings();
    }

    public KNBWebCompat.WebHandler getWebHandler(){
        return webCompat.getWebHandler();
    }

    /**
     * Subclasses may override this to supply another KNBWebCompat; it is called once in each
     * onCreate, before webCompat.onCreate.
     */
    protected KNBWebCompat createWebCompat() {
        return KNBWebCompactFactory.create(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webCompat.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        webCompat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webCompat = createWebCompat();
        // getArguments() returns null when the fragment was given no arguments.
        webCompat.onCreate(getActivity(), getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's view is whatever the compat inflates; savedInstanceState is not passed
        // on.
        return webCompat.onCreateView(inflater, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webCompat.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webCompat.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        webCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        webCompat.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webCompat.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        webCompat.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        webCompat.onStop();
    }
}
