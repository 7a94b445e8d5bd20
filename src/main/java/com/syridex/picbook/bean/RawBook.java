package com.syridex.picbook.bean;

/**
 * A book as get_book sends it: the book JSON encoded with the nonce (see BookDecoder).
 */
public class RawBook {
    public String book_encoded;
    public String nonce;
}
