package com.syridex.picbook.codec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * get_book's transport encoding: book_encoded is Base64 of the book JSON's UTF-8 bytes, each
 * XOR-ed with the nonce's UTF-8 bytes taken in turn (an empty nonce leaves them as they are).
 */
public class BookDecoder {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String decode(String bookEncoded, String nonce) {
        byte[] data = Base64.decode(bookEncoded, Base64.DEFAULT);
        byte[] key = nonce == null ? new byte[0] : nonce.getBytes(UTF8);
        for (int i = 0; key.length > 0 && i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return new String(data, UTF8);
    }
}
