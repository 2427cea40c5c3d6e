package com.elmetia.pp.helpers;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.Plate;
import com.elmetia.pp.prefs.PrefsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地支付渠道与车牌记录。渠道列表存于偏好"local_pay_channels"(JSON)，status为true的渠道即当前选中的渠道；
 * 车牌记录按用户标识存于"local_plates"。
 */
public class ChannelHelper {
    private static List<Channel> channels;

    /**
     * Loads the stored channels once; later calls keep the loaded list.
     */
    public static void init(Activity activity) {
        if (channels == null) {
            refresh(activity);
        }
    }

    public static void refresh(Activity activity) {
        channels = JSON.parseArray(PrefsProvider.getInstance().getString("local_pay_channels", "[]"), Channel.class);
    }

    public static void saveChannels(List<Channel> list) {
        channels = new ArrayList<>(list);
        PrefsProvider.getInstance().putString("local_pay_channels", JSON.toJSONString(list));
    }

    /**
     * The first max channels in stored order, all of them when max is 0 or less.
     */
    public static List<Channel> getChannels(int max) {
        List<Channel> result = new ArrayList<>(channels);
        return max > 0 && result.size() > max ? new ArrayList<>(result.subList(0, max)) : result;
    }

    /**
     * The channels that can recharge, without the one with excludedCode (the wallet cannot
     * recharge itself).
     */
    public static List<Channel> getChannels(String excludedCode) {
        List<Channel> result = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel.isRechargeStatus() && !channel.getCode().equals(excludedCode)) {
                result.add(channel);
            }
        }
        return result;
    }

    public static Channel getChannel(String code) {
        for (Channel channel : channels) {
            if (channel.getCode().equals(code)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * The first checked channel, or null when none is.
     */
    public static Channel getSelected() {
        for (Channel channel : channels) {
            if (channel.isStatus()) {
                return channel;
            }
        }
        return null;
    }

    /**
     * The user's plates with this province abbreviation whose number starts with prefix, newest
     * first.
     */
    public static List<Plate> queryPlates(String identity, String abbr, String prefix) {
        List<Plate> result = new ArrayList<>();
        for (Plate plate : plates().getJSONArray(identity) == null ? new ArrayList<Plate>()
                : plates().getJSONArray(identity).toJavaList(Plate.class)) {
            if (plate.getAbbr().equals(abbr) && plate.getNo().startsWith(prefix)) {
                result.add(0, plate);
            }
        }
        return result;
    }

    /**
     * A plate the user already has is not added again; a new one gets the next free ID.
     */
    public static void savePlate(String identity, Plate plate) {
        JSONObject all = plates();
        int nextId = 1;
        for (String key : all.keySet()) {
            for (Plate p : all.getJSONArray(key).toJavaList(Plate.class)) {
                nextId = Math.max(nextId, p.getID() + 1);
            }
        }
        List<Plate> mine = all.getJSONArray(identity) == null ? new ArrayList<Plate>() : all.getJSONArray(identity).toJavaList(Plate.class);
        for (Plate p : mine) {
            if (p.getAbbr().equals(plate.getAbbr()) && p.getNo().equals(plate.getNo())) {
                return;
            }
        }
        plate.setID(nextId);
        mine.add(plate);
        all.put(identity, mine);
        PrefsProvider.getInstance().putString("local_plates", all.toJSONString());
    }

    public static void deletePlate(int id) {
        JSONObject all = plates();
        for (String key : all.keySet()) {
            List<Plate> list = all.getJSONArray(key).toJavaList(Plate.class);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getID() == id) {
                    list.remove(i);
                }
            }
            all.put(key, list);
        }
        PrefsProvider.getInstance().putString("local_plates", all.toJSONString());
    }

    private static JSONObject plates() {
        return JSON.parseObject(PrefsProvider.getInstance().getString("local_plates", "{}"));
    }
}
