/*
 * Only these two values exist; every showcase hole takes one of them.
 */
package com.lanrizo.theorytest.auxiliary.fancyshowcase;

/**
 * The shape of the hole a showcase leaves around its focus view.
 */
public enum ShowcaseShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}
