/*
 * Holds a vector image as a tree of groups, together with its viewport and base size, and draws it
 * onto a canvas at a requested pixel size. drawGroup walks the groups depth-first, stacking each
 * group's local matrix onto its parent's. For each path it builds the shape in a reused scratch
 * path, trims it, scales viewport units to pixels and then clips, fills or strokes. The fill and
 * stroke paints are created lazily and shared by all paths. isStateful reports whether any group
 * or path carries theme data.
 */
package com.support.vector;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;

final class VectorTree {
	private static final Matrix IDENTITY_MATRIX = new Matrix();
	/**
	 * Maps names to parts of the tree; the copy constructor also registers the tree itself under
	 * rootName.
	 */
	final ArrayMap<String, Object> namedStates;
	final VectorGroup rootGroup;
	int baseAlpha;
	float baseWidth;
	float baseHeight;
	int changingConfigs;
	Paint strokePaint;
	String rootName;
	Paint fillPaint;
	float viewportHeight;
	float viewportWidth;
	private PathMeasure pathMeasure;
	/**
	 * The matrix and both paths are scratch objects, overwritten for every path drawn.
	 */
	private final Matrix matrix;
	private final Path renderPath;
	private final Path finalPath;

	public VectorTree() {
		this.matrix = new Matrix();
		this.baseWidth = 0.0F;
		this.baseHeight = 0.0F;
		this.viewportWidth = 0.0F;
		this.viewportHeight = 0.0F;
		this.baseAlpha = 255;
		this.rootName = null;
		this.namedStates = new ArrayMap<>();
		this.rootGroup = new VectorGroup();
		this.renderPath = new Path();
		this.finalPath = new Path();
	}

	public VectorTree(VectorTree copy) {
		this.matrix = new Matrix();
		this.baseWidth = 0.0F;
		this.baseHeight = 0.0F;
		this.viewportWidth = 0.0F;
		this.viewportHeight = 0.0F;
		this.baseAlpha = 255;
		this.rootName = null;
		this.namedStates = new ArrayMap<>();
		// The group copy registers its named parts in this tree's new map.
		this.rootGroup = new VectorGroup(copy.rootGroup, this.namedStates);
		this.renderPath = new Path(copy.renderPath);
		this.finalPath = new Path(copy.finalPath);
		this.baseWidth = copy.baseWidth;
		this.baseHeight = copy.baseHeight;
		this.viewportWidth = copy.viewportWidth;
		this.viewportHeight = copy.viewportHeight;
		this.changingConfigs = copy.changingConfigs;
		this.baseAlpha = copy.baseAlpha;
		this.rootName = copy.rootName;
		if (copy.rootName != null) {
			this.namedStates.put(copy.rootName, this);
		}
	}

	private void drawGroup(VectorGroup group, Matrix globalMatrix, Canvas canvas, int w,
	int h, ColorFilter colorFilter) {
		group.stackedMatrix.set(globalMatrix);
		// preConcat applies the local transform first and the parent's after it, so a child's
		// coordinates pass out through every enclosing group.
		group.stackedMatrix.preConcat(group.localMatrix);
		// A clip path limits only the later children of its own group.
		canvas.save();
		for (int i = 0; i < group.children.size(); ++i) {
			Object child = group.children.get(i);
			if (child instanceof VectorGroup) {
				this.drawGroup((VectorGroup) child, group.stackedMatrix, canvas, w, h, colorFilter);
			} else if (child instanceof VectorPathBase) {
				VectorPathBase currentPath = (VectorPathBase)child;
				// Maps viewport units to pixels. Example: a 24x24 viewport drawn at 48x96 gives
				// scaleX 2, scaleY 4 and minScale 2. A zero viewport, the constructor default,
				// makes the scale infinite, so the viewport size must be set before drawing.
				float scaleX = (float)w / this.viewportWidth;
				float scaleY = (float)h / this.viewportHeight;
				float minScale = Math.min(scaleX, scaleY);
				this.matrix.set(group.stackedMatrix);
				this.matrix.postScale(scaleX, scaleY);
				// path is renderPath itself, so trimming below rewrites it in place.
				Path path = this.renderPath;
				currentPath.toPath(path);
				this.finalPath.reset();
				if (currentPath.isClipPath()) {
					this.finalPath.addPath(path, this.matrix);
					// Intersects with the clip already on the canvas, and holds for the later
					// siblings until the group's restore.
					canvas.clipPath(this.finalPath);
				} else {
					VectorFullPath fullPath = (VectorFullPath)currentPath;
					if (fullPath.trimPathStart != 0.0F || fullPath.trimPathEnd != 1.0F) {
						// Both trim ends are shifted by the offset and wrapped into [0,1).
						// Example: start 0.1, end 0.5 and offset 0.6 give 0.7 and 0.1; since 0.7 >
						// 0.1 the visible part wraps and is taken as 0.7L to L plus 0 to 0.1L. An
						// end of exactly 1 with no offset wraps to 0 in the same way.
						float fraction = (fullPath.trimPathStart + fullPath.trimPathOffset) % 1.0F;
						float fraction2 = (fullPath.trimPathEnd + fullPath.trimPathOffset) % 1.0F;
						if (this.pathMeasure == null) {
							this.pathMeasure = new PathMeasure();
						}
						this.pathMeasure.setPath(this.renderPath, false);
						// The length is taken before the path is reset just below.
						float length = this.pathMeasure.getLength();
						fraction *= length;
						fraction2 *= length;
						path.reset();
						if (fraction > fraction2) {
							this.pathMeasure.getSegment(fraction, length, path, true);
							this.pathMeasure.getSegment(0.0F, fraction2, path, true);
						} else {
							this.pathMeasure.getSegment(fraction, fraction2, path, true);
						}
						path.rLineTo(0.0F, 0.0F);
					}
					this.finalPath.addPath(path, this.matrix);
					Paint paint;
					// Transparent fill colour 0 skips the fill.
					if (fullPath.fillColor != 0) {
						// Created once and shared by all filled paths; only the colour and the
						// colour filter change from path to path.
						if (this.fillPaint == null) {
							this.fillPaint = new Paint();
							this.fillPaint.setStyle(Paint.Style.FILL);
							this.fillPaint.setAntiAlias(true);
						}
						paint = this.fillPaint;
						paint.setColor(VectorDrawableWrapper.applyAlpha(fullPath.fillColor, fullPath.fillAlpha));
						paint.setColorFilter(colorFilter);
						canvas.drawPath(this.finalPath, paint);
					}
					if (fullPath.strokeColor != 0) {
						if (this.strokePaint == null) {
							this.strokePaint = new Paint();
							this.strokePaint.setStyle(Paint.Style.STROKE);
							this.strokePaint.setAntiAlias(true);
						}
						paint = this.strokePaint;
						// Join and cap are set only when the path defines them; otherwise the
						// shared paint keeps the values from the previous stroked path.
						if (fullPath.strokeLineJoin != null) {
							paint.setStrokeJoin(fullPath.strokeLineJoin);
						}
						if (fullPath.strokeLineCap != null) {
							paint.setStrokeCap(fullPath.strokeLineCap);
						}
						paint.setStrokeMiter(fullPath.strokeMiterlimit);
						paint.setColor(VectorDrawableWrapper.applyAlpha(fullPath.strokeColor, fullPath.strokeAlpha));
						paint.setColorFilter(colorFilter);
						// Stroke width scales by the smaller axis scale, so with scaleX 2 and
						// scaleY 4 a width of 1 is drawn 2 pixels wide.
						paint.setStrokeWidth(fullPath.strokeWidth * minScale);
						canvas.drawPath(this.finalPath, paint);
					}
				}
			}
		}
		canvas.restore();
	}

	/**
	 * Returns true as soon as a child group has theme attributes or a stateful descendant, or a
	 * child path can take a theme. The false assignments in between are overwritten by later
	 * children, so an empty group returns false.
	 */
	private boolean hasStateful(VectorGroup group) {
		boolean isStateful = false;
		ArrayList<Object> objects = group.children;
		for (int i = 0; i < objects.size(); ++i) {
			Object child = objects.get(i);
			if (child instanceof VectorGroup) {
				VectorGroup childGroup = (VectorGroup) child;
				if (childGroup.themeAttrs == null && !this.hasStateful(childGroup)) {
					isStateful = false;
				} else {
					isStateful = true;
					break;
				}
			} else if (child instanceof VectorPathBase) {
				VectorPathBase childPath = (VectorPathBase) child;
				if (childPath.canApplyTheme()) {
					isStateful = true;
					break;
				} else {
					isStateful = false;
				}
			}
		}
		return isStateful;
	}

	public final void draw(Canvas canvas, int w, int h, ColorFilter colorFilter) {
		this.drawGroup(this.rootGroup, IDENTITY_MATRIX, canvas, w, h, colorFilter);
	}

	final void applyTheme(VectorGroup group, Resources.Theme rootTheme) {
		ArrayList<Object> children = group.children;
		for (int i = 0; i < children.size(); ++i) {
			Object child = children.get(i);
			if (child instanceof VectorGroup) {
				this.applyTheme((VectorGroup) child, rootTheme);
			}
		}
	}

	public final boolean isStateful() {
		return this.hasStateful(this.rootGroup);
	}
}
