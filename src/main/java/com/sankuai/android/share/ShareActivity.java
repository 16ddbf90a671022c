/*
 * onCreate builds the channel list from the intent's bit set and hands a ShareDialog an inner
 * adapter that lists it. It then shows the dialog, or closes at once when there is nothing to
 * share. A tap dismisses the dialog and gives the content to the channel's action, with this
 * activity as the listener. Every way out meets in finishShare, which acts only the first time:
 * dismissal without a pick, a result callback, or a channel that never reports.
 */
package com.sankuai.android.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The share panel: it offers the channels of "extra_show_channel" (a set of ShareType ids, all
 * panel channels when absent) and hands "extra_share_data" to the chosen one. When the share ends
 * the panel closes and sends the message it left (ShareHelper) to the opener's "filter".
 */
public class ShareActivity extends AppCompatActivity implements OnShareListener {
    public static final String EXTRA_SHARE_DATA = "extra_share_data";
    public static final String EXTRA_SHOW_CHANNEL = "extra_show_channel";

    /**
     * Kept in step with CHANNEL_NAMES, index for index, and this order is also the order of the
     * panel's rows.
     */
    private static final IShareBase.ShareType[] PANEL_CHANNELS = {
            IShareBase.ShareType.WEIXIN_FRIEDN, IShareBase.ShareType.WEIXIN_CIRCLE,
            IShareBase.ShareType.QQ, IShareBase.ShareType.QZONE,
            IShareBase.ShareType.SMS, IShareBase.ShareType.EMAIL, IShareBase.ShareType.COPY};
    private static final int[] CHANNEL_NAMES = {
            R.string.share_channel_weixin_friend, R.string.share_channel_weixin_circle,
            R.string.share_channel_qq, R.string.share_channel_qzone,
            R.string.share_channel_sms, R.string.share_channel_email, R.string.share_channel_copy};

    protected ShareBaseBean shareData;
    protected final List<IShareBase.ShareType> channels = new ArrayList<>();
    protected ShareDialog shareDialog;
    /**
     * Set once a channel is picked, so that the dismissal which follows does not close the
     * activity before the share reports.
     */
    private boolean sharing;
    /**
     * Several paths can reach finishShare for one share; this flag lets only the first one act.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initListeners attaches to the dialog that initViews makes, and loadData
        // needs both initData's content and that dialog.
        super.onCreate(savedInstanceState);
        ShareHelper.init();
        setupToolbar();
        initData();
        initViews();
        initListeners();
        loadData();
    }

    protected void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    protected void initData() {
        shareData = getIntent().getParcelableExtra(EXTRA_SHARE_DATA);
        // Without the extra, -1 has every bit set, so all seven panel channels pass. For example,
        // 0x180 (128 | 256) keeps only the two WeChat rows.
        int shown = getIntent().getIntExtra(EXTRA_SHOW_CHANNEL, -1);
        for (IShareBase.ShareType type : PANEL_CHANNELS) {
            if ((shown & type.id) != 0) {
                channels.add(type);
            }
        }
    }

    protected void initViews() {
        shareDialog = new ShareDialog();
        shareDialog.setAdapter(new ChannelAdapter());
    }

    protected void initListeners() {
        // Closing the panel without a pick ends the activity; after a pick, the share's own end
        // does it.
        shareDialog.setOnDismissListener(dialog -> {
            if (!sharing) {
                finishShare();
            }
        });
    }

    protected void loadData() {
        // Missing content, or a bit set that names none of the panel channels, leaves a message
        // and closes without showing the panel.
        if (shareData == null || channels.isEmpty()) {
            ShareHelper.setMessage(this, R.string.share_data_none);
            finishShare();
            return;
        }
        shareDialog.show(getSupportFragmentManager(), "share");
    }

    /**
     * Hands the content to the channel. The e-mail channel tells nobody when it is done, nor the
     * copy channel when there is nothing to copy, so the panel closes right after them; the others
     * end in onShareResult.
     */
    protected void share(IShareBase.ShareType shareType) {
        // This must be set before the dismissal, or the dismiss listener would finish the activity
        // mid-share.
        sharing = true;
        shareDialog.dismissImmediately();
        IShareBase action = ShareUtil.getShareAction(this, shareType);
        action.share(shareData, this);
        if (shareType == IShareBase.ShareType.COPY || shareType == IShareBase.ShareType.EMAIL) {
            finishShare();
        }
    }

    @Override
    public void onShareResult(IShareBase.ShareType shareType, ShareStatus shareStatus) {
        onShareFinished(shareType, shareStatus);
    }

    public void onShareFinished(IShareBase.ShareType shareType, OnShareListener.ShareStatus status) {
        finishShare();
    }

    /**
     * Reached from the dismiss listener, from loadData, after COPY or EMAIL, and from
     * onShareFinished. The guard keeps the broadcast and finish to a single run.
     */
    private void finishShare() {
        if (finished) {
            return;
        }
        finished = true;
        String filter = getIntent().getStringExtra("filter");
        // Without a non-empty "filter" extra nothing is broadcast, but the activity still
        // finishes.
        if (!TextUtils.isEmpty(filter)) {
            Intent message = new Intent(filter);
            message.putExtra("message", ShareHelper.getMessage(this));
            LocalBroadcastManager.getInstance(this).sendBroadcast(message);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    public void release() {
        // Only a dialog still attached is dismissed, which covers an activity destroyed while the
        // panel is showing.
        if (shareDialog != null && shareDialog.isAdded()) {
            shareDialog.dismissImmediately();
        }
    }

    private class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            // 12 dp converted to pixels: on a density of 2.0 that is 24 px above and below.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(0, padding, 0, padding);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final IShareBase.ShareType type = channels.get(position);
            // The row's name is found through the channel's index in PANEL_CHANNELS, the array
            // initData fills the list from.
            for (int i = 0; i < PANEL_CHANNELS.length; i++) {
                if (PANEL_CHANNELS[i] == type) {
                    ((TextView) holder.itemView).setText(CHANNEL_NAMES[i]);
                }
            }
            // Each bind captures its own type, so a recycled view gets the click action of its new
            // row.
            holder.itemView.setOnClickListener((View v) -> share(type));
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }
}
