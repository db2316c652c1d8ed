// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): builds MapStatusUpdate objects.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
