package com.syridex.phonics.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * words.json of an item's data: its words in order and the letters (abcs) they are spelt with.
 */
public class WordsData implements UnMix {
    public List<Word> words;
    public List<Abc> abcs;

    public static class Word implements UnMix {
        public int id;
        public String name;
        /**
         * Ids of the word's letters in spelling order, e.g. ["sh", "i", "p"].
         */
        public String[] abcs;
    }

    public static class Abc implements UnMix {
        public String id;
        /**
         * What the letter reads as; names of 3 or more characters get the widest island.
         */
        public String name;
    }
}
