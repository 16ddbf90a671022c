/*
 * Holds one block of the search response: a list of hotels and their count. Gson fills it by
 * reflection through the private constructor, and HotelSearchRequest reads it.
 */
package com.sankuai.model.hotel.request;

import com.sankuai.model.hotel.dao.Hotel;

import java.util.List;

class SearchResult {
    private List<Hotel> hotels;
    private int count;

    private SearchResult() {
    }

    final List<Hotel> getHotels() {
        return hotels;
    }

    private void setHotels(List<Hotel> hotels) {
        this.hotels = hotels;
    }

    final int getCount() {
        return count;
    }

    private void setCount(int count) {
        this.count = count;
    }
}
