// Stand-in for Minecraft 1.20.1's PoseStack: a stack of 2D transforms (z is ignored by the
// stand-in renderer).
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public PoseStack() {
        this.stack.push(new AffineTransform());
    }

    public void m_85836_() {
        this.stack.push(new AffineTransform(this.stack.peek()));
    }

    public void m_85849_() {
        if (this.stack.size() == 1) {
            throw new IllegalStateException("popPose without pushPose");
        }
        this.stack.pop();
    }

    public void m_85837_(double x, double y, double z) {
        this.stack.peek().translate(x, y);
    }

    public void m_85841_(float x, float y, float z) {
        this.stack.peek().scale(x, y);
    }

    /** Host side: a copy of the current transform. */
    public AffineTransform transform() {
        return new AffineTransform(this.stack.peek());
    }
}
