package com.sankuai.android.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.sankuai.android.share.interfaces.OnShareListener;

/**
 * The share panel as a fragment of the host's page: once added it opens the panel
 * (ShareActivity) with its "extra_share_data" (one content, or one per channel, of which the
 * panel takes the first) and takes itself off the page.
 */
public class ShareFragment extends Fragment {

    /** Told how the share ended. */
    public interface ShareListener extends OnShareListener {
    }

    private ShareListener shareListener;

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        Parcelable data = arguments != null ? arguments.getParcelable(ShareActivity.EXTRA_SHARE_DATA) : null;
        if (data == null && arguments != null) {
            SparseArray<Parcelable> perChannel = arguments.getSparseParcelableArray(ShareActivity.EXTRA_SHARE_DATA);
            data = perChannel != null && perChannel.size() > 0 ? perChannel.valueAt(0) : null;
        }
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        intent.putExtra(ShareActivity.EXTRA_SHARE_DATA, data);
        startActivity(intent);
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
