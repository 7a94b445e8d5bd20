package com.syridex.keep.bean.event;

/**
 * Bus event: the plan's scene was stored.
 */
public class SceneChooseResult {
}
