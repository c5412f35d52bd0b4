// Stand-in for Certain Questing Additions' QuestAnimationsConfig: its client settings, each a value with get() and set(Object).
package ru.hollowhorizon.additions.questing.config;

public final class QuestAnimationsConfig {
    public static final Value SMOOTH_SCROLLING = new Value(true);
    public static final Value PANEL_ANIMATION = new Value(true);
    public static final Value SHADER_BACKGROUND = new Value(true);

    private QuestAnimationsConfig() {
    }

    public static final class Value {
        private Object value;

        Value(Object value) {
            this.value = value;
        }

        public Object get() {
            return this.value;
        }

        public void set(Object value) {
            this.value = value;
        }
    }
}
