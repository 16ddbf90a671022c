/*
 * A bottom dialog listing extra options that the parent fragment supplies through Callback.
 * onCreate obtains the inflater, and onViewCreated then asks the parent for its key/value items.
 * It inflates one tagged text item per entry, picks a background by the item's position and puts a
 * divider before every item except the first. Clicks on items, the background or the cancel view
 * dismiss the dialog, and only item clicks are passed on to the parent's listener.
 */
package com.meituan.passport;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.dialogs.BottomDialogFragment;
import com.meituan.passport.pojo.KeyValue;

import java.util.List;

/**
 * 底部列表对话框
 */
public class BottomListDialogFragment extends BottomDialogFragment implements View.OnClickListener {

    /**
     * Set in onCreate and used by createOtherItem, so items can only be built after onCreate has
     * run.
     */
    private LayoutInflater inflater;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(com.meituan.passport.mtui.R.layout.passport_fragment_dialog_other_more, container, false);
    }

    public View createOtherItem(String key, String name, ViewGroup container) {
        // Each item carries its key as a String tag, which onClick uses to tell items apart from
        // the background and cancel views.
        TextView oauthItem = (TextView) inflater.inflate(com.meituan.passport.mtui.R.layout.passport_oauth_more_item, container, false);
        oauthItem.setText(name);
        oauthItem.setOnClickListener(this);
        oauthItem.setTag(key);
        return oauthItem;
    }

    public LinearLayout.LayoutParams startEnterAnimation() {
        // Layout params for a divider: full width and 1 pixel high.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    public View createDividerView() {
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#C74D4D4D"));
        return divider;
    }

    public <T> T getCallback() {
        // The parent fragment is cast unchecked to whatever type the caller expects, and the
        // result is null when there is no parent.
        Fragment callback = null;
        try {
            callback = getParentFragment();
        } catch (Exception e) {

        }
        return (T) callback;
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses the dialog before anything else happens.
        dismissWithAnimation();
        Object tag = v.getTag();
        // Only views with a String tag are forwarded, together with the clicked view itself, so
        // the parent's listener can read the key from the view's tag.
        if (tag != null && tag instanceof String) {
            Callback callback = getCallback();
            if (callback != null) {
                View.OnClickListener itemClickListener = callback.getItemClickListener();
                if (null != itemClickListener) {
                    itemClickListener.onClick(v);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(com.meituan.passport.mtui.R.id.passport_more_other);
        Callback callback = getCallback();
        // With no callback or no items, the list stays empty and the background and cancel views
        // get no click listener.
        if (callback == null) {
            return;
        }
        List<KeyValue> keyValues = callback.getOtherItems();
        if (keyValues == null || keyValues.size() == 0) {
            return;
        }
        int index = 0;
        int lastIndex = keyValues.size() - 1;
        // For three items: the first gets the start background and no divider; the second gets a
        // divider then the item; the third gets a divider then the item with the end background. A
        // single item gets the single background and no divider.
        for (KeyValue keyValue : keyValues) {
            View oauthItem = createOtherItem(keyValue.key, keyValue.value.getValue(), linearLayout);
            if (lastIndex == 0) {//只有一个时
                oauthItem.setBackground(ContextCompat.getDrawable(getContext(), com.meituan.passport.mtui.R.drawable.passport_more_other_login_single_bg_selector));
            } else if (index == 0) {//第一个
                oauthItem.setBackground(ContextCompat.getDrawable(getContext(), com.meituan.passport.mtui.R.drawable.passport_more_other_login_start_bg_selector));
            } else if (index == lastIndex) {//最后一个
                oauthItem.setBackground(ContextCompat.getDrawable(getContext(), com.meituan.passport.mtui.R.drawable.passport_more_other_login_end_bg_selector));
                linearLayout.addView(createDividerView(), startEnterAnimation());
            } else {
                linearLayout.addView(createDividerView(), startEnterAnimation());
            }
            index++;
            linearLayout.addView(oauthItem);
        }
        // The background and cancel views share onClick, so tapping either one only dismisses the
        // dialog.
        view.findViewById(com.meituan.passport.mtui.R.id.passport_more_other_bg).setOnClickListener(this);
        view.findViewById(com.meituan.passport.mtui.R.id.passport_more_other_cancel).setOnClickListener(this);
    }

    public interface Callback {

        List<KeyValue> getOtherItems();

        View.OnClickListener getItemClickListener();

    }

}
