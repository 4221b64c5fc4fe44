/*
 * Channel model read only through getters. Gson fills image, name and url from the ch_image,
 * ch_name and ch_url JSON keys, and Serializable lets instances go through Java serialization.
 */
package com.jalretor.india.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Channel implements Serializable {


    @SerializedName("ch_image")
    private String image;

    @SerializedName("ch_name")
    private String name;

    @SerializedName("ch_url")
    private String url;



    public final String getImage() {
        return this.image;
    }

    public final String getName() {
        return this.name;
    }


    public final String getUrl() {
        return this.url;
    }
}
