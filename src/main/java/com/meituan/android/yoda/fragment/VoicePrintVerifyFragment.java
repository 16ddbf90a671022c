package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.fragment.voiceprint.VoicePrintSubFragment1;
import com.meituan.android.yoda.interfaces.IEventCallback;

/**
 * The voiceprint verification page: its steps (the tips, then the recording) are child fragments
 * that take turns in the page's container.
 */
public class VoicePrintVerifyFragment extends Fragment {

    public FragmentRouter fragmentRouter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(R.id.yoda_voiceprint_container);
        fragmentRouter = new FragmentRouter(this, R.id.yoda_voiceprint_container);
        if (savedInstanceState == null) {
            fragmentRouter.replaceFragment(VoicePrintSubFragment1.newInstance(null, null), "voice_fragment1");
        }
        return root;
    }

    /**
     * The view with this id runs the listener, if any, then the event callback, on each click.
     */
    public void bindViewClick(View root, int id, @Nullable View.OnClickListener listener, @Nullable IEventCallback eventCallback) {
        View view = root.findViewById(id);
        if (view == null) {
            return;
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            if (eventCallback != null) {
                eventCallback.onEvent();
            }
        });
    }

    /**
     * Shows one step at a time in the page's container.
     */
    public static final class FragmentRouter {
        private final Fragment host;
        private final int containerId;

        FragmentRouter(Fragment host, int containerId) {
            this.host = host;
            this.containerId = containerId;
        }

        public void replaceFragment(Fragment fragment, String tag) {
            host.getChildFragmentManager().beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
        }
    }
}
