/*
 * Shows a group's store tasks, one item_task_poi row each, and passes the two ways of acting on a
 * task outward: the book button goes to the BookListener given at construction, and a tap on the
 * row starts PoiTypeActivity with the task. Rows are reused, so setData resets every text,
 * visibility and listener for the task it binds.
 */
package com.sankuai.meituan.pai.poi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.steps.PoiTypeActivity;
import com.sankuai.meituan.pai.util.DataConversionUtils;

/**
 * The store tasks of a group: name, address and price; the book button hands the task to the
 * listener, a booked task shows its booking time in place of the button. A tap opens the task
 * (PoiTypeActivity with the point, as the map does).
 */
class TaskPoiAdapter extends RecyclerAdapter<TaskPoi> {
    /**
     * Called on each book tap with that row's task; the click handler calls it with no null check,
     * so it must be given.
     */
    private final BookListener<TaskPoi> bookListener;

    TaskPoiAdapter(Context context, BookListener<TaskPoi> bookListener) {
        super(context);
        this.bookListener = bookListener;
    }

    @Override
    public BaseViewHolder<TaskPoi> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new TaskPoiHolder(parent);
    }

    private class TaskPoiHolder extends BaseViewHolder<TaskPoi> {
        private TextView nameView;
        private TextView addressView;
        private TextView priceView;
        private TextView bookedView;
        private Button bookButton;

        TaskPoiHolder(ViewGroup parent) {
            super(parent, R.layout.item_task_poi);
        }

        @Override
        public void onInitializeView() {
            nameView = findViewById(R.id.text_name);
            addressView = findViewById(R.id.text_address);
            priceView = findViewById(R.id.text_price);
            bookedView = findViewById(R.id.text_booked);
            bookButton = findViewById(R.id.btn_book);
        }

        @Override
        public void setData(final TaskPoi poi, int position, int count) {
            super.setData(poi, position, count);
            nameView.setText(poi.getPointName());
            addressView.setText(poi.getAddress());
            // A task with no price item counts as price 0. The price is in hundredths of a yuan as
            // TaskPoiApi fills it, and 0 or less shows no price at all.
            int price = poi.getPriceItem() == null ? 0 : poi.getPriceItem().getPrice();
            priceView.setText(price > 0 ? DataConversionUtils.getFormatPrice(price) + "元" : "");
            // Booked means a non-empty booking time; the booked text and the book button swap
            // visibility so exactly one of them shows.
            boolean booked = !TextUtils.isEmpty(poi.getBookingTime());
            bookedView.setVisibility(booked ? View.VISIBLE : View.GONE);
            bookedView.setText(booked ? context.getString(R.string.poi_task_booked_at, poi.getBookingTime()) : "");
            bookButton.setVisibility(booked ? View.GONE : View.VISIBLE);
            // A fresh listener is set on each bind so the button of a reused row books the task it
            // now shows, not one bound earlier; the final poi parameter is what the listener
            // captures.
            bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookListener.onBook(poi);
                }
            });
        }

        @Override
        public void onItemViewClick(TaskPoi poi) {
            Intent intent = new Intent(context, PoiTypeActivity.class);
            intent.putExtra("extra_poi", poi);
            context.startActivity(intent);
        }
    }
}
