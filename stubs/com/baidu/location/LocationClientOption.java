/*
 * Stand-in for the Baidu location SDK's LocationClientOption: keeps the options the app sets;
 * only the scan span changes what the LocationClient stand-in does.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String addrType;
    String coorType = "gcj02";
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
