/*
 * Keeps one process-wide, lazily created country-code list that Gson parses from the JSON
 * CountryCodeRepo returns. requestCountryCodes answers from the cached list at once and starts at
 * most one background load at a time. Callers that arrive during a load with nothing cached are
 * queued in pendingCallbacks. loadCountryCodes runs on that thread: it stores the list, then
 * clears loading and takes the queue under the lock before calling the callbacks.
 */
package com.meituan.android.yoda.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.bean.CountryCodeTemplate;
import com.meituan.android.yoda.data.CountryCodeRepo;
import com.meituan.android.yoda.interfaces.IEventParamCallback;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeModel {

    /**
     * Guarded by this object's monitor together with pendingCallbacks, and true while a background
     * load runs.
     */
    private volatile boolean loading = false;
    private volatile List<CountryCodeTemplate> countryCodes;
    private final List<IEventParamCallback<List<CountryCodeTemplate>>> pendingCallbacks = new ArrayList<>();
    private static volatile CountryCodeModel instance;

    private CountryCodeModel() {
    }

    public static CountryCodeModel getInstance() {
        if (instance == null) {
            synchronized (CountryCodeModel.class) {
                // Checked again under the lock so that two threads racing past the first check
                // create only one instance; volatile makes the finished object visible to other
                // threads.
                if (instance == null) {
                    instance = new CountryCodeModel();
                }
            }
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        if (instance != null) {
            // Empties the shared list before dropping it, so the next getInstance builds a fresh
            // model with nothing cached.
            if (instance.countryCodes != null) {
                instance.countryCodes.clear();
                instance.countryCodes = null;
            }
            instance = null;
        }
    }

    final void loadCountryCodes(IEventParamCallback<List<CountryCodeTemplate>> callback) {
        try {
            String data = CountryCodeRepo.getCountryCodeJson();
            Gson gson = new Gson();
            countryCodes = gson.fromJson(data, new TypeToken<List<CountryCodeTemplate>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        List<IEventParamCallback<List<CountryCodeTemplate>>> waiting;
        synchronized (this) {
            loading = false;
            // Callbacks are copied and the queue emptied under the lock, then invoked outside it,
            // so a callback that calls requestCountryCodes again does not change the list being
            // iterated.
            waiting = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        callback.onEvent(countryCodes);
        for (IEventParamCallback<List<CountryCodeTemplate>> pending : waiting) {
            pending.onEvent(countryCodes);
        }
    }

    public void requestCountryCodes(final IEventParamCallback<List<CountryCodeTemplate>> callback) {
        if (callback == null) {
            return;
        }

        final boolean cached = countryCodes != null;
        // A cached list is delivered at once, but a load still starts below when none is running,
        // so this callback is called a second time with the reloaded list.
        if (cached) {
            callback.onEvent(countryCodes);
        }

        // Only one load runs at a time. A callback passed in during a load with no cached list
        // is called when that load finishes.
        synchronized (this) {
            if (loading) {
                if (!cached) {
                    pendingCallbacks.add(callback);
                }
                return;
            }
            loading = true;
        }
        new Thread(() -> loadCountryCodes(callback)).start();
    }

}
