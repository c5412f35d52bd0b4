// Stand-in for FTB Library's Theme: the style object handed to every draw call; the stand-in widgets draw with
// their own plain colours, so it carries nothing.
package dev.ftb.mods.ftblibrary.ui;

public class Theme {
    public static final Theme DEFAULT = new Theme();
}
