package com.zenteria.progressindicator;

public final class R {

    public static final class color {
        public static final int black = 2131034142;
        public static final int circleProgressCompleteEndGradient = 2131034155;
        public static final int circleProgressCompleteStartGradient = 2131034156;
        public static final int circleProgressIncompleteEndGradient = 2131034157;
        public static final int circleProgressIncompleteStartGradient = 2131034158;
        public static final int coral_blue = 2131034223;
        public static final int dark_blue = 2131034224;
        public static final int light_gray = 2131034245;
        public static final int text_gray = 2131034281;
        public static final int white = 2131034284;
    }

    public static final class dimen {
        public static final int circleProgressRadius = 2131099727;
        public static final int circleProgressThickness = 2131099728;
        public static final int curvedTextPadding = 2131099756;
        public static final int curvedTextRadius = 2131099757;
        public static final int curvedTextViewTextSize = 2131099758;
    }

    public static final class drawable {
        public static final int cardinal_bird = 2131165287;
        public static final int circle_progress_background = 2131165288;
        public static final int circle_progress_foreground = 2131165292;
    }

    public static final class id {
        public static final int activity_cardinal_bird = 2131230747;
        public static final int circle_progress_bar = 2131230827;
        public static final int compliance_curved_text = 2131230842;
        public static final int compliance_layout = 2131230843;
        public static final int compliance_observations = 2131230844;
        public static final int compliance_observed_compliance = 2131230845;
        public static final int compliance_percentage = 2131230846;
        public static final int compliance_total_count = 2131230847;
    }

    public static final class layout {
        public static final int activity_main = 2131361837;
    }

    public static final class string {
        public static final int app_name = 2131689502;
        public static final int content_description = 2131689541;
        public static final int curved_text_value = 2131689542;
        public static final int home_screen_observations = 2131689553;
        public static final int home_screen_observed_compliance = 2131689554;
        public static final int percent_value = 2131689567;
        public static final int total_observations = 2131689573;
    }

    public static final class style {
        public static final int AppTheme = 2131755014;
    }
}
