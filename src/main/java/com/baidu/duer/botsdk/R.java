package com.baidu.duer.botsdk;

/**
 * R
 */
public final class R {

    private R() {
    }

    /**
     * R.string
     */
    public static final class string {

        public static final int app_name = 2131886281;
        public static final int bind_to_master_fail = 2131886296;
        public static final int close_request = 2131886318;
        public static final int register_fail = 2131886637;

        private string() {
        }
    }
}
