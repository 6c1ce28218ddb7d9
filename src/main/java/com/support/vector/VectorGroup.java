/*
 * A node of the vector tree. Its children are VectorGroup, VectorFullPath or VectorClipPath
 * objects, and the copy constructor walks them recursively to clone a whole subtree and rebuild
 * the name index. updateLocalMatrix turns the transform fields into localMatrix, so it must run
 * again after those fields change.
 */
package com.support.vector;

import android.graphics.Matrix;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;

/**
 * A {@code <group>}: its children (groups and paths, in drawing order) and its transform.
 */
final class VectorGroup {
    /**
     * Drawing order is insertion order, because inflate appends each element as the parser meets
     * it.
     */
    final ArrayList<Object> children = new ArrayList<>();
    final Matrix localMatrix = new Matrix();
    final Matrix stackedMatrix = new Matrix();
    int[] themeAttrs;
    String groupName;
    float rotate;
    float pivotX;
    float pivotY;
    float scaleX = 1.0F;
    float scaleY = 1.0F;
    float translateX;
    float translateY;

    VectorGroup() {
    }

    /**
     * A deep copy. Each named group and path of the copy is put into names.
     */
    VectorGroup(VectorGroup copy, ArrayMap<String, Object> names) {
        themeAttrs = copy.themeAttrs;
        groupName = copy.groupName;
        rotate = copy.rotate;
        pivotX = copy.pivotX;
        pivotY = copy.pivotY;
        scaleX = copy.scaleX;
        scaleY = copy.scaleY;
        translateX = copy.translateX;
        translateY = copy.translateY;
        localMatrix.set(copy.localMatrix);
        if (groupName != null) {
            // Names go into the map as they are met, so a later node with the same name replaces
            // an earlier one.
            names.put(groupName, this);
        }
        for (Object child : copy.children) {
            Object newChild;
            if (child instanceof VectorGroup) {
                newChild = new VectorGroup((VectorGroup) child, names);
            } else if (child instanceof VectorFullPath) {
                newChild = new VectorFullPath((VectorFullPath) child);
            } else {
                // Any child that is neither a group nor a full path must be a VectorClipPath, or
                // this cast fails.
                newChild = new VectorClipPath((VectorClipPath) child);
            }
            children.add(newChild);
            if (newChild instanceof VectorPathBase && ((VectorPathBase) newChild).pathName != null) {
                names.put(((VectorPathBase) newChild).pathName, newChild);
            }
        }
    }

    /** Scale and rotate about the pivot, then translate. */
    void updateLocalMatrix() {
        localMatrix.reset();
        // With pivot (12,12) and rotate 90, the pivot goes to (0,0), stays there through scale and
        // rotate, and returns to (12,12), so the pivot point itself does not move.
        localMatrix.postTranslate(-pivotX, -pivotY);
        localMatrix.postScale(scaleX, scaleY);
        localMatrix.postRotate(rotate, 0, 0);
        localMatrix.postTranslate(translateX + pivotX, translateY + pivotY);
    }
}
