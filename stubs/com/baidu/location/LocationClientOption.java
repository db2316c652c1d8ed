// Stand-in for the Baidu Location SDK (com.baidu.location): client options.
// Only the scan span changes the stand-in's behaviour; the rest is stored.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    /**
     * Stored only; the Baidu SDK applies coordinate type, GPS and address settings to each fix,
     * this stub ignores them.
     */
    private String coorType;
    private int scanSpan;
    private String prodName;
    private boolean isNeedAddress;
    private boolean openGps;
    private boolean needDeviceDirect;
    private LocationMode locationMode;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
