package com.valdano.intent.sdk;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static int activty_web_payment = 2131427356;

        public static int fragment_web = 2131427363;
    }

    public static final class id {
        private id() {
        }

        public static int fragment_container_core_view = 2131230824;

        public static int progressBar = 2131230858;

        public static int webView = 2131230934;
    }

    public static final class string {
        private string() {
        }

        public static int no = 2131624001;

        public static int payment_cancel_confirmation = 2131624002;

        public static int yes = 2131624006;
    }

    public static final class style {
        private style() {
        }

        public static int CircularProgress = 2131689633;

        public static int phonepeThemeInvisibleCompat = 2131689833;
    }
}
