/*
 * Turns vector XML into a tree of VectorGroup, VectorFullPath and VectorClipPath nodes held by a
 * VectorDrawableState. inflate walks the elements with a stack of open groups, reads each
 * element's attributes through sorted attribute arrays, and indexes named nodes. draw refills the
 * state's bitmap only while the state's dirty flag is set.
 */
package com.support.vector;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * A drawable made from {@code <vector>} XML. The tree is drawn into the state's cached bitmap,
 * which is redrawn only when the bounds change size; the bitmap is then drawn with this
 * drawable's alpha and colour filter.
 */
public final class VectorDrawableWrapper extends Drawable {
    /**
     * Each array is sorted once, when the class loads. at() then finds an attribute's position,
     * which is also its index in a TypedArray obtained with that array.
     */
    private static final int[] VECTOR = sorted(android.R.attr.name, android.R.attr.width, android.R.attr.height,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight, android.R.attr.alpha);
    private static final int[] GROUP = sorted(android.R.attr.name, android.R.attr.pivotX, android.R.attr.pivotY,
            android.R.attr.rotation, android.R.attr.scaleX, android.R.attr.scaleY, android.R.attr.translateX,
            android.R.attr.translateY);
    private static final int[] PATH = sorted(android.R.attr.name, android.R.attr.pathData, android.R.attr.fillColor,
            android.R.attr.fillAlpha, android.R.attr.strokeColor, android.R.attr.strokeAlpha,
            android.R.attr.strokeWidth, android.R.attr.strokeLineCap, android.R.attr.strokeLineJoin,
            android.R.attr.strokeMiterLimit, android.R.attr.trimPathStart, android.R.attr.trimPathEnd,
            android.R.attr.trimPathOffset);
    /**
     * Indexed by the XML's integer value, so 0, 1 and 2 pick these entries in order.
     */
    private static final Paint.Cap[] CAPS = {Paint.Cap.BUTT, Paint.Cap.ROUND, Paint.Cap.SQUARE};
    private static final Paint.Join[] JOINS = {Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.BEVEL};

    /**
     * Not final, because mutate replaces it; it is also the object getConstantState returns.
     */
    private VectorDrawableState state;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Kept on the drawable rather than in the state, so drawables sharing one state can filter
     * differently.
     */
    private ColorFilter colorFilter;
    private boolean mutated;

    public VectorDrawableWrapper() {
        this(new VectorDrawableState(), null);
    }

    VectorDrawableWrapper(VectorDrawableState state, Resources.Theme theme) {
        this.state = state;
        // The theme is applied only when the state reports that it has something to resolve.
        if (theme != null && state.canApplyTheme()) {
            applyTheme(theme);
        }
    }

    /** The colour with its alpha multiplied by alpha (0..1). */
    static int applyAlpha(int color, float alpha) {
        // The unsigned shift keeps the top byte in 0..255. For example, 0x80FF0000 with 0.5 gives
        // round(128 × 0.5) = 64, so the result is 0x40FF0000 and the RGB bits are unchanged.
        int a = Math.round((color >>> 24) * alpha);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    private static int[] sorted(int... attrs) {
        // obtainAttributes wants the attributes in ascending order.
        Arrays.sort(attrs);
        return attrs;
    }

    private static int at(int[] set, int attr) {
        // Valid only for an attribute that is in set; a missing attribute gives a negative index.
        return Arrays.binarySearch(set, attr);
    }

    private static TypedArray obtain(Resources res, Resources.Theme theme, AttributeSet attrs, int[] set) {
        // With a theme, theme references in the XML resolve; without one, plain resource values
        // are read.
        return theme == null ? res.obtainAttributes(attrs, set) : theme.obtainStyledAttributes(attrs, set, 0, 0);
    }

    /** Reads the {@code <vector>} element at the parser and everything inside it. */
    @Override
    public void inflate(Resources res, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        VectorTree tree = state.vectorState;
        TypedArray a = obtain(res, theme, attrs, VECTOR);
        tree.rootName = a.getString(at(VECTOR, android.R.attr.name));
        tree.baseWidth = a.getDimension(at(VECTOR, android.R.attr.width), 0);
        tree.baseHeight = a.getDimension(at(VECTOR, android.R.attr.height), 0);
        tree.viewportWidth = a.getFloat(at(VECTOR, android.R.attr.viewportWidth), 0);
        tree.viewportHeight = a.getFloat(at(VECTOR, android.R.attr.viewportHeight), 0);
        // The XML alpha is a 0..1 fraction stored as 0..255: 0.5 becomes round(127.5) = 128, and a
        // missing alpha gives 255.
        tree.baseAlpha = Math.round(a.getFloat(at(VECTOR, android.R.attr.alpha), 1) * 255);
        // Remembered so that getChangingConfigurations reports which configuration changes affect
        // the values read here.
        state.changingConfigs |= a.getChangingConfigurations();
        a.recycle();
        if (tree.rootName != null) {
            // namedStates maps names to the root, groups and paths. A later node with a name
            // already in use replaces the earlier entry.
            tree.namedStates.put(tree.rootName, tree);
        }

        ArrayDeque<VectorGroup> groups = new ArrayDeque<>();
        groups.push(tree.rootGroup);
        // Depth of the vector tag. The loop stops at that tag's closing tag, or at the end of the
        // document if the closing tag never comes.
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            // A closing group tag pops the stack before the START_TAG check, so the siblings that
            // follow attach to the enclosing group.
            if (type == XmlPullParser.END_TAG && "group".equals(parser.getName())) {
                groups.pop();
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            VectorGroup parent = groups.peek();
            String tag = parser.getName();
            if ("group".equals(tag)) {
                // attrs reads from the parser's current element, so the same AttributeSet yields
                // this element's attributes.
                VectorGroup group = readGroup(obtain(res, theme, attrs, GROUP));
                parent.children.add(group);
                groups.push(group);
                if (group.groupName != null) {
                    tree.namedStates.put(group.groupName, group);
                }
            } else if ("path".equals(tag) || "clip-path".equals(tag)) {
                TypedArray p = obtain(res, theme, attrs, PATH);
                // A clip path keeps only its name and path data; fill and stroke are read only for
                // a path element.
                VectorPathBase path = "path".equals(tag) ? readFullPath(p) : new VectorClipPath();
                path.pathName = p.getString(at(PATH, android.R.attr.name));
                String data = p.getString(at(PATH, android.R.attr.pathData));
                // Without pathData the nodes stay null, and toPath then yields an empty path.
                path.nodes = data == null ? null : PathParser.createNodesFromPathData(data);
                p.recycle();
                parent.children.add(path);
                if (path.pathName != null) {
                    tree.namedStates.put(path.pathName, path);
                }
            }
        }
    }

    private static VectorGroup readGroup(TypedArray a) {
        VectorGroup group = new VectorGroup();
        group.groupName = a.getString(at(GROUP, android.R.attr.name));
        group.pivotX = a.getFloat(at(GROUP, android.R.attr.pivotX), 0);
        group.pivotY = a.getFloat(at(GROUP, android.R.attr.pivotY), 0);
        group.rotate = a.getFloat(at(GROUP, android.R.attr.rotation), 0);
        group.scaleX = a.getFloat(at(GROUP, android.R.attr.scaleX), 1);
        group.scaleY = a.getFloat(at(GROUP, android.R.attr.scaleY), 1);
        group.translateX = a.getFloat(at(GROUP, android.R.attr.translateX), 0);
        group.translateY = a.getFloat(at(GROUP, android.R.attr.translateY), 0);
        a.recycle();
        // The matrix is built once from the values just read; changing the fields later needs
        // another call.
        group.updateLocalMatrix();
        return group;
    }

    private static VectorFullPath readFullPath(TypedArray a) {
        VectorFullPath path = new VectorFullPath();
        path.fillColor = a.getColor(at(PATH, android.R.attr.fillColor), 0);
        // Alphas are 0..1 fractions. The colours default to 0, which is fully transparent.
        path.fillAlpha = a.getFloat(at(PATH, android.R.attr.fillAlpha), 1);
        path.strokeColor = a.getColor(at(PATH, android.R.attr.strokeColor), 0);
        path.strokeAlpha = a.getFloat(at(PATH, android.R.attr.strokeAlpha), 1);
        path.strokeWidth = a.getFloat(at(PATH, android.R.attr.strokeWidth), 0);
        path.strokeLineCap = CAPS[a.getInt(at(PATH, android.R.attr.strokeLineCap), 0)];
        path.strokeLineJoin = JOINS[a.getInt(at(PATH, android.R.attr.strokeLineJoin), 0)];
        path.strokeMiterlimit = a.getFloat(at(PATH, android.R.attr.strokeMiterLimit), 4);
        path.trimPathStart = a.getFloat(at(PATH, android.R.attr.trimPathStart), 0);
        path.trimPathEnd = a.getFloat(at(PATH, android.R.attr.trimPathEnd), 1);
        path.trimPathOffset = a.getFloat(at(PATH, android.R.attr.trimPathOffset), 0);
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Empty or inverted bounds draw nothing and make no bitmap.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // The bitmap is ensured for these bounds before it is redrawn, and the flag is cleared
        // only afterwards. Later draws reuse the cache until the flag is set again.
        state.ensureBitmap(bounds);
        if (state.cacheDirty) {
            state.redrawCache(bounds);
            state.cacheDirty = false;
        }
        // Alpha and the filter act as the cached bitmap is copied to the canvas, so changing them
        // needs no redraw of the cache.
        bitmapPaint.setAlpha(state.vectorState.baseAlpha);
        bitmapPaint.setColorFilter(colorFilter);
        canvas.drawBitmap(state.cachedBitmap, bounds.left, bounds.top, bitmapPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The dimension is truncated: 24.6 px gives 24.
        return (int) state.vectorState.baseWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) state.vectorState.baseHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        if (state.vectorState.baseAlpha != alpha) {
            state.vectorState.baseAlpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public int getAlpha() {
        return state.vectorState.baseAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public int getOpacity() {
        // Paths need not cover the bounds, and alpha may be below 255.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean canApplyTheme() {
        return state.canApplyTheme();
    }

    @Override
    public void applyTheme(Resources.Theme theme) {
        state.vectorState.applyTheme(state.vectorState.rootGroup, theme);
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.getChangingConfigurations();
    }

    @Override
    public ConstantState getConstantState() {
        // Refreshed before the state is handed out, so that it carries the current configuration
        // mask.
        state.changingConfigs = getChangingConfigurations();
        return state;
    }

    /** The first call gives this drawable a copy of the state, tree and paints, of its own. */
    @Override
    public Drawable mutate() {
        // super.mutate() returns this for a plain Drawable. The flag makes later calls return
        // without copying again.
        if (!mutated && super.mutate() == this) {
            state = new VectorDrawableState(state);
            mutated = true;
        }
        return this;
    }
}
