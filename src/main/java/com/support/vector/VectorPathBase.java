/*
 * The part shared by drawn and clip paths. The nodes parsed from pathData, null when the element
 * had none, are replayed into a Path by toPath.
 */
package com.support.vector;

import android.graphics.Path;
import android.support.v4.graphics.PathParser;

/**
 * A path of the tree: its parsed {@code pathData}.
 */
abstract class VectorPathBase {
    PathParser.PathDataNode[] nodes;
    String pathName;
    int[] themeAttrs;

    VectorPathBase() {
    }

    VectorPathBase(VectorPathBase copy) {
        pathName = copy.pathName;
        themeAttrs = copy.themeAttrs;
        nodes = copy.nodes == null ? null : PathParser.deepCopyNodes(copy.nodes);
    }

    /** Replaces path's contents with this path. */
    final void toPath(Path path) {
        path.reset();
        // With no nodes, the path stays empty after the reset.
        if (nodes != null) {
            PathParser.PathDataNode.nodesToPath(nodes, path);
        }
    }

    boolean isClipPath() {
        return false;
    }

    final boolean canApplyTheme() {
        return themeAttrs != null;
    }
}
