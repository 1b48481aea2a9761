// Stand-in for the Baidu Map SDK's OverlayOptions: what addOverlay draws.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
