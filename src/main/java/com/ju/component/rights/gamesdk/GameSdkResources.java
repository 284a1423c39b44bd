package com.ju.component.rights.gamesdk;

// Resource ids used by the game SDK component, grouped by resource type.
public final class GameSdkResources {

    /**
     * Each constant copies the value of the R.id field with the same name. R here is the generated
     * class of package com.ju.component.rights.gamesdk, because the file imports no other R.
     * Moving this file to another package, or removing an id resource, makes this class fail to
     * compile rather than fail at run time.
     */
    public static final class IdRes {

        /**
         * This field keeps the resource's own spelling. Changing the name here alone leaves
         * R.id.btn_requirment as it is.
         */
        public static final int btn_requirment = R.id.btn_requirment;
        public static final int btn_ok = R.id.btn_ok;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_confirm = R.id.btn_confirm;
        public static final int btn_retry = R.id.btn_retry;
        public static final int qr_layout = R.id.qr_layout;
        public static final int suc_layout = R.id.suc_layout;
        public static final int txt_poll = R.id.txt_poll;
        public static final int image_qr = R.id.image_qr;
        public static final int image_user = R.id.image_user;
        public static final int imageView = R.id.imageView;
        public static final int text_nick_name = R.id.text_nick_name;
        public static final int text_price = R.id.text_price;
        public static final int text_goods_name = R.id.text_goods_name;
        public static final int text_reminder = R.id.text_reminder;
        public static final int text_title = R.id.text_title;
        public static final int text_tips = R.id.text_tips;
        public static final int protocol_content = R.id.protocol_content;
    }

    /**
     * Each entry exists only while a layout resource of the same name exists. Deleting or renaming
     * that layout breaks the matching line here at compile time.
     */
    public static final class LayoutRes {

        public static final int common_layout = R.layout.common_layout;
        /**
         * This field shares the spelling of its layout resource. Keep the two names matched if
         * either one changes.
         */
        public static final int requirment_layout = R.layout.requirment_layout;
        public static final int reminder_layout = R.layout.reminder_layout;
        public static final int real_name_layout = R.layout.real_name_layout;
        public static final int pay_qr_layout = R.layout.pay_qr_layout;
        public static final int pay_suc_view = R.layout.pay_suc_view;
        public static final int poll_arrive_max_view = R.layout.poll_arrive_max_view;
    }

    /**
     * An id says nothing about what kind of drawable it names. The resource file decides that, so
     * callers get only the id.
     */
    public static final class DrawableRes {

        public static final int default_acc = R.drawable.default_acc;
    }

    /**
     * The text behind each id lives in the string resources and can differ by locale. The id stays
     * the same across locales.
     */
    public static final class StringRes {

        public static final int goods_name = R.string.goods_name;
        public static final int pay_suc = R.string.pay_suc;
        public static final int price = R.string.price;
        public static final int text_limit = R.string.text_limit;
        public static final int text_no_limit = R.string.text_no_limit;
    }

    /**
     * Style names are case-sensitive and must match R.style exactly. That is why mydialog stays
     * lowercase while AppBaseTheme and AppTheme keep their capitals.
     */
    public static final class StyleRes {

        public static final int mydialog = R.style.mydialog;
    }

    /**
     * The dimen fields are listed in string order of their names, not in numeric order. For
     * example, dimen_1 is followed by dimen_10, then dimen_100, then dimen_1000 through
     * dimen_1009, and only then dimen_101. To find a field, compare names character by character.
     */
    public static final class DimenRes {

        /**
         * dimen_2 sorts after dimen_199 because its first differing character, '2', is greater
         * than '1'. The same rule puts each of dimen_3 through dimen_9 after the run of names
         * starting with the digit before it.
         */
        public static final int dimen_2 = R.dimen.dimen_2;
        public static final int dimen_25 = R.dimen.dimen_25;
        public static final int dimen_27 = R.dimen.dimen_27;
        public static final int dimen_490 = R.dimen.dimen_490;
        public static final int dimen_522 = R.dimen.dimen_522;
    }
}
