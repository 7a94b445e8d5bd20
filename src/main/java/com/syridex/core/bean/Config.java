/*
 * Holds the avatars the app offers, each with an id, image url and price.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * App configuration from action=config.
 */
public class Config implements UnMix {
    public List<Avatar> avatars;

    public static class Avatar implements UnMix {
        public int id;
        public String url;
        public int price;
    }
}
