/*
 * Wraps text in bold tags, e.g. "Hi" becomes "<b>Hi</b>".
 */
package com.cydavo.home.util;

/**
 * HTML pieces for Html.fromHtml.
 */
public class HtmlUtils {

    private HtmlUtils() {
    }

    public static String wrapBoldTt(String text) {
        return "<b>" + text + "</b>";
    }
}
