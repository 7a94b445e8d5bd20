/*
 * String constants used both as preference keys and as request parameter names and values;
 * PlaylistBinder stores its playlist index under AUDIO_INDEX and sends ACTION,
 * STORY_EPISODE_DETAIL and ID to fetch one episode. As static final Strings set from literals they
 * are compile-time constants, copied into each class that uses them, so a changed value only takes
 * effect in classes recompiled against it. Every value here is distinct, so no two constants
 * collide when used as keys in one store, and a new constant needs a value not already taken.
 */
package com.syridex.core.constant;

/**
 * 通用 key
 */
public class PrefKeys
{
    public final static String CONFIG = "config";
    public final static String VERSION = "version";
    public final static String PLAN_ID = "plan_id";
    public final static String STEP_ID = "step_id";
    public final static String TASK_ID = "task_id";
    public final static String GET_BOOK = "get_book";
    public final static String SELFINFO = "selfinfo";
    public final static String PLAN_MAP = "plan_map";
    public final static String DONE_TASK = "done_task";
    public final static String TASK_DATA = "task_data";
    public final static String BOOK_PATH = "book_path";
    public final static String PLAN_STATUS = "plan_status";
    public final static String RESOURCE_ID = "resource_id";
    public final static String LOCK_SCREEN = "lock_screen";
    public final static String EXTEND_DAYS = "extend_days";
    public final static String EXTEND_PLAN_TIME = "extend_plan_time";
    public final static String EXTEND_PLAN_STEP_TIME = "extend_plan_step_time";
    public final static String IDENTITY = "identity";
    public final static String READ_DONE = "read_done";
    public final static String PASSWORD = "password";
    public final static String SMS_CODE = "sms_code";
    public final static String MUSIC_ON = "music_on";
    public final static String SOUND_ON = "sound_on";
    public final static String APP_INDEX = "app_index";
    public final static String STORY_LIST = "story_list";
    public final static String STU_PROFILE = "stu_profile";
    /**
     * PlaylistBinder saves the playlist index under this key and reads it back with a default of
     * 0, so changing the value makes a saved index fall back to the first episode.
     */
    public final static String AUDIO_INDEX = "audio_index";
    public final static String STORY_DETAIL = "story_detail";
    public final static String STORY_ALL_EPISODES = "story_all_episodes";
    /**
     * Used as the value of the ACTION parameter, not as a key, when PlaylistBinder requests one
     * episode's details.
     */
    public final static String STORY_EPISODE_DETAIL = "story_episode_detail";
    public final static String DOWNLOAD_DISNEY_BOOK = "download_disney_book";
    public final static String RESET_PHOTO = "reset_photo";
    public final static String SIGNUP_BETATEST = "signup_betatest";
    public final static String PASSWORD_TYPE = "password_type";
    public final static String FORGET_PASSWORD = "forget_password";
    public final static String P_PARAM = "p";
    public final static String CATEGORY_ID = "category_id";
    public final static String DISNEY_BOOK_LIST = "disney_book_list";

    public final static String EXTRA_UNIT_ID = "extra_unit_id";
    public final static String EXTRA_ID = "extra_id";
    public final static String EXTRA_DATA = "extra_data";
    public final static String EXTRA_NAME = "extra_name";
    public final static String EXTRA_TYPE = "extra_type";

    public final static String WORD_INDEX = "word_index";
    public final static String WORD_BOOK_INDEX = "word_book_index";
    
    public final static String FINISH_WORD_BOOK_CHAPTER = "finish_word_book_chapter";
    public final static String LEARN_WORD_BOOK_CHAPTER = "learn_word_book_chapter";
    public final static String LEARNING_TYPE = "learning_type";

    public final static String QQ_LOGIN = "qq_login";
    public final static String WECHAT_LOGIN = "wechat_login";

    public final static String OPENID = "openid";
    public final static String UNIONID = "unionid";
    /**
     * Paired with the episode id, turned into a string, in that same episode request.
     */
    public final static String ID = "id";

    public final static String APP = "app";
    public final static String CAT = "cat";
    public final static String URL = "url";
    public final static String STEP = "step";
    public final static String BOOK = "book";
    public final static String KEEP = "keep";
    public final static String SEND = "send";
    public final static String TYPE = "type";
    public final static String HIMI = "himi";
    public final static String INDEX = "index";
    public final static String SCENE = "scene";
    public final static String UTYPE = "utype";
    public final static String STATE = "state";
    public final static String LEVEL = "level";
    public final static String PHOTO = "photo";
    public final static String LOGIN = "login";
    public final static String BINDER = "binder";
    public final static String BUTTON = "button";
    /**
     * Request parameter name whose value selects the operation; PlaylistBinder passes
     * STORY_EPISODE_DETAIL with it.
     */
    public final static String ACTION = "action";
    public final static String SIGNIN = "signin";
    public final static String CAMPUS = "campus";
    public final static String MOBILE = "mobile";
    public final static String LOGOUT = "logout";
    public final static String REASON = "reason";
    public final static String NEWPWD = "newpwd";
    public final static String NAME = "name";
    public final static String SEX = "sex";
    public final static String ACCESS_TOKEN = "access_token";
    public final static String STARS = "stars";
    public final static String AVATAR = "avatar";
    public final static String BUY_AVATAR = "buy_avatar";

    public final static String SHOW_GUIDE = "show_guide";

    public final static String UPDATE_INFO = "update_info";
    public final static String BIRTHDAY = "birthday";
    public final static String PHOTO_ID = "photo_id";

    public final static String USER_REWARDS = "user_rewards";
    public final static String DATE = "date";
    public final static String CHECKIN = "checkin";
    public final static String CHECKIN_DETAIL = "checkin_detail";
    public final static String CHECKIN_REWARD = "checkin_reward";
    public final static String CHECKIN_REWARDS_STATE = "checkin_rewards_state";
    public final static String CHECKIN_DATE = "checkin_date";

    public final static String PRODUCT_ID = "product_id";
    public final static String COUNT = "count";
    public final static String PAY_TYPE = "pay_type";
    public final static String APPID = "appid";
    public final static String USER_PLAN_ID = "user_plan_id";

}
