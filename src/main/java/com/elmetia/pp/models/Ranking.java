package com.elmetia.pp.models;

import java.util.List;

/**
 * 积分排行榜
 */
public class Ranking {
    private Mine mine;// 我的排名
    private List<Mine> rows;// 榜单

    public Mine getMine() {
        return mine;
    }

    public void setMine(Mine mine) {
        this.mine = mine;
    }

    public List<Mine> getRows() {
        return rows;
    }

    public void setRows(List<Mine> rows) {
        this.rows = rows;
    }

    /**
     * 榜单中的一行
     */
    public static class Mine {
        private int ranking;// 名次，0 为无名次
        private int total_value;// 总积分
        private RewardLevel level;
        private User user;

        public int getRanking() {
            return ranking;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }

        public String getFormatRanking() {
            return ranking > 0 ? String.valueOf(ranking) : "--";
        }

        public void setTotal_value(int total_value) {
            this.total_value = total_value;
        }

        public String getFormatTotalValue() {
            return String.valueOf(total_value);
        }

        public RewardLevel getLevel() {
            return level;
        }

        public void setLevel(RewardLevel level) {
            this.level = level;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }
}
