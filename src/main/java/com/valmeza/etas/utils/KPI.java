/*
 * Start time is fixed at construction; every end() call measures from that same moment.
 */
package com.valmeza.etas.utils;

/**
 * 耗时统计：从创建时开始计时
 */
public class KPI {
    private final String name;
    private final long start = System.currentTimeMillis();

    public KPI(String name) {
        this.name = name;
    }

    public String end() {
        return name + " 用时: " + (System.currentTimeMillis() - start) + "ms";
    }
}
