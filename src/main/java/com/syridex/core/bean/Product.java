package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * A diamond product of the shop (prebuy answer: {products: [...]}).
 */
public class Product implements UnMix {
    public int id;
    public String name;
    public int diamonds;
    /**
     * Price in yuan, as text.
     */
    public String price;

    public static class Products implements UnMix {
        public List<Product> products;
    }

    /**
     * Answer of buy: paid is false until the payment went through.
     */
    public static class Order implements UnMix {
        public String order_id;
        public boolean paid;
        public int diamonds;
    }
}
