/*
 * Lists the two button styles, neutral and stylized, that callers can pass to the chrome renderer.
 */
package com.aldavel.quests.client.standalone.ui.primitives.button;

public enum AuuiButtonStyle {
    NEUTRAL,
    STYLIZED
}
