/*
 * Collects, under the same names, the resource ids that the activities and the screen tests pass
 * to findViewById, so both sides use one set of int constants instead of reaching into R.id
 * directly.
 */
package com.jalretor.india;

import com.kannada.radios.R;

/**
 * The ids of the views that MainActivity, ShowAllActivity and SearchActivity look up; each is the
 * R.id of the view of that name in the layouts.
 */
public final class ViewIds {
    public static final int main_bottom_bar = R.id.main_bottom_bar;
    public static final int iv_song_image = R.id.iv_song_image;
    public static final int tv_song_name = R.id.tv_song_name;
    public static final int iv_loading = R.id.iv_loading;
    public static final int iv_song_info_options_toggle = R.id.iv_song_info_options_toggle;
    public static final int iv_next = R.id.iv_next;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int toolbar = R.id.toolbar;
    public static final int nav_view = R.id.nav_view;
    public static final int nav_recyclerView = R.id.nav_recyclerView;
    public static final int recyclerView = R.id.recyclerView;
    public static final int iv_search = R.id.iv_search;
    public static final int iv_exit = R.id.iv_exit;
    public static final int custom_toolbar_title = R.id.custom_toolbar_title;
    public static final int no_fav = R.id.no_fav;
    public static final int searchInput = R.id.searchInput;
    public static final int clearButton = R.id.clearButton;

    /**
     * The private constructor keeps the class from being instantiated; it only holds constants
     * that are read statically.
     */
    private ViewIds() {
    }
}
