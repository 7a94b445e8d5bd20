/*
 * Static lookup tables for eight map themes, keyed by map id. Each theme has three background
 * drawables, three button drawables (locked, unlocking and unlocked) and 30 scaled left and top
 * margins. The static initializer reads the margins once from dimen resources, multiplies them by
 * a screen-based factor and stores them in per-map arrays. The getters return those arrays by
 * reference. Ids 3, 8, 2, 7, 6, 1, 5 and 4 map to desert, undersea, skycity, himipark, ice, magic,
 * ranch and space, and every other id falls back to the desert set. sampleArray thins a margin
 * table down to a requested number of entries.
 */
package com.syridex.keep.util;

import android.content.res.Resources;

import com.syridex.base.AppConfig;
import com.syridex.base.util.DimenUtil;
import com.syridex.base.util.ResUtils;
import com.syridex.keep.R;

public class MapLayouts
{
    /**
     * Each theme has exactly three background drawables, in _00, _01 and _02 order.
     */
    public static final int[] DESERT_BACKGROUNDS     = new int[]{R.drawable.keep_map_bg_desert_00, R.drawable.keep_map_bg_desert_01, R.drawable.keep_map_bg_desert_02};
    public static final int[] RANCH_BACKGROUNDS      = new int[]{R.drawable.keep_map_bg_cranch_00, R.drawable.keep_map_bg_cranch_01, R.drawable.keep_map_bg_cranch_02};
    public static final int[] HIMIPARK_BACKGROUNDS   = new int[]{R.drawable.keep_map_bg_himipark_00, R.drawable.keep_map_bg_himipark_01, R.drawable.keep_map_bg_himipark_02};
    public static final int[] ICE_BACKGROUNDS        = new int[]{R.drawable.keep_map_bg_ice_00, R.drawable.keep_map_bg_ice_01, R.drawable.keep_map_bg_ice_02};
    public static final int[] MAGIC_BACKGROUNDS      = new int[]{R.drawable.keep_map_bg_magic_00, R.drawable.keep_map_bg_magic_01, R.drawable.keep_map_bg_magic_02};
    public static final int[] SKYCITY_BACKGROUNDS    = new int[]{R.drawable.keep_map_bg_skycity_00, R.drawable.keep_map_bg_skycity_01, R.drawable.keep_map_bg_skycity_02};
    public static final int[] SPACE_BACKGROUNDS      = new int[]{R.drawable.keep_map_bg_space_00, R.drawable.keep_map_bg_space_01, R.drawable.keep_map_bg_space_02};
    public static final int[] UNDERSEA_BACKGROUNDS   = new int[]{R.drawable.keep_map_bg_undersea_00, R.drawable.keep_map_bg_undersea_01, R.drawable.keep_map_bg_undersea_02};

    /**
     * Each margin array has 30 slots, one for each resource suffix from 1 to 30, and loadMargins
     * fills them in place.
     */
    private static final int[] desertLeftMargins    = new int[30];
    private static final int[] desertTopMargins     = new int[30];
    private static final int[] ranchLeftMargins     = new int[30];
    private static final int[] ranchTopMargins      = new int[30];
    private static final int[] himiparkLeftMargins  = new int[30];
    private static final int[] himiparkTopMargins   = new int[30];
    private static final int[] iceLeftMargins       = new int[30];
    private static final int[] iceTopMargins        = new int[30];
    private static final int[] magicLeftMargins     = new int[30];
    private static final int[] magicTopMargins      = new int[30];
    private static final int[] skyLeftMargins       = new int[30];
    private static final int[] skyTopMargins        = new int[30];
    private static final int[] spaceLeftMargins     = new int[30];
    private static final int[] spaceTopMargins      = new int[30];
    private static final int[] underseaLeftMargins  = new int[30];
    private static final int[] underseaTopMargins   = new int[30];

    /**
     * Example for the factor: a screen 1440 pixels high at density 2.0 gives 1440 / 2 / 720 * 2 =
     * 2.0, so every margin in pixels is doubled.
     */
    static
    {
        // 边距缩放比例
        float scale = DimenUtil.screenHeight / DimenUtil.density / 720.0F * 2.0F;
        // This runs on first use of the class. DimenUtil and ResUtils must already be
        // initialized, and every desert to space margin set is loaded here.
        loadMargins(3, scale);
        // Each of ids 1 to 8 is loaded once. The calls write separate arrays, so their order does
        // not matter.
        loadMargins(8, scale);
        loadMargins(2, scale);
        loadMargins(7, scale);
        loadMargins(6, scale);
        loadMargins(1, scale);
        loadMargins(5, scale);
        loadMargins(4, scale);
    }


    /**
     * Returns the shared static array itself, not a copy.
     */
    public static int[] getBackgrounds(int mapId)
    {
        int[] backgrounds;
        switch (mapId)
        {
            case 3:
                backgrounds = DESERT_BACKGROUNDS;
                break;
            case 8:
                backgrounds = UNDERSEA_BACKGROUNDS;
                break;
            case 2:
                backgrounds = SKYCITY_BACKGROUNDS;
                break;
            case 7:
                backgrounds = HIMIPARK_BACKGROUNDS;
                break;
            case 6:
                backgrounds = ICE_BACKGROUNDS;
                break;
            case 1:
                backgrounds = MAGIC_BACKGROUNDS;
                break;
            case 5:
                backgrounds = RANCH_BACKGROUNDS;
                break;
            case 4:
                backgrounds = SPACE_BACKGROUNDS;
                break;
            default:
                backgrounds = DESERT_BACKGROUNDS;
                break;
        }

        return backgrounds;
    }


    /**
     * Ids outside 1 to 8 get the desert drawable, as in every lookup here.
     */
    public static int getUnlockedButtonRes(int mapId)
    {
        int unlockedButtonId;

        switch (mapId)
        {
            case 3:
                unlockedButtonId = R.drawable.keep_btn_desert_unlocked;
                break;
            case 8:
                unlockedButtonId = R.drawable.keep_btn_undersea_unlocked;
                break;
            case 2:
                unlockedButtonId = R.drawable.keep_btn_skycity_unlocked;
                break;
            case 7:
                unlockedButtonId = R.drawable.keep_btn_himipark_unlocked;
                break;
            case 6:
                unlockedButtonId = R.drawable.keep_btn_iceage_unlocked;
                break;
            case 1:
                unlockedButtonId = R.drawable.keep_btn_magic_unlocked;
                break;
            case 5:
                unlockedButtonId = R.drawable.keep_btn_ranch_unlocked;
                break;
            case 4:
                unlockedButtonId = R.drawable.keep_btn_space_unlocked;
                break;
            default:
                unlockedButtonId = R.drawable.keep_btn_desert_unlocked;
                break;
        }

        return unlockedButtonId;
    }

    /**
     * Same id mapping as getUnlockedButtonRes. Id 6 uses the iceage drawable names.
     */
    public static int getUnlockingButtonRes(int mapId)
    {
        int unlockingButtonId;

        switch (mapId)
        {
            case 3:
                unlockingButtonId = R.drawable.keep_btn_desert_unlocking;
                break;
            case 8:
                unlockingButtonId = R.drawable.keep_btn_undersea_unlocking;
                break;
            case 2:
                unlockingButtonId = R.drawable.keep_btn_skycity_unlocking;
                break;
            case 7:
                unlockingButtonId = R.drawable.keep_btn_himipark_unlocking;
                break;
            case 6:
                unlockingButtonId = R.drawable.keep_btn_iceage_unlocking;
                break;
            case 1:
                unlockingButtonId = R.drawable.keep_btn_magic_unlocking;
                break;
            case 5:
                unlockingButtonId = R.drawable.keep_btn_ranch_unlocking;
                break;
            case 4:
                unlockingButtonId = R.drawable.keep_btn_space_unlocking;
                break;
            default:
                unlockingButtonId = R.drawable.keep_btn_desert_unlocking;
                break;
        }

        return unlockingButtonId;
    }


    /**
     * Lock variant for the same ids. Unknown ids again fall back to desert.
     */
    public static int getLockButtonRes(int mapId)
    {
        int lockButtonId;

        switch (mapId)
        {
            case 3:
                lockButtonId = R.drawable.keep_btn_desert_lock;
                break;
            case 8:
                lockButtonId = R.drawable.keep_btn_undersea_lock;
                break;
            case 2:
                lockButtonId = R.drawable.keep_btn_skycity_lock;
                break;
            case 7:
                lockButtonId = R.drawable.keep_btn_himipark_lock;
                break;
            case 6:
                lockButtonId = R.drawable.keep_btn_iceage_lock;
                break;
            case 1:
                lockButtonId = R.drawable.keep_btn_magic_lock;
                break;
            case 5:
                lockButtonId = R.drawable.keep_btn_ranch_lock;
                break;
            case 4:
                lockButtonId = R.drawable.keep_btn_space_lock;
                break;
            default:
                lockButtonId = R.drawable.keep_btn_desert_lock;
                break;
        }

        return lockButtonId;
    }

    /**
     * Returns the live array, which loadMargins fills in place through this method. Writes made by
     * one caller are seen by every later caller.
     */
    public static int[] getLeftMargins(int mapId)
    {
        int[] leftMargins;

        switch (mapId)
        {
            case 3:
                leftMargins = desertLeftMargins;
                break;
            case 8:
                leftMargins = underseaLeftMargins;
                break;
            case 2:
                leftMargins = skyLeftMargins;
                break;
            case 7:
                leftMargins = himiparkLeftMargins;
                break;
            case 6:
                leftMargins = iceLeftMargins;
                break;
            case 1:
                leftMargins = magicLeftMargins;
                break;
            case 5:
                leftMargins = ranchLeftMargins;
                break;
            case 4:
                leftMargins = spaceLeftMargins;
                break;
            default:
                leftMargins = desertLeftMargins;
                break;
        }

        return leftMargins;
    }

    /**
     * Returns a new array of step entries taken from the map's left margins; sampleArray decides
     * which entries.
     */
    public static int[] sampleLeftMargins(int mapId, int step)
    {
        int[] sourceLeftMargins = getLeftMargins(mapId);

        return sampleArray(sourceLeftMargins, step);
    }

    /**
     * Same sampling as sampleLeftMargins, applied to the map's top margins.
     */
    public static int[] sampleTopMargins(int mapId, int step)
    {
        int[] sourceTopMargins = getTopMargins(mapId);
        return sampleArray(sourceTopMargins, step);
    }

    /**
     * Spreads step picks over the source: fewer than 10 steps take every third entry, 10 to 14
     * take every second, and 15 or more take consecutive entries. Examples: step 9 reads indices
     * 0, 3 and so on up to 24; step 14 reads 0 to 26 by twos; step 20 reads 0 to 19. The last
     * index read is (step - 1) * stride, so with the 30-entry margin tables step must stay at or
     * below 30. Step 0 returns an empty array.
     */
    public static int[] sampleArray(int[] source, int step)
    {
        int stride;

        if (step < 10)
        {
            stride = 3;
        }
        else if (step < 15)
        {
            stride = 2;
        }
        else
        {
            stride = 1;
        }

        // A new array on each call, so changing it does not touch the source.
        int[] sample = new int[step];
        int sourceIndex = 0;

        for (int i=0; i<step; i++)
        {
            sample[i] = source[sourceIndex];
            sourceIndex += stride;
        }

        return sample;
    }

    /**
     * Same id mapping as getLeftMargins, and it likewise returns the live array.
     */
    public static int[] getTopMargins(int mapId)
    {
        int[] topMargins;

        switch (mapId)
        {
            case 3:
                topMargins = desertTopMargins;
                break;
            case 8:
                topMargins = underseaTopMargins;
                break;
            case 2:
                topMargins = skyTopMargins;
                break;
            case 7:
                topMargins = himiparkTopMargins;
                break;
            case 6:
                topMargins = iceTopMargins;
                break;
            case 1:
                topMargins = magicTopMargins;
                break;
            case 5:
                topMargins = ranchTopMargins;
                break;
            case 4:
                topMargins = spaceTopMargins;
                break;
            default:
                topMargins = desertTopMargins;
                break;
        }

        return topMargins;
    }

    /**
     * Fills the map's two arrays from dimen resources named prefix plus 1 to 30, such as
     * desert_leftmargin_1 to desert_leftmargin_30. getDimension returns pixels, and the product
     * with multiple is truncated, so 30.6 times 2.0 becomes 61. getIdentifier returns 0 for a
     * missing name, and getDimension then throws Resources.NotFoundException. Thrown here, that
     * fails class initialization, so all 60 names must exist for each id.
     */
    private static void loadMargins(int mapId, float multiple)
    {
        String leftPrefix = leftMarginPrefix(mapId);
        String topPrefix = topMarginPrefix(mapId);
        // These are the same array objects the public getters return, so filling them here is what
        // the getters expose.
        int[] leftMargins = getLeftMargins(mapId);
        int[] topMargins = getTopMargins(mapId);

        Resources resources = ResUtils.getResources();
        // i is the 0-based array index, and i + 1 gives the 1-based resource suffix.
        for (int i=0; i<30; i++)
        {
            String leftResName = leftPrefix + (i + 1);
            int leftMarginRes = resources.getIdentifier(leftResName, "dimen", AppConfig.PACKAGE_NAME);
            float leftMargin = resources.getDimension(leftMarginRes);

            leftMargins[i] = (int)(leftMargin * multiple);

            String topResName = topPrefix + (i + 1);
            int topMarginRes = resources.getIdentifier(topResName, "dimen", AppConfig.PACKAGE_NAME);
            float topMargin = resources.getDimension(topMarginRes);

            topMargins[i] = (int)(topMargin * multiple);
        }
    }

    /**
     * The resource prefixes differ from the drawable names for some ids: 1, 5 and 4 use
     * magiccastle, happyranch and spacestation, and 6 uses iceage.
     */
    private static String leftMarginPrefix(int mapId)
    {
        String leftPrefix;
        switch (mapId)
        {
            case 3:
                leftPrefix = "desert_leftmargin_";
                break;
            case 8:
                leftPrefix = "undersea_leftmargin_";
                break;
            case 2:
                leftPrefix = "skycity_leftmargin_";
                break;
            case 7:
                leftPrefix = "himipark_leftmargin_";
                break;
            case 6:
                leftPrefix = "iceage_leftmargin_";
                break;
            case 1:
                leftPrefix = "magiccastle_leftmargin_";
                break;
            case 5:
                leftPrefix = "happyranch_leftmargin_";
                break;
            case 4:
                leftPrefix = "spacestation_leftmargin_";
                break;
            default:
                leftPrefix = "desert_leftmargin_";
                break;
        }

        return leftPrefix;
    }

    /**
     * Uses the same theme words as leftMarginPrefix, so both margin sets of a map come from one
     * theme.
     */
    private static String topMarginPrefix(int mapId)
    {
        String topPrefix;
        switch (mapId)
        {
            case 3:
                topPrefix = "desert_topmargin_";
                break;
            case 8:
                topPrefix = "undersea_topmargin_";
                break;
            case 2:
                topPrefix = "skycity_topmargin_";
                break;
            case 7:
                topPrefix = "himipark_topmargin_";
                break;
            case 6:
                topPrefix = "iceage_topmargin_";
                break;
            case 1:
                topPrefix = "magiccastle_topmargin_";
                break;
            case 5:
                topPrefix = "happyranch_topmargin_";
                break;
            case 4:
                topPrefix = "spacestation_topmargin_";
                break;
            default:
                topPrefix = "desert_topmargin_";
                break;
        }

        return topPrefix;
    }

}
