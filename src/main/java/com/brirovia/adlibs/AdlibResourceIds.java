/*
 * Groups fixed integer resource ids into nested classes, drawables under DrawableIds and layouts
 * under LayoutIds, so other code can refer to them by name. Neither the outer class nor the nested
 * classes hold any state or behaviour, only constants. Each field is a static final int set to a
 * literal, so Java copies its value into any class that reads it at compile time. Editing a number
 * here therefore does not reach callers that are already compiled until they are rebuilt.
 */
package com.brirovia.adlibs;

public final class AdlibResourceIds {
    /**
     * Drawable ids, declared in groups whose field order does not follow numeric order, so code
     * should pick each value by its field name.
     */
    public static final class DrawableIds {
        /**
         * These are drawable ids outside the sign-in and inappad groups; openxad_initialize, at
         * 2130837681, is the largest drawable value in this class.
         */
        public static final int ic_plusone_medium_off_client = 2130837609;
        public static final int ic_plusone_tall_off_client = 2130837612;
        public static final int ic_plusone_small_off_client = 2130837610;
        public static final int ic_plusone_standard_off_client = 2130837611;
        public static final int common_ic_googleplayservices = 2130837549;
        public static final int openxad_initialize = 2130837681;

        /**
         * The sign-in button ids are declared out of numeric order: for example,
         * common_google_signin_btn_icon_dark is 2130837529, while common_full_open_on_phone,
         * declared later, is 2130837528, the lowest value in this block.
         */
        public static final int common_google_signin_btn_icon_dark = 2130837529;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837538;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837543;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837530;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837559;
        public static final int common_google_signin_btn_text_light_focused = 2130837546;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837553;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837552;
        public static final int common_google_signin_btn_icon_light_focused = 2130837536;
        public static final int common_google_signin_btn_text_light = 2130837544;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837535;
        public static final int common_plus_signin_btn_text_light = 2130837565;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837531;
        public static final int common_google_signin_btn_text_dark = 2130837539;
        public static final int common_plus_signin_btn_icon_dark = 2130837550;
        public static final int common_google_signin_btn_text_dark_normal = 2130837542;
        public static final int common_plus_signin_btn_text_light_focused = 2130837567;
        public static final int common_plus_signin_btn_text_light_normal = 2130837568;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837556;
        public static final int common_full_open_on_phone = 2130837528;
        public static final int common_plus_signin_btn_text_dark = 2130837560;
        public static final int common_google_signin_btn_text_light_disabled = 2130837545;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837566;
        public static final int common_google_signin_btn_icon_light_normal = 2130837537;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837558;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837557;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837532;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837554;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837551;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837540;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837533;
        public static final int common_google_signin_btn_icon_light = 2130837534;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837569;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837562;
        public static final int common_google_signin_btn_text_light_normal = 2130837547;
        public static final int common_google_signin_btn_text_light_pressed = 2130837548;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837563;
        public static final int common_plus_signin_btn_icon_light = 2130837555;
        public static final int common_google_signin_btn_text_dark_focused = 2130837541;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837564;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837561;

        /**
         * The numbered ids do not rise with their suffix: inappad_1 is 2130837613, inappad_10 is
         * 2130837614 and inappad_2 is 2130837615. An id therefore cannot be computed as inappad_1
         * plus the number minus one, so choose these fields by name instead.
         */
        public static final int inappad_1 = 2130837613;
        public static final int inappad_2 = 2130837615;
        public static final int inappad_3 = 2130837616;
        public static final int inappad_4 = 2130837617;
        public static final int inappad_5 = 2130837618;
        public static final int inappad_6 = 2130837619;
        public static final int inappad_7 = 2130837620;
        public static final int inappad_8 = 2130837621;
        public static final int inappad_9 = 2130837622;
        public static final int inappad_10 = 2130837614;

        /**
         * This series follows the same pattern as the inappad series: inappad_world_10 is
         * 2130837624, which falls between inappad_world_1 (2130837623) and inappad_world_2
         * (2130837625).
         */
        public static final int inappad_world_1 = 2130837623;
        public static final int inappad_world_2 = 2130837625;
        public static final int inappad_world_3 = 2130837626;
        public static final int inappad_world_4 = 2130837627;
        public static final int inappad_world_5 = 2130837628;
        public static final int inappad_world_6 = 2130837629;
        public static final int inappad_world_7 = 2130837630;
        public static final int inappad_world_8 = 2130837631;
        public static final int inappad_world_9 = 2130837632;
        public static final int inappad_world_10 = 2130837624;

        public static final int mk_icon = 2130837643;
    }

    /**
     * Layout ids are kept apart from drawables; the two values, 2130903069 and 2130903070, are
     * adjacent and lie above the largest drawable value, 2130837681.
     */
    public static final class LayoutIds {
        public static final int openx_ad_image_view = 2130903069;
        public static final int openx_ad_layout = 2130903070;

    }
}
