package com.syridex.wordcard.bean;

/**
 * One word book and the user's progress in it (action word_book_index).
 */
public class BookDetail {

    public Book book;
    /** 1 = study, 2 = review. */
    public int learning_type;
    /** Words learned (study) or reviewed (review) so far. */
    public int learning_count;

    public static class Book {
        public String image;
        public String name;
        public int word_count;
    }
}
