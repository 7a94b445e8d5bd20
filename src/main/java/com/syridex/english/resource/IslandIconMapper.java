/*
 * Maps the eight island ids handled by HimiMainActivity.onIslandClick to drawable resources: the
 * island artwork, a title image, and a second title image from the _zh drawables. Each lookup is a
 * switch on the same constants, and any id outside 1 to 8 falls back to the cartoon island's
 * drawable. A new island needs a constant plus a case in all three methods and in the click
 * handler.
 */
package com.syridex.english.resource;

import com.syridex.english.R;

public class IslandIconMapper {
    /**
     * The ids are matched by value in switch cases, so each must stay distinct; HimiMainActivity
     * switches on these same constants.
     */
    public static final int ISLAND_CARTOON = 1;
    public static final int ISLAND_PHONICS = 2;
    public static final int ISLAND_DISNEYLAND = 3;
    public static final int ISLAND_STORY = 4;
    public static final int ISLAND_GAMES = 5;
    public static final int ISLAND_READING = 6;
    public static final int ISLAND_WORDS = 7;
    public static final int ISLAND_SONGS = 8;

    /**
     * Returns the island artwork; for example, ISLAND_GAMES (5) yields island_iceberg.
     */
    public static int getIslandIcon(int id) {
        int resId;
        switch (id) {
            case ISLAND_CARTOON:
                resId = R.drawable.island_desert;
                break;
            case ISLAND_PHONICS:
                resId = R.drawable.island_undersea;
                break;
            case ISLAND_DISNEYLAND:
                resId = R.drawable.island_skycity;
                break;
            case ISLAND_STORY:
                resId = R.drawable.island_himipark;
                break;
            case ISLAND_GAMES:
                resId = R.drawable.island_iceberg;
                break;
            case ISLAND_READING:
                resId = R.drawable.island_magiccasil;
                break;
            case ISLAND_WORDS:
                resId = R.drawable.island_happyranch;
                break;
            case ISLAND_SONGS:
                resId = R.drawable.island_spacestaion;
                break;
            // Unknown ids, including 0 or negatives, get the cartoon island artwork instead of
            // failing.
            default:
                resId = R.drawable.island_desert;
                break;
        }
        return resId;
    }

    /**
     * Title image for the same ids; for example, ISLAND_STORY (4) yields tx_storyworld.
     */
    public static int getTitleIcon(int id) {
        int resId;
        switch (id) {
            case ISLAND_CARTOON:
                resId = R.drawable.tx_cartoons;
                break;
            case ISLAND_PHONICS:
                resId = R.drawable.tx_spelltime;
                break;
            case ISLAND_DISNEYLAND:
                resId = R.drawable.tx_disneyland;
                break;
            case ISLAND_STORY:
                resId = R.drawable.tx_storyworld;
                break;
            case ISLAND_GAMES:
                resId = R.drawable.tx_games;
                break;
            case ISLAND_READING:
                resId = R.drawable.tx_guidedreading;
                break;
            case ISLAND_WORDS:
                resId = R.drawable.tx_words;
                break;
            case ISLAND_SONGS:
                resId = R.drawable.tx_songs;
                break;
            default:
                resId = R.drawable.tx_cartoons;
                break;
        }
        return resId;
    }

    /**
     * Same ids mapped to the _zh drawables; the story and words entries are named tx_story_zh and
     * tx_word_zh rather than following the plain title names.
     */
    public static int getChineseTitleIcon(int id) {
        int resId;
        switch (id) {
            case ISLAND_CARTOON:
                resId = R.drawable.tx_cartoons_zh;
                break;
            case ISLAND_PHONICS:
                resId = R.drawable.tx_spelltime_zh;
                break;
            case ISLAND_DISNEYLAND:
                resId = R.drawable.tx_disneyland_zh;
                break;
            case ISLAND_STORY:
                resId = R.drawable.tx_story_zh;
                break;
            case ISLAND_GAMES:
                resId = R.drawable.tx_games_zh;
                break;
            case ISLAND_READING:
                resId = R.drawable.tx_guidedreading_zh;
                break;
            case ISLAND_WORDS:
                resId = R.drawable.tx_word_zh;
                break;
            case ISLAND_SONGS:
                resId = R.drawable.tx_songs_zh;
                break;
            // An unknown id falls back to the cartoon entry, matching the other two lookups.
            default:
                resId = R.drawable.tx_cartoons_zh;
                break;
        }
        return resId;
    }
}
