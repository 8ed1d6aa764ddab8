// Stand-in for the AMap search services (2.x): details of a place; the stand-in never has any.
package com.amap.api.services.poisearch;

public abstract class PoiItemDetail {
}
