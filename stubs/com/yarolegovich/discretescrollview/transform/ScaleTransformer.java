// Stand-in for DiscreteScrollView's ScaleTransformer: shrinks the items away from the centre. This
// is a stand-in: the centred item has full size, an item one place off has the minimum scale.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer {
    private final float minScale;

    private ScaleTransformer(float minScale) {
        this.minScale = minScale;
    }

    /**
     * @param position the distance of the item's centre from the list's centre, in item sizes:
     *                 0 for the centred item, -1 and 1 for its neighbours
     */
    public void transformItem(View item, float position) {
        // The largest scale is fixed at 1 and the pivot at the centre, where the real Builder can
        // also set both. For example, a minScale of 0.8 at position 0.5 gives 0.9.
        float scale = 1f - (1f - minScale) * Math.min(1f, Math.abs(position));
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private float minScale = 0.8f;

        public Builder setMinScale(float minScale) {
            this.minScale = minScale;
            return this;
        }

        public ScaleTransformer build() {
            return new ScaleTransformer(minScale);
        }
    }
}
