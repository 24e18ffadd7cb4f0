/*
 * Callback that hands a chosen accent string back to its host.
 */
package app.settings.ui;

public interface AccentListener { void setAccent(String value); }
