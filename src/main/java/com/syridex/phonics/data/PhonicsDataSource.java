/*
 * Reads the words.json of one unzipped item folder and builds the absolute paths of its word and
 * letter images and sounds. The constructor parses the file once into an ordered word list and a
 * letter map keyed by id; a missing or malformed file only prints the error, leaving both empty.
 * Path getters only join names onto the folder and do not check that the files exist.
 */
package com.syridex.phonics.data;

import com.google.gson.Gson;
import com.syridex.base.util.IoUtils;
import com.syridex.phonics.bean.WordsData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The unzipped data of one item (folder from PhonicsFileManager.pathForUrl): words.json, and
 * words/<id>.png|.mp3, letters/<abc>.png|.mp3, letters/<abc>_drag.mp3.
 */
public class PhonicsDataSource {
    public static final String WORDS_FILE = "words.json";

    private final String folder;
    private final List<WordsData.Word> words = new ArrayList<>();
    /**
     * Keyed by letter id; if two letters share an id the later one replaces the earlier.
     */
    private final Map<String, WordsData.Abc> abcs = new HashMap<>();

    public PhonicsDataSource(String folder) {
        this.folder = folder;
        try {
            // Any read or parse failure is caught below, leaving both collections empty instead of
            // throwing.
            String json = new String(IoUtils.readBytes(new File(folder, WORDS_FILE)), "UTF-8");
            WordsData data = new Gson().fromJson(json, WordsData.class);
            if (data != null && data.words != null) {
                words.addAll(data.words);
            }
            if (data != null && data.abcs != null) {
                for (WordsData.Abc abc : data.abcs) {
                    abcs.put(abc.id, abc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The item's words in order; empty when the data is missing or broken.
     */
    public List<WordsData.Word> getWords() {
        // Returns the internal list itself, not a copy.
        return words;
    }

    /**
     * The letter with this id; one named like its id when words.json does not list it.
     */
    public WordsData.Abc getAbc(String abc) {
        WordsData.Abc item = abcs.get(abc);
        if (item == null) {
            // The fallback is created on each call and never added to the map.
            item = new WordsData.Abc();
            item.id = abc;
            item.name = abc;
        }
        return item;
    }

    public String getWordImage(int wordId) {
        return path("words/" + wordId + ".png");
    }

    public String getWordSound(int wordId) {
        return path("words/" + wordId + ".mp3");
    }

    public String getLetterImage(String abc) {
        return path("letters/" + abc + ".png");
    }

    public String getLetterSound(String abc) {
        return path("letters/" + abc + ".mp3");
    }

    public String getLetterDragSound(String abc) {
        // Example: letter "sh" maps to folder/letters/sh_drag.mp3.
        return path("letters/" + abc + "_drag.mp3");
    }

    private String path(String name) {
        return new File(folder, name).getAbsolutePath();
    }
}
