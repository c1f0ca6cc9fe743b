package pk.calvimex.team;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        
        public static int accent = 2130837504;
        
        public static int background = 2130837507;
        
        public static int icon_background = 2130837510;
        
        public static int ink = 2130837511;
        
        public static int loader_text = 2130837512;
    }

    public static final class drawable {
        private drawable() {}
        
        public static int ic_alert = 2130968576;
        
        public static int launch = 2130968583;
        
        public static int pulse_dot = 2130968597;
    }

    public static final class mipmap {
        private mipmap() {}
        
        public static int ic_launcher = 2131230720;
        
        public static int ic_maskable = 2131230721;
    }

    public static final class xml {
        private xml() {}
        
        public static int filepaths = 2131492864;
    }

    public static final class string {
        private string() {}
        
        public static int app_name = 2131296257;
    }

    public static final class style {
        private style() {}
        
        public static int AppTheme = 2131361792;
    }
}
