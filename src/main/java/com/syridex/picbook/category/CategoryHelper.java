package com.syridex.picbook.category;

import java.util.Arrays;
import java.util.List;

/**
 * The shelves' categories: Disney category ids and guided-reading levels, in shelf order.
 */
public class CategoryHelper {

    public static final List<String> dsnCategories = Arrays.asList("1", "2", "3");
    public static final List<String> jzLevels = Arrays.asList("1", "2", "3");

    /**
     * The index of a category id; an unknown id (or none) is the first category.
     */
    public static int mapDsnCategory(String categoryId) {
        return Math.max(dsnCategories.indexOf(categoryId), 0);
    }

    public static int mapJzCategory(String level) {
        return Math.max(jzLevels.indexOf(level), 0);
    }
}
