/*
 * Names the two skins the chrome renderer can pick from: an 80-wide compact set and a 200-wide
 * options nine-slice set.
 */
package com.aldavel.quests.client.standalone.ui.primitives.button;

public enum AuuiButtonTexturePreset {
    COMPACT,
    OPTIONS_NINE_SLICE
}
