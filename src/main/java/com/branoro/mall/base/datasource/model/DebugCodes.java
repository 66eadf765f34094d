/*
 * Holds two fixed lists of integer result codes, one grouped as success codes and one as error
 * codes. Nothing here reads them.
 */
package com.branoro.mall.base.datasource.model;

public class DebugCodes {

    public final static int[] successCodes = new int[]{
        559091715,
        559091718,
        1005,
        1006,
        559091728,
        559091729,
        559091721,
        559091732,
        559091733,
    };

    public final static int[] errorCodes = new int[]{
        543227935,
        543227936,
        543227937,
        543227938,
    };
}
