/*
 * The word books, each with its id, image and name.
 */
package com.syridex.wordcard.bean;

import java.util.ArrayList;

/**
 * The word books (action word_index).
 */
public class BookList {

    public ArrayList<Book> books;

    public static class Book {
        public int id;
        public String image;
        public String name;
    }
}
