/*
 * Marker in a chain of markers; by default it is neither a string nor a path reference, has no
 * next marker and an empty ref.
 */
package com.evvelio.base.parser.dtc;

public interface IDTSMarker {

    default boolean isString() { return false; }
    default boolean isRefPath() { return false; }
    default IDTSMarker getNextMarker() { return null; }
    default String getRef() { return ""; }

}
