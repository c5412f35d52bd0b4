// Stand-in for Certain Questing Additions' QuestAnimationsConfig: its client settings, each a value with get() and set(Object).
package ru.hollowhorizon.additions.questing.config;

public final class QuestAnimationsConfig {
    public static final Value SMOOTH_SCROLLING = new Value("smooth_scrolling", true);
    public static final Value PANEL_ANIMATION = new Value("panel_animation", true);
    public static final Value SHADER_BACKGROUND = new Value("shader_background", true);

    private QuestAnimationsConfig() {
    }

    public static final class Value {
        private final String name;
        private Object value;

        Value(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public Object get() {
            return this.value;
        }

        public void set(Object value) {
            this.value = value;
            System.out.println("cqa config: " + this.name + " = " + value);
        }
    }
}
