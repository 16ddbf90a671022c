// Stand-in for the mini-program engine's (MMP) page fragment (the engine is a host that is not in the
// program): it stands for the mini program at its link, shown blank here. What the page sets with
// setParam reaches the listeners of that key; the events the host sends the page are kept in order
// for it; results of activities that the page's APIs started go back to those APIs.
package com.meituan.mmp.lib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.mmp.lib.api.ApiRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MMPFragment extends Fragment {
    public static final String ARG_URI = "mmp_uri";

    public interface ParamChangeListener {
        void onParamChanged(String key, String value);
    }

    private final Map<String, List<ParamChangeListener>> observers = new HashMap<>();
    private final List<Map<String, Object>> events = new ArrayList<>();

    public static MMPFragment newInstance(Uri uri, Bundle params) {
        MMPFragment fragment = new MMPFragment();
        Bundle args = params != null ? new Bundle(params) : new Bundle();
        args.putParcelable(ARG_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void observeParams(Set<String> keys, ParamChangeListener listener) {
        for (String key : keys) {
            List<ParamChangeListener> list = observers.get(key);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(key, list);
            }
            list.add(listener);
        }
    }

    /** The page sets a param of its own. */
    public void setParam(String key, String value) {
        List<ParamChangeListener> list = observers.get(key);
        if (list != null) {
            for (ParamChangeListener listener : list) {
                listener.onParamChanged(key, value);
            }
        }
    }

    public void sendEvent(Map<String, Object> event) {
        events.add(event);
    }

    /** The events sent to the page, oldest first. */
    public List<Map<String, Object>> getEvents() {
        return events;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ApiRegistry.onActivityResult(requestCode, resultCode, data);
    }
}
