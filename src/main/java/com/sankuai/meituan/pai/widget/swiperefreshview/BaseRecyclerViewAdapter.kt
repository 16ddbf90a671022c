package com.sankuai.meituan.pai.widget.swiperefreshview

import android.support.v7.widget.RecyclerView

import java.util.Collections

/**
 * Represents a basic template RecyclerView adapter.
 *
 *
 * @param VH The ViewHolder layout to be used for each item.
 * @param <MODEL> The model/data type to represent for each item.
 */

abstract class BaseRecyclerViewAdapter<MODEL, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * Each call is synchronized on its own, but the bounds check and read in getItem are not one
     * atomic step.
     */
    val dataSet = Collections.synchronizedList(arrayListOf<MODEL>())

    init {
        // Ids come from hashCode, so items with equal hashes share an id.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = dataSet.size

    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        return item?.hashCode()?.toLong() ?: super.getItemId(position)
    }

    fun getItem(position: Int) = if (position in 0 until dataSet.size) dataSet[position] else null

    fun setItems(items: Array<MODEL>) {
        // Nothing here notifies the adapter, so callers must do it after changing items.
        clear()
        addItems(items)
    }

    open fun addItems(items: Array<MODEL>) {
        dataSet.addAll(items)
    }

    open fun clear() {
        dataSet.clear()
    }

}
