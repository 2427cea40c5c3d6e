/*
 * Holds one parking lot's details as a Serializable bean: location, charge text and fee lists,
 * realtime free-space data, services, tags, street views and a nested ParkingCard, each behind a
 * plain getter and setter. A few getters build display values instead of returning a field.
 * getParkType and getParkChargeType turn the int codes type and charge into localized strings
 * through ResourceHelper. getRealtimeNo parses a count out of the realtime object's description,
 * and getRealtimeColor grades that count into a color resource id. getBid and getUuid return "" in
 * place of a null or empty value.
 */
package com.elmetia.pp.models;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.banner.NewsBannerItem;

import lib.text.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParkDetail implements Serializable {
    /**
     * A fixed id keeps previously serialized ParkDetail objects readable after recompiling, as
     * long as field changes stay serialization-compatible; changing it makes those old serialized
     * forms fail to load.
     */
    private static final long serialVersionUID = -1958612660512087197L;

    private String bid;
    private String address;
    /**
     * Charge code: only 0 gets the free label in getParkChargeType and makes isCharge true; every
     * other value, negative ones included, gets the toll label.
     */
    private int charge;
    private String charge_desc;
    //支付详情的数据。
    private List<ChargeFee> charge_fees;
    private String charge_rule_url;
    private String charge_simple_desc;
    private String create_time;
    private String device;
    private String enter_free_desc;
    private short favorite;
    private List<String> fee_estimates;
    private int free_parking;
    /**
     * Read by isInside, which is true only for exactly 1; the default 0 and any other value give
     * false.
     */
    private int inside;

    private double latitude;
    private double longitude;

    private String name;
//周边新闻
    private List<NewsBannerItem> news;
    private ParkingCard parking_card;
    //停车预估费用。
    private ChargeFee usual_fee;
    /**
     * Read by isContracted, which is true only for exactly 1, so an unset value counts as not
     * contracted.
     */
    private short contracted;

    private String plate_tips;
    /**
     * Package-private, unlike the other fields, so code in this package can read it without
     * getRealtime. getRealtimeNo and getRealtimeColor take their count from this object, not from
     * the realtime_desc field below.
     */
    ParkSapceDetail realtime;
    private String realtime_desc;//剩余车位

    private String simple_remark;
    private String street_image;//街景

    /**
     * Declared as ArrayList rather than List, so setStreets callers must pass that concrete type.
     */
    private ArrayList<Street> streets;
    /**
     * Read by isTesting, which treats 0, the default, as true.
     */
    private int testing;
    private String testing_url;
    private List<ParkService> services;
    private List<ParkTag> tags;
    /**
     * 1路边、2地面、3室内
     */
    private int type;
    private String uuid;

    private RealtimePrediction realtime_prediction;
    private String remark;

    /**
     * Per-instance flag, default false, changed only through setSelected and not derived from any
     * other field; isCheapest below works the same way.
     */
    private boolean isSelected;

    private boolean isCheapest;

    public String getCharge_desc() {
        return charge_desc;
    }

    public String getDevice() {
        return device;
    }

    /**
     * 获取停车场类型名称
     */
    public String getParkType() {
        // Type 1, 2 or 3 maps to a localized name; any other code, such as the default 0, gives ""
        // so callers can show the result without a null check.
        switch (this.type) {
            case 1:
                return ResourceHelper.getString(R.string.park_type_road);
            case 2:
                return ResourceHelper.getString(R.string.park_type_ground);
            case 3:
                return ResourceHelper.getString(R.string.park_type_indoor);
            default:
                return "";
        }
    }

    /**
     * 收费类型
     */
    public String getParkChargeType() {
        String tagStr;
        // Only 0 selects the free label. 1, 2, 3, 4, -1 and the default branch all resolve to the
        // same toll string, so a new code needs its own case only if it should read differently.
        switch (this.charge) {
            case 0:
                tagStr = ResourceHelper.getString(R.string.park_toll_type_free);
                break;
            case 1:
            case 2:
            case -1:
            case 3:
                tagStr = ResourceHelper.getString(R.string.park_toll_type_toll);
                break;
            case 4:
                tagStr = ResourceHelper.getString(R.string.park_toll_type_toll);
                break;
            default:
                tagStr = ResourceHelper.getString(R.string.park_toll_type_toll);
                break;
        }
        return tagStr;
    }

    public boolean isCharge() {
        // True only when charge is 0, the same code that getParkChargeType shows with the free
        // label.
        return charge == 0;
    }

    public boolean isInside() {
        return inside == 1;
    }

    public boolean isContracted() {
        return contracted == 1;
    }

    public boolean isHaveRealtime() {
        // Tests this object's own realtime_desc, not the description inside realtime. It can
        // therefore be true while getRealtimeNo returns 0 (realtime null), or false while
        // getRealtimeNo returns a count.
        return !StringUtils.isEmpty(realtime_desc);
    }

    public String getUuid() {
        // A uuid that StringUtils.isEmpty reports empty comes back as "", so callers can compare
        // or concatenate it without a null check.
        return StringUtils.isEmpty(uuid) ? "" : uuid;
    }

    public int getRealtimeNo() {
        // Returns 0 when realtime is null or StringUtils.isEmpty reports its description empty.
        // Otherwise it strips every '+', '-', '>' and '<' and parses the rest, so "30+" gives 30
        // and "<5" gives 5. Any other character left over, such as a space or a unit, makes
        // Integer.parseInt throw NumberFormatException, which is not caught here.
        return getRealtime() == null || StringUtils.isEmpty(getRealtime().getRealtime_desc()) ? 0 : Integer.parseInt(getRealtime().getRealtime_desc().replace("+", "").replace("-", "").replace(">", "").replace("<", ""));
    }

    /**
     * Returns a color resource id, not a color value. A count of 9 gives the red id, 10 through 29
     * the orange id, and 30 or more the green id; a missing realtime parses as 0 and so gives red.
     * getRealtimeNo is called up to three times, so each call reparses the description and any
     * parse failure is thrown from here.
     */
    public int getRealtimeColor() {
        //颜色：
        // >= 30   正常    C02BA7C
        // >= 10	 警告    CE3A401
        // < 10	空位少	   CF44532
        return this.getRealtimeNo() < 10 ? R.color.red_F44532 : (this.getRealtimeNo() >= 10 && this.getRealtimeNo() < 30) ?
                R.color.orange_E3A401 : R.color.green_02BA7C;

    }

    public boolean isTesting() {
        // True when testing is 0, which is also the value of a new instance; any nonzero value
        // gives false.
        return testing == 0;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(final boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isCheapest() {
        return isCheapest;
    }

    public void setCheapest(final boolean isCheapest) {
        this.isCheapest = isCheapest;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing ParkDetail and
     * can only be created through one (outer.new ParkingCard()). Serializing it also writes that
     * outer object. It declares no serialVersionUID, so the runtime computes one from its
     * structure.
     */
    public class ParkingCard implements Serializable {
        String area;
        String city;
        String provincev;
        String shortening;

        public String getArea() {
            return area;
        }

        public String getCity() {
            return city;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getProvincev() {
            return provincev;
        }

        public void setProvincev(String provincev) {
            this.provincev = provincev;
        }

        public String getShortening() {
            return shortening;
        }

        public void setShortening(String shortening) {
            this.shortening = shortening;
        }
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBid() {
        // A bid that StringUtils.isEmpty reports empty comes back as "", never null.
        return StringUtils.isEmpty(bid) ? "" : bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public void setCharge_desc(String charge_desc) {
        this.charge_desc = charge_desc;
    }

    public List<ChargeFee> getCharge_fees() {
        // Returns the stored list itself, so a caller that changes it changes this object's data.
        return charge_fees;
    }

    public void setCharge_fees(List<ChargeFee> charge_fees) {
        this.charge_fees = charge_fees;
    }

    public String getCharge_rule_url() {
        return charge_rule_url;
    }

    public void setCharge_rule_url(String charge_rule_url) {
        this.charge_rule_url = charge_rule_url;
    }

    public String getCharge_simple_desc() {
        return charge_simple_desc;
    }

    public void setCharge_simple_desc(String charge_simple_desc) {
        this.charge_simple_desc = charge_simple_desc;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getEnter_free_desc() {
        return enter_free_desc;
    }

    public void setEnter_free_desc(String enter_free_desc) {
        this.enter_free_desc = enter_free_desc;
    }

    public short getFavorite() {
        return favorite;
    }

    public void setFavorite(short favorite) {
        this.favorite = favorite;
    }

    public List<String> getFee_estimates() {
        return fee_estimates;
    }

    public void setFee_estimates(List<String> fee_estimates) {
        this.fee_estimates = fee_estimates;
    }

    public int getFree_parking() {
        return free_parking;
    }

    public void setFree_parking(int free_parking) {
        this.free_parking = free_parking;
    }

    public void setInside(int inside) {
        this.inside = inside;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<NewsBannerItem> getNews() {
        return news;
    }

    public void setNews(List<NewsBannerItem> news) {
        this.news = news;
    }

    public ParkingCard getParking_card() {
        return parking_card;
    }

    public void setParking_card(ParkingCard parking_card) {
        this.parking_card = parking_card;
    }

    public ChargeFee getUsual_fee() {
        return usual_fee;
    }

    public void setUsual_fee(ChargeFee usual_fee) {
        this.usual_fee = usual_fee;
    }

    public void setContracted(short contracted) {
        this.contracted = contracted;
    }

    public String getPlate_tips() {
        return plate_tips;
    }

    public void setPlate_tips(String plate_tips) {
        this.plate_tips = plate_tips;
    }

    public ParkSapceDetail getRealtime() {
        return realtime;
    }

    public void setRealtime(ParkSapceDetail realtime) {
        this.realtime = realtime;
    }

    public String getRealtime_desc() {
        return realtime_desc;
    }

    public void setRealtime_desc(String realtime_desc) {
        this.realtime_desc = realtime_desc;
    }

    public String getSimple_remark() {
        return simple_remark;
    }

    public void setSimple_remark(String simple_remark) {
        this.simple_remark = simple_remark;
    }

    public String getStreet_image() {
        return street_image;
    }

    public void setStreet_image(String street_image) {
        this.street_image = street_image;
    }

    public ArrayList<Street> getStreets() {
        // Returns the stored ArrayList itself; edits by the caller show up in this object.
        return streets;
    }

    public void setStreets(ArrayList<Street> streets) {
        this.streets = streets;
    }

    public int getTesting() {
        return testing;
    }

    public void setTesting(int testing) {
        this.testing = testing;
    }

    public String getTesting_url() {
        return testing_url;
    }

    public void setTesting_url(String testing_url) {
        this.testing_url = testing_url;
    }

    public List<ParkService> getServices() {
        return services;
    }

    public void setServices(List<ParkService> services) {
        this.services = services;
    }

    public List<ParkTag> getTags() {
        return tags;
    }

    public void setTags(List<ParkTag> tags) {
        this.tags = tags;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public RealtimePrediction getRealtime_prediction() {
        return realtime_prediction;
    }

    public void setRealtime_prediction(RealtimePrediction realtime_prediction) {
        this.realtime_prediction = realtime_prediction;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
