/*
 * Shows a bottom sheet listing overflow login options, one tappable row per entry passed in, and
 * reports a tapped entry to a registered listener. newInstance stores the entries as parcelable
 * arguments, onCreate reads them back, and onViewCreated builds the rows into the layout's list
 * container. Tapping a row does not close the sheet; the listener decides that, while the
 * background and cancel views both dismiss it with an animation.
 */
package com.meituan.passport.mtui.oauth;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.dialogs.BottomDialogFragment;
import com.meituan.passport.mtui.R;

import java.util.ArrayList;
import java.util.List;

public class OAuthDialogFragment extends BottomDialogFragment {

    /**
     * Parcelable pair of a login type key and its display name; the parcel is written and read in
     * the same order, type then name, and both sides must keep that order.
     */
    public static class ItemData implements Parcelable {
        String type;
        String name;

        private ItemData() {
        }

        protected ItemData(Parcel in) {
            type = in.readString();
            name = in.readString();
        }

        /**
         * Only way to build a new instance, since the no-argument constructor is private.
         */
        public static ItemData create(String type, String name) {
            ItemData data = new ItemData();
            data.type = type;
            data.name = name;
            return data;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(name);
        }

        public static final Creator<ItemData> CREATOR = new Creator<ItemData>() {
            @Override
            public ItemData createFromParcel(Parcel in) {
                return new ItemData(in);
            }

            @Override
            public ItemData[] newArray(int size) {
                return new ItemData[size];
            }
        };
    }

    public static OAuthDialogFragment newInstance(List<ItemData> data) {
        OAuthDialogFragment fragment = new OAuthDialogFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because Bundle stores parcelable lists only in that type; the
        // entries then survive fragment recreation through the arguments.
        args.putParcelableArrayList("data", new ArrayList<>(data));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onCreate and used by createMoreItemView, so rows can only be built after onCreate has
     * run.
     */
    private LayoutInflater inflater;

    private View createMoreItemView(String displayName, ViewGroup container) {
        TextView view = (TextView) inflater.inflate(R.layout.passport_oauth_more_item, container, false);
        view.setText(displayName);
        return view;
    }

    private LinearLayout.LayoutParams createDividerParams() {
        // Full width, one pixel tall.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    private View createDivider() {
        View v = new View(getContext());
        v.setBackgroundColor(Color.parseColor("#C74D4D4D"));
        return v;
    }

    private ArrayList<ItemData> items;

    public interface OnItemClickListener {
        void onItemClick(DialogFragment dialog, ItemData data);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.passport_fragment_dialog_other_more, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the list stays empty and no rows are drawn.
            items = getArguments().getParcelableArrayList("data");
        } else {
            items = new ArrayList<>();
        }
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout contentView = (LinearLayout) view.findViewById(R.id.passport_more_other);
        int size = items.size();
        int index = 0;
        // Rows get a background by position: a lone row gets the single style, the first the start
        // style, the last the end style, and middle rows none. A divider goes in before every row
        // but the first, so three entries give row, divider, row, divider, row.
        for (final ItemData data : items) {
            View v = createMoreItemView(data.getName(), contentView);
            if (1 == size) {
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.passport_more_other_login_single_bg_selector));
            } else {
                if (index == 0) {
                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.passport_more_other_login_start_bg_selector));
                } else if (index == size - 1) {
                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.passport_more_other_login_end_bg_selector));
                    contentView.addView(createDivider(), createDividerParams());
                } else {
                    contentView.addView(createDivider(), createDividerParams());
                }
            }
            // The captured entry is what the listener receives; the clicked view is not passed on.
            v.setOnClickListener(v1 -> onItemClick(data, v1));
            contentView.addView(v);
            index++;
        }

        // Both handlers only call dismissWithAnimation, so it makes no difference which one each
        // view is wired to.
        view.findViewById(R.id.passport_more_other_bg).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.passport_more_other_cancel).setOnClickListener(this::onBackgroundClick);
    }

    /**
     * Held only in this field, not in the arguments, so it must be set again on any new instance.
     */
    private OnItemClickListener itemClickListener;

    void onBackgroundClick(View view) {
        dismissWithAnimation();
    }

    void onCancelClick(View view) {
        dismissWithAnimation();
    }

    /**
     * Does nothing when no listener is set.
     */
    void onItemClick(ItemData data, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, data);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
