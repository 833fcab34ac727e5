/*
 * A sort option made of an id and a display name, with four preset constants for the choices.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * The all-args constructor is package-private, so code outside this package creates instances
 * through the Lombok builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Builder
public class OrderTypeInfo {

    /**
     * The ids run from "1" to "4", and because equality compares both fields, a built instance
     * with the same values equals its constant.
     */
    public static final OrderTypeInfo PRICE_LOW2HIGH = new OrderTypeInfo("1", "价格从低到高");
    public static final OrderTypeInfo PRICE_HIGH2LOW = new OrderTypeInfo("2", "价格从高到低");
    public static final OrderTypeInfo HEAT = new OrderTypeInfo("3", "热度");
    public static final OrderTypeInfo SCORE = new OrderTypeInfo("4", "评分");

    private String pk_id;
    private String name;

}
