package com.syridex.mark;

/**
 * Marks beans whose field names must survive obfuscation (Gson reads them by name).
 */
public interface UnMix {
}
