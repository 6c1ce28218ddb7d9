/*
 * Shared constant state for a vector drawable: it holds the VectorTree to draw, the tint settings
 * and a bitmap cache, and passes itself to each VectorDrawableWrapper it creates. ensureBitmap
 * must run before redrawCache, since only ensureBitmap allocates the cache bitmap; redrawCache
 * then clears it and repaints the tree at the size of the bounds.
 */
package com.support.vector;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

final class VectorDrawableState extends Drawable.ConstantState {
    Bitmap cachedBitmap;
    boolean cacheDirty;
    Paint cachePaint;
    int changingConfigs;
    boolean mutated;
    ColorStateList tint;
    PorterDuff.Mode tintFilterMode;
    ColorStateList tintList;
    PorterDuff.Mode tintMode;
    int[] themeAttrsCache;
    VectorTree vectorState;
    int opacity;
    boolean autoMirrored;
    int[] themeAttrs;

    public VectorDrawableState() {
        this.tint = null;
        this.tintMode = VectorCompatConfig.DEFAULT_TINT_MODE;
        this.vectorState = new VectorTree();
    }

    /**
     * A copy gets its own tree and its own fill and stroke paints, so changing it leaves the
     * source untouched, while themeAttrs and the tint are shared references. With a null source
     * the tree stays null.
     */
    public VectorDrawableState(VectorDrawableState copy) {
        this.vectorState = null;
        this.tint = null;
        this.tintMode = VectorCompatConfig.DEFAULT_TINT_MODE;
        if (copy != null) {
            this.themeAttrs = copy.themeAttrs;
            this.changingConfigs = copy.changingConfigs;
            this.vectorState = new VectorTree(copy.vectorState);
            if (copy.vectorState.fillPaint != null) {
                this.vectorState.fillPaint = new Paint(copy.vectorState.fillPaint);
            }

            if (copy.vectorState.strokePaint != null) {
                this.vectorState.strokePaint = new Paint(copy.vectorState.strokePaint);
            }

            this.tint = copy.tint;
            this.tintMode = copy.tintMode;
            this.mutated = copy.mutated;
        }

    }

    public final void redrawCache(Rect bounds) {
        // Clears to fully transparent colour 0 so pixels from the previous drawing do not show
        // through.
        this.cachedBitmap.eraseColor(0);
        Canvas tmpCanvas = new Canvas(this.cachedBitmap);
        this.vectorState.draw(tmpCanvas, bounds.width(), bounds.height(), null);
    }

    public final boolean isTranslucent() {
        // Any base alpha below 255 marks the whole drawable as translucent.
        return this.vectorState.baseAlpha < 255;
    }

    public final void ensureBitmap(Rect bounds) {
        // Reallocates only when there is no bitmap or the size of the bounds differs. Example:
        // 48x48 bounds give a 48x48 ARGB_8888 bitmap of 9,216 bytes, which is then flagged dirty
        // so it gets redrawn.
        if (this.cachedBitmap == null || !(bounds.width() == this.cachedBitmap.getWidth() && bounds.height() == this.cachedBitmap.getHeight())) {
            this.cachedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            this.cacheDirty = true;
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean canApplyTheme() {
        // False whenever VectorCompatConfig reports no theme support; otherwise true if the
        // superclass agrees, theme attributes exist, or any part of the tree can take a theme.
        return VectorCompatConfig.THEMES_SUPPORTED && (super.canApplyTheme() || this.themeAttrs != null || this.vectorState != null && this.vectorState.isStateful());
    }

    @Override
    public final int getChangingConfigurations() {
        return this.changingConfigs;
    }

    @Override
    public final Drawable newDrawable() {
        // Neither this overload nor the Resources one passes a theme; only the three-argument form
        // does.
        return new VectorDrawableWrapper(this, null);
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        return new VectorDrawableWrapper(this, null);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final Drawable newDrawable(Resources res, Resources.Theme theme) {
        return new VectorDrawableWrapper(this, theme);
    }
}
