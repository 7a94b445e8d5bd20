package com.syridex.base;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Thread-safe set of download urls or paths; it may be changed while being iterated.
 */
public class UrlSet<E> extends CopyOnWriteArraySet<E> {
}
