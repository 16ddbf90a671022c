/*
 * Lists the user's messages page by page, lets the user select and delete them, and opens a
 * message's target when it is tapped. Pull-to-refresh and reloadMessages restart at offset 0.
 * Load-more continues from offset, which grows by the size of each page; pages are requested 20 at
 * a time. Edit mode is toggled from the toolbar item, kept in editMode and restored after
 * recreation. setEditMode keeps the refresh switch, menu title, delete-button row and adapter
 * selection mode in step. The delete button confirms, then deletes either the selected messages
 * or, with none selected, all of them, and reloads.
 */
package com.sankuai.meituan.pai.mine.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.router.ActivityLauncher;
import com.sankuai.meituan.pai.base.widget.CommonDialog;
import com.sankuai.meituan.pai.base.widget.recyclerview.BaseRecyclerAdapter;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.network.api.model.MessageInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的消息页面.
 */
public class MessageListActivity extends BaseActivity3 {
    /**
     * Created in the constructor, so it already exists when onCreate wires it to the list and
     * listeners.
     */
    private MessageAdapter adapter; // 适配器
    private SwipeRefreshRecyclerView recyclerView; // 消息列表

    /**
     * Counts the messages already loaded and is sent as the start of the next page. For example, a
     * refresh returning 20 items and then a load-more returning 7 leaves it at 27.
     */
    private int offset = 0; // 加载更多的起始偏移量

    /**
     * Restored from "mIsEditMode" in onCreate before setupViews, which applies it through
     * setEditMode.
     */
    private boolean editMode; // 是否处于编辑模式
    private View buttonLayout; // 操作按钮布局
    private Button deleteButton; // 删除按钮

    /**
     * Returns null when context is null.
     */
    public static Intent newIntent(Context context) {
        return context == null ? null : new Intent(context, MessageListActivity.class);
    }

    public MessageListActivity() {
        adapter = new MessageAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean("mIsEditMode", false);
        }
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsEditMode", editMode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has handled back. Passing a null callback means the result of marking
        // everything read is not observed.
        MessageApi.markAllAsRead(this, null);
    }

    // 设置各个视图
    private void setupViews() {
        // 设置消息列表
        setupRecyclerView();

        // 删除按钮
        buttonLayout = findViewById(R.id.btn_layout);
        deleteButton = (Button) findViewById(R.id.btn_del);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认对话框
                CommonDialog.AlertDialogBuilder dialogBuilder = new CommonDialog.AlertDialogBuilder(MessageListActivity.this);
                // The selection is captured when the dialog opens, and that snapshot decides what
                // the positive button deletes.
                final List<MessageInfo> mets = adapter.getSelectedItems();
                String message = null;
                // A null or empty selection means "delete everything", and the dialog text tells
                // the user which case applies.
                if (mets == null || mets.isEmpty()) {
                    message = "确认要删除全部的消息？";
                } else {
                    message = "确认删除选中的" + mets.size() + "个消息?";
                }
                dialogBuilder.setMessage(message);

                // 取消
                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // 确定
                dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mets == null || mets.isEmpty()) {
                            // 删除全部消息
                            showLoading(R.string.loading);
                            // On success the list reloads from offset 0. On failure only the
                            // loading indicator is hidden and the list stays as it was.
                            MessageApi.deleteAllMessages(MessageListActivity.this,
                                new ResultCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        hideLoading();
                                        reloadMessages();
                                    }

                                    @Override
                                    public void onFailure() {
                                        hideLoading();
                                    }
                                });
                        } else {
                            // 删除选中的消息
                            List<Long> msgIds = new LinkedList<Long>();
                            // Null entries are skipped. If none remain, no request is sent and the
                            // dialog simply closes.
                            for (MessageInfo info : mets) {
                                if (info != null) {
                                    msgIds.add(info.getId());
                                }
                            }
                            if (!msgIds.isEmpty()) {
                                deleteMessages(msgIds);
                            }
                        }
                    }
                });

                // 显示对话框
                dialogBuilder.create().show();
            }
        });

        // 工具条
        Toolbar toolbar = getToolbar();
        toolbar.setTitle("我的消息");
        toolbar.inflateMenu(R.menu.menu_single_item);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 编辑
                if (item.getItemId() == R.id.action_item) {
                    // Toggles from the adapter's current mode; setEditMode then updates both the
                    // adapter and the editMode field.
                    setEditMode(!adapter.isEditMode());
                    return true;
                }
                return false;
            }
        });
        // The edit item starts disabled and is enabled only after a refresh or reload returns a
        // non-empty page.
        getToolbar().getMenu().findItem(R.id.action_item).setEnabled(false);
        // Must run after the menu is inflated, because setEditMode sets the title of this menu
        // item.
        setEditMode(editMode);
    }

    // 设置消息列表
    private void setupRecyclerView() {
        recyclerView = (SwipeRefreshRecyclerView) findViewById(R.id.recycler_view_layout);
        recyclerView.setEmptyView(createEmptyView());

        recyclerView.setRecyclerAdapter(adapter);
        recyclerView.setLoadMoreEnabled(true);
        // 刷新监听器
        recyclerView.setOnRefreshListener(new SwipeRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so the first page always starts at 0, whatever was
                // loaded before.
                offset = 0;
                MessageApi.getMessages(MessageListActivity.this, offset, 20,
                    new ResultCallback<List<MessageInfo>>() {
                        @Override
                        public void onSuccess(List<MessageInfo> result) {
                            adapter.clear();
                            if (result == null || result.isEmpty()) {
                                // An empty result forces edit mode off, since there is nothing to
                                // select.
                                setEditMode(false);
                            } else {
                                adapter.setData(result);
                                offset += result.size();
                                // Re-applies the current mode so the newly set data picks up the
                                // adapter's selection mode.
                                setEditMode(adapter.isEditMode());
                            }
                            getToolbar().getMenu().findItem(R.id.action_item)
                                .setEnabled(result != null && !result.isEmpty());
                            // Called on success and on failure alike: the load is over.
                            recyclerView.setState(0);
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(MessageListActivity.this,
                                "加载消息列表失败", Toast.LENGTH_SHORT).show();
                            recyclerView.setState(0);
                        }
                    });
            }

            @Override
            public void onLoadMore() {
                MessageApi.getMessages(MessageListActivity.this, offset, 20,
                    new ResultCallback<List<MessageInfo>>() {
                        @Override
                        public void onSuccess(List<MessageInfo> result) {
                            if (result != null && !result.isEmpty()) {
                                adapter.addData(result);
                                offset += result.size();
                                // A non-empty page of any size keeps load-more on, even one
                                // shorter than 20. The end is detected only when a later request
                                // returns an empty page.
                                adapter.setHasMore(true, true);
                            } else {
                                adapter.setHasMore(false, true);
                            }
                            recyclerView.setState(0);
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(MessageListActivity.this,
                                "加载消息列表失败", Toast.LENGTH_SHORT).show();
                            recyclerView.setState(0);
                        }
                    });
            }
        });
        // 子项点击监听器
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MessageInfo info = adapter.getItem(position); // 得到子项的数据
                if (info == null) {
                    return;
                }
                // In edit mode a tap toggles the item's selection instead of opening it. That
                // fires the selection listener, which relabels the delete button.
                if (adapter.isEditMode()) {                                // 编辑模式下子项点击事件为选中按钮事件
                    adapter.setSelected(position, (info != null) && !info.isSelected());
                } else {                                                             // 普通模式下消息点击进入详情界面
                    long msgId = info.getId();
                    String target = info.getTarget();
                    Bundle extras = new Bundle();
                    // "msg_id" is the same key MessageDetailActivity reads. The message's target
                    // string chooses the destination through ActivityLauncher.
                    extras.putLong("msg_id", msgId);
                    ActivityLauncher.launch(MessageListActivity.this, target, extras);
                    // A readStatus of 0 is treated as unread. The local copy is set to 1 and
                    // redrawn at once, without waiting for the server, whose result goes to a null
                    // callback.
                    if (info.getReadStatus() == 0) {            // 如果消息未读则标记已读
                        MessageApi.markAsRead(MessageListActivity.this, info.getId(), null);
                        info.setReadStatus(1);
                        adapter.notifyDataChanged();
                    }
                }
            }
        });
        // 消息选中监听器
        adapter.setSelectionListener(new MessageAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(MessageAdapter adapter) {
                List<MessageInfo> mets = adapter.getSelectedItems();
                // The label matches what confirming will do: delete all when nothing is selected,
                // or only the selection otherwise.
                deleteButton.setText(mets == null || mets.isEmpty() ? "全部删除" : "删除");
            }
        });
    }

    // 设置编辑模式
    private void setEditMode(boolean editMode) {
        // Pull-to-refresh is off while editing and comes back when edit mode ends.
        recyclerView.setRefreshEnabled(!editMode);
        this.editMode = editMode;
        getToolbar().getMenu().findItem(R.id.action_item).setTitle(editMode ? "取消" : "编辑");
        buttonLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        adapter.setSelectionMode(editMode);
        // Redraws so rows show or hide their selection state right away.
        adapter.notifyDataChanged();
    }

    // 创建空视图
    private View createEmptyView() {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.message_empty);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.msg_list_ic_no_data);
        return emptyView;
    }

    // 重新加载消息
    private void reloadMessages() {
        offset = 0;
        MessageApi.getMessages(MessageListActivity.this, offset, 20,
            new ResultCallback<List<MessageInfo>>() {
                @Override
                public void onSuccess(List<MessageInfo> result) {
                    // Unlike a pull-to-refresh, a reload always leaves edit mode, whatever the
                    // result.
                    adapter.clear();
                    if (result != null && !result.isEmpty()) {
                        adapter.setData(result);
                        offset += result.size();
                    }
                    setEditMode(false);
                    getToolbar().getMenu().findItem(R.id.action_item)
                        .setEnabled(result != null && !result.isEmpty());
                    adapter.notifyDataChanged(); // 刷新列表
                }

                @Override
                public void onFailure() {
                    Toast.makeText(MessageListActivity.this,
                        "加载消息列表失败", Toast.LENGTH_SHORT).show();
                }
            });
    }

    // 删除消息
    private void deleteMessages(List<Long> messageIds) {
        showLoading(R.string.loading);
        MessageApi.deleteMessages(MessageListActivity.this, messageIds,
            new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    Toast.makeText(MessageListActivity.this,
                        "删除消息成功", Toast.LENGTH_SHORT).show();
                    // reloadMessages only starts the request, so hideLoading runs right away,
                    // before the new page arrives.
                    reloadMessages();
                    hideLoading();
                }

                @Override
                public void onFailure() {
                    // After a failed delete the selection and edit mode are kept, so the user can
                    // retry.
                    Toast.makeText(MessageListActivity.this,
                        "删除消息失败", Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
            });
    }
}
