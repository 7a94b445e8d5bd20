package com.syridex.phonics.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

/**
 * Answer of phonics_menu: the items of the phonics menu.
 */
public class PhonicsMenu implements UnMix {
    public ArrayList<MenuItem> items;
}
