package com.syridex.wordcard.bean;

import java.util.List;

/**
 * The words of one chapter (action learn_word_book_chapter), each with a quiz.
 */
public class WordList {

    public List<Word> words;

    public static class Word {
        public String image;
        public String name_en;
        public String name_cn;
        public String audio;
        public Quiz quiz;
    }

    public static class Quiz {
        public List<Option> options;
    }

    public static class Option {
        public String text;
        public boolean is_answer;
    }
}
