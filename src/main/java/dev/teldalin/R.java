package dev.teldalin;

public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int background = 2130968576;
        public static final int border = 2130968584;
        public static final int even_row = 2130968578;
        public static final int fb = 2130968583;
        public static final int grey_background = 2130968577;
        public static final int lighter_text = 2130968581;
        public static final int link = 2130968582;
        public static final int odd_row = 2130968579;
        public static final int show_more_backgroud = 2130968585;
        public static final int text = 2130968580;
    }

    public static final class drawable {
        public static final int add_fb = 2130837504;
        public static final int add_fb_button = 2130837505;
        public static final int add_fb_pressed = 2130837506;
        public static final int border = 2130837507;
        public static final int facebook_icon = 2130837508;
        public static final int fb_comment = 2130837509;
        public static final int fb_like = 2130837510;
        public static final int fb_like_btn = 2130837511;
        public static final int fb_loading = 2130837512;
        public static final int fb_loading_1 = 2130837513;
        public static final int fb_loading_2 = 2130837514;
        public static final int fb_loading_3 = 2130837515;
        public static final int fb_loading_4 = 2130837516;
        public static final int fb_loading_5 = 2130837517;
        public static final int fb_loading_6 = 2130837518;
        public static final int icon = 2130837519;
        public static final int pending_image = 2130837520;
        public static final int refresh = 2130837521;
    }

    public static final class id {
        public static final int accounts = 2131165186;
        public static final int caption = 2131165194;
        public static final int clear_comment = 2131165207;
        public static final int comment = 2131165212;
        public static final int comment_icon = 2131165197;
        public static final int comment_input = 2131165205;
        public static final int comment_input_panel = 2131165204;
        public static final int comments = 2131165208;
        public static final int description = 2131165195;
        public static final int facebook_album = 2131165188;
        public static final int fb_comment_btn = 2131165203;
        public static final int fb_like_btn = 2131165201;
        public static final int fb_login_btn = 2131165185;
        public static final int fb_unlike_btn = 2131165202;
        public static final int icon = 2131165196;
        public static final int like_icon = 2131165199;
        public static final int link = 2131165193;
        public static final int load_older_posts = 2131165217;
        public static final int loading = 2131165215;
        public static final int main = 2131165184;
        public static final int name = 2131165187;
        public static final int news_list = 2131165216;
        public static final int num_of_comments = 2131165198;
        public static final int num_of_likes = 2131165200;
        public static final int photo = 2131165211;
        public static final int photo_name = 2131165210;
        public static final int picture = 2131165192;
        public static final int refresh = 2131165214;
        public static final int show_more_comments = 2131165209;
        public static final int submit_comment = 2131165206;
        public static final int time = 2131165191;
        public static final int user_name_message = 2131165190;
        public static final int user_photo = 2131165189;
        public static final int vertical_separator = 2131165213;
    }

    public static final class layout {
        public static final int account_list = 2130903040;
        public static final int facebook_account = 2130903041;
        public static final int facebook_album = 2130903042;
        public static final int facebook_comment = 2130903043;
        public static final int facebook_item = 2130903044;
        public static final int facebook_item_detail = 2130903045;
        public static final int facebook_photo = 2130903046;
        public static final int facebook_stream = 2130903047;
        public static final int older_posts = 2130903048;
        public static final int space = 2130903049;
    }

    public static final class menu {
        public static final int facebook_view_menu = 2131099648;
    }

    public static final class string {
        public static final int accounts = 2131034116;
        public static final int add_account = 2131034114;
        public static final int app_id = 2131034122;
        public static final int app_name = 2131034112;
        public static final int app_title = 2131034130;
        public static final int cancel = 2131034129;
        public static final int clear = 2131034128;
        public static final int comment = 2131034126;
        public static final int dot_separator = 2131034125;
        public static final int like = 2131034123;
        public static final int loading_comments = 2131034121;
        public static final int loading_older_posts = 2131034119;
        public static final int logout = 2131034117;
        public static final int more_comments = 2131034120;
        public static final int no_more_post = 2131034131;
        public static final int older_posts = 2131034118;
        public static final int refresh = 2131034115;
        public static final int submit = 2131034127;
        public static final int unlike = 2131034124;
        public static final int welcome = 2131034113;
    }
}
