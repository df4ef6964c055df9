/*
 * Selects the run environment; current starts as qa.
 */
package com.solritor.base;

public enum RUNMODE {
    ci, qa, pr;
    public static RUNMODE current = qa;

    public static boolean is_production() {
        return current == pr;
    }
}
