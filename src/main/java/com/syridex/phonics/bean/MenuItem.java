package com.syridex.phonics.bean;

import com.syridex.mark.UnMix;

import java.io.Serializable;

/**
 * One phonics item of the menu (also a plan task's data): its picture and the url of its data zip.
 */
public class MenuItem implements UnMix, Serializable {
    public int id;
    public String name;
    public String image;
    public String dataUrl;
}
