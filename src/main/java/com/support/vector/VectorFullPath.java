/*
 * Holds one drawn path's paint and trim settings. The defaults here equal those that readFullPath
 * passes, so a path with none of these attributes ends up with the same values either way.
 */
package com.support.vector;

import android.graphics.Paint;

/**
 * A drawn {@code <path>}: fill and stroke, and the part of it that is drawn (trim).
 */
final class VectorFullPath extends VectorPathBase {
    int fillColor;
    float fillAlpha = 1.0F;
    int strokeColor;
    float strokeAlpha = 1.0F;
    float strokeWidth;
    Paint.Cap strokeLineCap = Paint.Cap.BUTT;
    Paint.Join strokeLineJoin = Paint.Join.MITER;
    float strokeMiterlimit = 4.0F;
    float trimPathStart;
    /**
     * Start 0, end 1 and offset 0 keep the whole path.
     */
    float trimPathEnd = 1.0F;
    float trimPathOffset;

    VectorFullPath() {
    }

    VectorFullPath(VectorFullPath copy) {
        // The base constructor copies the name and theme attributes, plus a deep copy of the
        // nodes. The fields below are plain values or enum constants.
        super(copy);
        fillColor = copy.fillColor;
        fillAlpha = copy.fillAlpha;
        strokeColor = copy.strokeColor;
        strokeAlpha = copy.strokeAlpha;
        strokeWidth = copy.strokeWidth;
        strokeLineCap = copy.strokeLineCap;
        strokeLineJoin = copy.strokeLineJoin;
        strokeMiterlimit = copy.strokeMiterlimit;
        trimPathStart = copy.trimPathStart;
        trimPathEnd = copy.trimPathEnd;
        trimPathOffset = copy.trimPathOffset;
    }
}
