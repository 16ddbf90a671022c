/*
 * Lays out login option icons in a horizontal container, choosing a spacing style from the item
 * count and forwarding icon taps to one listener. render computes the style and rebuilds the
 * container; setItems replaces the copied item list and renders again. With more than four items
 * only the first three are shown plus a "more" icon, and getMoreItems returns the rest for callers
 * to show elsewhere.
 */
package com.meituan.passport.mtui.oauth;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meituan.passport.mtui.R;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class OAuthRender {
	private Context context;
	private List<OAuthItem> items;
	private LinearLayout container;

	public OAuthRender(List<OAuthItem> items, LinearLayout container) {
		if (items != null) {
			// A copy, so later changes to the caller's list do not change what is drawn.
			this.items = new ArrayList<>(items);

		} else {
			this.items = new ArrayList<>();
		}
		this.container = container;
		initContext();
	}

	private ImageView createItemView(OAuthItem item) {
		ImageView itemView = new ImageView(getContext());
		Drawable imageDrawable = ContextCompat.getDrawable(getContext(), item.imageRes);
		imageDrawable.setBounds(0, 0, imageDrawable.getIntrinsicWidth(),
				imageDrawable.getIntrinsicHeight());
		itemView.setImageDrawable(imageDrawable);
		itemView.setOnClickListener(v -> onItemClick(item, v));
		// The type string is stored as the view tag.
		itemView.setTag(item.type);
		return itemView;
	}

	// edgeLp sizes the spacers at both ends, dividerLp the spacers between items
	private void addItems(LinearLayout container,
	                      List<OAuthItem> items,
	                      LinearLayout.LayoutParams edgeLp,
	                      LinearLayout.LayoutParams dividerLp) {
		// Children go edge, item, divider, item, ..., edge; three items give seven children.
		container.addView(createDivider(), edgeLp);
		for (int i = 0; i < items.size(); i++) {
			OAuthItem item = items.get(i);
			LinearLayout.LayoutParams itemLp = createItemParams();
			container.addView(createItemView(item), itemLp);
			if (i < items.size() - 1) {
				container.addView(createDivider(), dividerLp);
			}
		}
		container.addView(createDivider(), edgeLp);
	}

	private void renderStyle(ItemDisplayStyle style) {
		LinearLayout.LayoutParams dividerLp;
		LinearLayout.LayoutParams edgeLp;
		// Cleared first so that rendering again, as setItems does, does not stack a second set of
		// views.
		container.removeAllViews();
		switch (style) {
			case MORE_FOUR:
			case THREE_OR_FOUR:
				// Gaps between icons share the free width equally, while the two edges are fixed
				// at 40dp.
				dividerLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				edgeLp = new LinearLayout.LayoutParams(
						Utils.dpToPx(getContext(), 40), ViewGroup.LayoutParams.MATCH_PARENT);
				List<OAuthItem> items;
				if (style == ItemDisplayStyle.THREE_OR_FOUR) {
					items = new ArrayList<>(this.items);
				} else {
					// Six items show indexes 0 to 2 and then the more icon.
					items = new ArrayList<>(this.items.subList(0, 3));
					items.add(createMoreItem());
				}
				addItems(container, Collections.unmodifiableList(items), edgeLp, dividerLp);
				break;
			case LESS_TWO:
				// Weights 96 for gaps and 77 for edges: with two items the free width splits 77,
				// 96, 77 out of 250; with one item the two edges split it evenly.
				dividerLp = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.MATCH_PARENT, 96);
				edgeLp = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.MATCH_PARENT, 77);
				addItems(container, Collections.unmodifiableList(this.items), edgeLp, dividerLp);
				break;
			case ZERO:
				break;
		}
	}

	private void initContext() {
		context = container.getContext();
	}

	private Context getContext() {
		return context;
	}

	private ItemDisplayStyle computeDisplayStyle() {
		return ItemDisplayStyle.fromCount(items != null ? items.size() : 0);
	}

	@NonNull
	private LinearLayout.LayoutParams createItemParams() {
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT);
		// The zero width passed above is replaced, giving a 54dp square.
		itemLp.width = Utils.dpToPx(getContext(), 54);
		itemLp.height = Utils.dpToPx(getContext(), 54);
		return itemLp;
	}

	private OAuthItem createMoreItem() {
		// Its type "more" is what OAuthFragment checks for, and its name is empty.
		return new OAuthItem("more", "", R.drawable.passport_more_button_selector);
	}

	private View createDivider() {
		return new View(getContext());
	}

	/**
	 * Set by render, so getMoreItems returns null until render has run.
	 */
	private ItemDisplayStyle displayStyle;

	@MainThread
	public OAuthRender render() {
		displayStyle = computeDisplayStyle();
		renderStyle(displayStyle);
		return this;
	}

	private OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		void onItemClick(OAuthItem item);
	}

	public OAuthRender setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
		return this;
	}

	void onItemClick(OAuthItem item, View view) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(item);
		}
	}

	@MainThread
	public void setItems(List<OAuthItem> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		render();
	}

	public List<OAuthItem> getMoreItems() {
		// Returns the items hidden behind the more icon, from index 3 on, as a read-only view of
		// the list; in every other style it returns null.
		if (displayStyle == ItemDisplayStyle.MORE_FOUR
				&& items != null && items.size() > 3) {
			return Collections.unmodifiableList(
					items.subList(3, items.size()));
		}
		return null;
	}

	public enum ItemDisplayStyle {
		ZERO("0个"),
		LESS_TWO("少于等于2个"),
		THREE_OR_FOUR("3个或者4个"),
		MORE_FOUR("多于4个")
		;

		String label;

		ItemDisplayStyle(String label) {
			this.label = label;
		}

		public static final int TWO_MAX = 2;
		public static final int FOUR_MAX = 4;

		/**
		 * 0 gives ZERO, 1 to 2 LESS_TWO, 3 to 4 THREE_OR_FOUR, and 5 or more MORE_FOUR.
		 */
		static ItemDisplayStyle fromCount(int count) {
			return count == 0 ? ZERO : count <= TWO_MAX ? LESS_TWO
					: count <= FOUR_MAX ? THREE_OR_FOUR : MORE_FOUR;
		}
	}
}
