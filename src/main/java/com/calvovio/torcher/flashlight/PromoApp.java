/*
 * Immutable record of one promoted app, filled once by the constructor; packageName serves both
 * for launching and for the store link.
 */
package com.calvovio.torcher.flashlight;

/**
 * One app of the more-apps panel; icon is the name of its image file in assets.
 */
public class PromoApp
{
    public final String packageName;
    public final String title;
    public final String description;
    public final String icon;

    public PromoApp(String packageName, String title, String description, String icon)
    {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }
}
