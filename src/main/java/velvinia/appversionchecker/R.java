package velvinia.appversionchecker;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int appVersionChecker_textBackgroundTransparent = 2131034162;
        public static final int appVersionChecker_textcolorprimary = 2131034163;
        public static final int colorAccent = 2131034189;
        public static final int colorPrimary = 2131034190;
        public static final int colorPrimaryDark = 2131034191;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755038;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131820558;
        public static final int appVersionChecker_AlertDialogStyle = 2131821301;

        private style() {
        }
    }
}
