/*
 * Holds one plan entry: node counts, remaining days, name, rewards, panel status, step-limit type
 * and icon, with a getter and setter for each field. The plan-list and recommendation loaders fill
 * lists of these from responses. Instances move between Android components as Parcelables, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * isComplete works out completion from the two node counts and never reads status.
 */
package com.syridex.keep.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridex.mark.UnMix;

public class KeepMenu implements Parcelable, UnMix {
    /**
     * *************** 目前成就面板状态值 ******************
     */
    // 未领取
    public static final int
            STATUS_UNCLAIM = 0;
    // 进行中
    public static final int
            STATUS_RUNNING = 1;
    // 已达成
    public static final int
            STATUS_DONE = 2;
    // 已过期
    public static final int
            STATUS_EXPIRED = 3;

    /**
     * No constant here has the value 4, and setStatus accepts any int without checking it against
     * these values.
     */
    public static final int
            STATUS_COMPLETE = 5;


    /**
     * 步数限制类型
     */
    // 无步数限制
    public static final int
            LIMIT_TYPE_NONE = 0;
    // 全局步数限制
    public static final int
            LIMIT_TYPE_GLOBAL = 1;
    // 分节点步数限制
    public static final int
            LIMIT_TYPE_NODE = 2;
    /**
     * 全部分节点数
     */
    private int all_step_count;
    /**
     * 剩余天数
     */
    private int time_limit;
    /**
     * 成就名称
     */
    private String name;
    /**
     * 完成分节点数
     */
    private int finish_step_count;
    /**
     * 单钻奖励
     */
    private int diamond_reward;
    /**
     * 单星奖励
     */
    private int star_reward;
    /**
     * 面板状态
     */
    private int status;
    /**
     * 档案id
     */
    private int id;
    /**
     * 目标描述
     */
    private String desc;
    /**
     * 物品奖励
     */
    private String goods_reward;
    /**
     * 已领取的实物奖品
     */
    private String goods_reward_name;
    /**
     * 步数限制类型
     * 0-无限制；
     * 1-全局限制；
     * 2-节点限制
     */
    private int limit_type;
    /**
     * 图标
     */
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getAll_step_count() {
        return all_step_count;
    }

    public void setAll_step_count(int all_step_count) {
        this.all_step_count = all_step_count;
    }

    public int getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(int time_limit) {
        this.time_limit = time_limit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFinish_step_count() {
        return finish_step_count;
    }

    public void setFinish_step_count(int finish_step_count) {
        this.finish_step_count = finish_step_count;
    }

    public int getDiamond_reward() {
        return diamond_reward;
    }

    public void setDiamond_reward(int diamond_reward) {
        this.diamond_reward = diamond_reward;
    }

    public int getStar_reward() {
        return star_reward;
    }

    public void setStar_reward(int star_reward) {
        this.star_reward = star_reward;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGoods_reward() {
        return goods_reward;
    }

    public void setGoods_reward(String goods_reward) {
        this.goods_reward = goods_reward;
    }

    /**
     * The value should be one of LIMIT_TYPE_NONE, LIMIT_TYPE_GLOBAL or LIMIT_TYPE_NODE (0, 1, 2),
     * the same numbers as PlanLimitCodes, but setLimit_type stores any int.
     */
    public int getLimit_type() {
        return limit_type;
    }

    public String getGoods_reward_name() {
        return goods_reward_name;
    }

    public void setGoods_reward_name(String goods_reward_name) {
        this.goods_reward_name = goods_reward_name;
    }

    public void setLimit_type(int limit_type) {
        this.limit_type = limit_type;
    }

    /**
     * Compares the two counts for exact equality: 5 of 5 gives true, 3 of 5 false, 6 of 5 false,
     * and 0 of 0 true, so an entry with no nodes counts as complete.
     */
    public boolean isComplete() {
        return all_step_count == finish_step_count;
    }

    /**
     * Leaves every int field at 0 and every String at null until setters run.
     */
    public KeepMenu() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints and strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is all_step_count, time_limit, limit_type, name, finish_step_count,
        // diamond_reward, star_reward, status, id, desc, goods_reward, goods_reward_name, icon.
        // Note that limit_type comes third, not in declaration order. The Parcel constructor must
        // read in exactly this order, or every later value lands in the wrong field.
        dest.writeInt(this.all_step_count);
        dest.writeInt(this.time_limit);
        dest.writeInt(this.limit_type);
        dest.writeString(this.name);
        dest.writeInt(this.finish_step_count);
        dest.writeInt(this.diamond_reward);
        dest.writeInt(this.star_reward);
        dest.writeInt(this.status);
        dest.writeInt(this.id);
        dest.writeString(this.desc);
        dest.writeString(this.goods_reward);
        dest.writeString(this.goods_reward_name);
        dest.writeString(this.icon);
    }

    /**
     * Reads in the same sequence writeToParcel writes. A null string that was written with
     * writeString comes back as null.
     */
    protected KeepMenu(Parcel in) {
        this.all_step_count = in.readInt();
        this.time_limit = in.readInt();
        this.limit_type = in.readInt();
        this.name = in.readString();
        this.finish_step_count = in.readInt();
        this.diamond_reward = in.readInt();
        this.star_reward = in.readInt();
        this.status = in.readInt();
        this.id = in.readInt();
        this.desc = in.readString();
        this.goods_reward = in.readString();
        this.goods_reward_name = in.readString();
        this.icon = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR field so that Parcel reads can rebuild single
     * entries and arrays.
     */
    public static final Creator<KeepMenu> CREATOR = new Creator<KeepMenu>() {
        public KeepMenu createFromParcel(Parcel source) {
            return new KeepMenu(source);
        }

        public KeepMenu[] newArray(int size) {
            return new KeepMenu[size];
        }
    };
}
