/*
 * Mutable holder pairing a category name with a JSONArray of its channels.
 */
package com.jalretor.india.models;

import org.json.JSONArray;

public final class ChannelList {

    private String category;

    private JSONArray channels;

    public final JSONArray getChannels() {
        return this.channels;
    }

    public final String getCategory() {
        return this.category;
    }

    public final void setCount(Integer count) {
    }

    public final void setChannels(JSONArray channels) {
        // The array is stored by reference, so later changes to it show through getChannels.
        this.channels = channels;
    }

    public final void setCategory(String category) {
        this.category = category;
    }
}
