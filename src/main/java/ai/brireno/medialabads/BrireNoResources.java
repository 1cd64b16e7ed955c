/*
 * Holds integer resource identifiers for dimension values, grouped under Dimens, which DfpAdLoader
 * passes to getDimensionPixelSize to size banner and medium rectangle ads.
 */
package ai.brireno.medialabads;

public final class BrireNoResources {
    public static final class Dimens {
        public static final int banner_height;
        public static final int banner_width;
        public static final int compat_button_inset_horizontal_material = 2131165274;
        public static final int compat_button_inset_vertical_material = 2131165275;
        public static final int compat_button_padding_horizontal_material = 2131165276;
        public static final int compat_button_padding_vertical_material = 2131165277;
        public static final int compat_control_corner_material = 2131165278;
        public static final int medium_rect_height;
        public static final int medium_rect_width;
        public static final int notification_action_icon_size = 2131165360;
        public static final int notification_action_text_size = 2131165361;
        public static final int notification_big_circle_margin = 2131165362;
        public static final int notification_content_margin_start = 2131165363;
        public static final int notification_large_icon_height = 2131165364;
        public static final int notification_large_icon_width = 2131165365;
        public static final int notification_main_column_padding_top = 2131165366;
        public static final int notification_media_narrow_margin = 2131165367;
        public static final int notification_right_icon_size = 2131165368;
        public static final int notification_right_side_padding_top = 2131165369;
        public static final int notification_small_icon_background_padding = 2131165370;
        public static final int notification_small_icon_size_as_large = 2131165371;
        public static final int notification_subtext_size = 2131165372;
        public static final int notification_top_pad = 2131165373;
        public static final int notification_top_pad_large_text = 2131165374;

        static {
            // These four fields are assigned in this static block rather than in their
            // declarations, so they are not compile-time constants. Code that reads them, such as
            // DfpAdLoader.createLayoutParams, reads the field at run time instead of using a value
            // copied in at compile time.
            banner_height = 2131165265;
            banner_width = 2131165266;
            medium_rect_height = 2131165355;
            medium_rect_width = 2131165356;
        }
    }
}
