// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: a fix from the
// platform's LocationManager (errorCode 0), or an error report. There is no address lookup here,
// so the address fields are always empty.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode = 0;

    private String errorInfo = "success";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getAddress() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getStreetNum() {
        return "";
    }
}
