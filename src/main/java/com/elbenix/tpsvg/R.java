package com.elbenix.tpsvg;

public final class R {
    private R() { }


    public static final class dimen{
        private dimen(){}
        public static final int car_marker_height = 2131099769;
        public static final int car_marker_width = 2131099770;
        public static final int people_marker_width = 2131101269;
        public static final int people_marker_height = 2131101268;
        public static final int elevator_marker_height = 2131099794;
        public static final int elevator_marker_width = 2131099795;
        public static final int hist_marker_width = 2131099839;
        public static final int hist_marker_height = 2131099838;
        public static final int compass_marker_width = 2131099777;
        public static final int compass_marker_height = 2131099776;
        public static final int path_stroke_width = 2131101267;
    }

    public static final class string{
        private string(){}
        public static final int util_app_name = 2131626181;

    }
    public static final class styleable{
        private styleable(){}
        public static final int[] SvgDrawable = new int[] {16842927, 16843033, 16843034, 16843035, 16843036};
        public static final int SvgDrawable_android_gravity = 0;
        public static final int SvgDrawable_android_src = 1;
        public static final int SvgDrawable_android_antialias = 2;
        public static final int SvgDrawable_android_filter = 3;
        public static final int SvgDrawable_android_dither = 4;
        public static final int[] SvgImageView = new int[] {16843033};
        public static final int SvgImageView_android_src = 0;
    }

}
