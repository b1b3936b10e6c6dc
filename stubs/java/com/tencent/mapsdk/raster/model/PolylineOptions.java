// Stand-in for the Tencent 2D map SDK (com.tencent.mapsdk.raster.model): the description of a line on
// the map. The app only creates one and never adds it to the map, so it holds nothing.
package com.tencent.mapsdk.raster.model;

public class PolylineOptions {
}
