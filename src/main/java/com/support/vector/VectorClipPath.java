package com.support.vector;

/**
 * A {@code <clip-path>}: limits what its later siblings draw.
 */
final class VectorClipPath extends VectorPathBase {
    VectorClipPath() {
    }

    VectorClipPath(VectorClipPath copy) {
        super(copy);
    }

    @Override
    boolean isClipPath() {
        return true;
    }
}
