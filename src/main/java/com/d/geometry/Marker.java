/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.d.geometry;

public interface Marker {
}
