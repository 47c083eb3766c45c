/*
 * Nested holders describe a menu as a list of buttons, and each button can carry its own list of
 * sub-buttons.
 */
package com.ixvitro.bqpublic.webapi.data;

import java.util.List;

/**
 * 微信公众账号的菜单准备类<br/>
 */
public class MenuData {

    public MenuClass menu;

    public static class MenuClass {

        public List<ButtonClass> button;

        public static class ButtonClass {

            public int id;
            public String name;
            public List<SubButtonClass> sub_button;
            public int type;
            public String url;

            /**
             * Sub-buttons repeat the id, name, type and url fields but have no sub_button list, so
             * nesting stops at two levels.
             */
            public static class SubButtonClass {

                public int id;
                public String name;
                public int type;
                public String url;
            }
        }
    }
}
