// Stand-in for Certain Questing Additions' Animator: a value that eases toward a target, one step per update().
package ru.hollowhorizon.additions.questing.client;

public class Animator {
    private float value;
    private float target;

    public Animator(float value) {
        this.value = value;
        this.target = value;
    }

    public void set(float target) {
        this.target = target;
        System.out.println("cqa animator: " + this.value + " -> " + target);
    }

    public float get() {
        return this.value;
    }

    /** Halves the distance to the target each step and lands on it once within 0.05. */
    public void update() {
        if (!isAnimating()) {
            return;
        }
        this.value += (this.target - this.value) / 2.0F;
        if (Math.abs(this.target - this.value) < 0.05F) {
            this.value = this.target;
            System.out.println("cqa animator: reached " + this.value);
        }
    }

    public boolean isAnimating() {
        return this.value != this.target;
    }
}
