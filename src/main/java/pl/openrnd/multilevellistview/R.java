package pl.openrnd.multilevellistview;

public final class R {

    public static final class attr {
        public static final int alwaysExtended = 2130903088;
        public static final int list = 2130903628;
        public static final int nestType = 2130903738;

        private attr() {
        }
    }

    public static final class id {
        public static final int multiple = 2131231275;
        public static final int single = 2131231505;

        private id() {
        }
    }

    public static final class styleable {
        public static final int MultiLevelListView_alwaysExtended = 0;
        public static final int MultiLevelListView_list = 1;
        public static final int MultiLevelListView_nestType = 2;
        public static final int[] MultiLevelListView = {2130903088, 2130903628, 2130903738};

        private styleable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755038;

        private string() {
        }
    }

    private R() {
    }
}
