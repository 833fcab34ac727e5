/*
 * Holds a home button's title, image URL, id and listener, with Lombok accessors and builder;
 * EMPTY fills the strings with "".
 */
package com.cyvevio.smallfish.fragment.home;

@lombok.Data
@lombok.Builder
public class HomeButtonInfo {
    private String title;
    private String imageUrl;
    private String pkId;

    private HomeButton.OnClickListener clickListener;

    public static HomeButtonInfo EMPTY = HomeButtonInfo.builder().title("").imageUrl("").pkId("").build();
}
