/*
 * Carries the button's top y, the y its content should use, and the text color the chrome renderer
 * picked.
 */
package com.aldavel.quests.client.standalone.ui.primitives.button;

public record AuuiButtonRenderResult(
        int visualY,
        int contentY,
        int textRgb
) {
}
