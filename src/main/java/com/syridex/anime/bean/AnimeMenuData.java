package com.syridex.anime.bean;

import java.util.List;

/**
 * One page of the cartoon list (action cartoon_list). A new, empty instance is the end-of-list
 * signal CartoonListLoader posts.
 */
public class AnimeMenuData {

    private boolean has_more;
    private int p;
    private List<CartoonBean> cartoons;

    public boolean isEmpty() {
        return cartoons == null || cartoons.isEmpty();
    }

    public boolean isHas_more() {
        return has_more;
    }

    public int getP() {
        return p;
    }

    public List<CartoonBean> getCartoons() {
        return cartoons;
    }

    public static class CartoonBean {

        private int id;
        private String name;
        private String pic;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }
    }
}
