package com.syridex.keep.bean;

import java.util.List;

/**
 * Bus event: the plan list was refilled.
 */
public class KeepMenuData {
    public List<KeepMenu> menus;

    public KeepMenuData(List<KeepMenu> menus) {
        this.menus = menus;
    }
}
