/*
 * Holds the signed-in user's profile. RegisterActivity stores it in CoreApplication.selfInfo, and
 * DailyRewardView updates its stars and diamonds there after a claim.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's profile (action=stu_profile, sign-in answers; stored in prefs "selfinfo").
 */
public class Selfinfo implements UnMix {
    public String user_id;
    public String nickname;
    public String photo;
    public int stars;
    public int diamonds;
    public int birth_year;
    /**
     * Starts as an empty list rather than null for an instance built with new.
     */
    public List<Integer> buy_avatars = new ArrayList<>();

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getStars() {
        return stars;
    }

    /**
     * DailyRewardView copies a claim answer's stars into the shared profile with this.
     */
    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }
}
