package com.jalretor.india.models;

import c.c.d.v.c_2;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing fields changes the computed id and stops older
 * serialized copies from being read.
 */
public final class Channel implements Serializable {


    @c_2("ch_image")
    private String image;

    @c_2("ch_name")
    private String name;

    @c_2("ch_url")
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
