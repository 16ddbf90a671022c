/*
 * Template fragment that calls initData in onCreate, inflates the layout from getLayoutResId, and
 * calls initViews once the view exists. The static createFragment methods build instances
 * reflectively and can attach arguments.
 */
package com.meituan.passport;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePassportFragment extends Fragment {
    public static final <T extends Fragment> T createFragment(Class<T> clazz){
        return createFragment(clazz, null);
    }

    public static final <T extends Fragment> T createFragment(Class<T> clazz, Bundle args) {
        T fragment = null;
        try {
            // The class needs an accessible no-argument constructor; if instantiation fails, the
            // stack trace is printed and null is returned.
            fragment = clazz.newInstance();
            // With null args the fragment keeps whatever arguments its constructor set.
            if (args != null) {
                fragment.setArguments(args);
            }
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    protected abstract @LayoutRes int getLayoutResId();

    protected abstract void initViews(View root, Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Nullable
    @Override
    @CallSuper
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }
}
