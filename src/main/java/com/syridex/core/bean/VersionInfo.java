package com.syridex.core.bean;

import com.syridex.mark.UnMix;

/**
 * Answer of app_version: whether a newer version exists and where to get it.
 */
public class VersionInfo implements UnMix {
    public boolean has_new_version;
    public String version_name;
    public String description;
    public String url;
}
