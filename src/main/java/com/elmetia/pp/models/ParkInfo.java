/*
 * Holds one parking order or record as a Serializable bean: plate and card, park identity, enter
 * and leave times, amounts, payment serials, coupons, channels and a ProcessingState. Most members
 * are plain getters and setters. The rest turn raw fields into display values: getSafeName falls
 * back from name to park_name, getFormatPlate spaces the plate, getFormatFreeValue sums the free
 * amounts, and getProcessing and getProcessingTextColor map the same state to a label and a color
 * resource id. Several numeric fields are read as booleans by comparing with 1 (recognition,
 * monthcard, coupon_available), while isTesting compares testing with 0.
 */
package com.elmetia.pp.models;

import com.elmetia.pp.R;

import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class ParkInfo implements Serializable {

    /**
     * Fixed at 1L. Changing it makes previously serialized ParkInfo objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int buffer_time;
    private String card;
    private String card_hardware;
    private String channel_name;
    private List<Channel> channels;
    private String chinaroad;
    private Coupon suggest_coupon;
    private Coupon previous_discount;
    private int complaint;
    private int coupon_available;
    private String create_time;
    private String enter_time;
    private double latitude;
    private String leave_time;
    private double longitude;
    private String merchant;
    private int monthcard;
    private String name;
    private Notice notice;
    private int paid;
    private String park_name;
    private String plate;
    private int postpaid;
    private int prepaid;
    private int remaining_time;
    private String id;
    /**
     * Read by isReconition, which is true only for exactly 1.
     */
    private short recognition;
    private String self_order;
    private int testing;
    private String testing_url;
    private short pay_type;//支付类型
    private String pay_order;
    private int pay_value;
    private String pay_serial;
    private String pay_time;
    private int ticket_type;
    private String ticket_formated;
    private String free_description;
    private int free_value;
    private int free_time;
    private int discount_value;
    private int parking_time;
    private int total_value;
    private String result_time;
    private String trade_serial;
    /**
     * A boxed Integer, unlike the int amount fields, so it can be null. getValue passes null
     * through, and unboxing that null into an int throws NullPointerException.
     */
    private Integer value;
    private int displayValue;
    private String parking_serial;
    private String park_image;
    /**
     * Null until set. checkProcessingState, getProcessing and getProcessingTextColor each handle
     * null without throwing. Java serialization writes enum constants by name, so renaming a
     * ProcessingState constant breaks reading previously serialized ParkInfo objects.
     */
    private ProcessingState processing_state;
    private String ticket;
    private String voucher;
    private String park_uuid;
    private String pay_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPrepaid() {
        return prepaid;
    }

    public void setPrepaid(int prepaid) {
        this.prepaid = prepaid;
    }

    public int getRemaining_time() {
        return remaining_time;
    }

    public void setRemaining_time(int remaining_time) {
        this.remaining_time = remaining_time;
    }

    public short getPay_type() {
        return pay_type;
    }

    public void setPay_type(short pay_type) {
        this.pay_type = pay_type;
    }

    /**
     * Per-instance flag, default false, declared here among the accessors. It changes only through
     * setSelected and is not derived from any other field.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(final boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getPaid() {
        return paid;
    }

    public int getTesting() {
        return testing;
    }

    public String getTesting_url() {
        return testing_url;
    }

    public void setTesting_url(String testing_url) {
        this.testing_url = testing_url;
    }

    public boolean isTesting() {
        // True when testing is 0, the default, so a new instance reports true until setTesting
        // stores a nonzero value.
        return testing == 0;
    }

    public String getPark_name() {
        return park_name;
    }

    public String getSelf_order() {
        return self_order;
    }

    public void setSelf_order(String self_order) {
        this.self_order = self_order;
    }

    public void setTesting(int testing) {
        this.testing = testing;
    }

    public void setPark_name(String park_name) {
        this.park_name = park_name;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getParking_serial() {
        return parking_serial;
    }

    public boolean isReconition() {
        // Only a recognition of exactly 1 gives true; getRecognition returns the raw short.
        return recognition == 1;
    }

    public short getRecognition() {
        return recognition;
    }

    public void setRecognition(short recognition) {
        this.recognition = recognition;
    }

    /**
     * 简单名称
     */
    public String getName() {
        // Returns the raw field, possibly null or blank; getSafeName is the variant with
        // fallbacks.
        return this.name;
    }

    public String getSafeName() {
        // Falls back in order: name if StringUtils.isBlank reports it non-blank, then park_name
        // under the same test, then "". For example, a null name with park_name "North" gives
        // "North". It never returns null.
        if (!StringUtils.isBlank(name)) {
            return name;
        } else {
            return !StringUtils.isBlank(park_name) ? park_name : "";
        }
    }

    public int getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(int displayValue) {
        this.displayValue = displayValue;
    }

    public String getPlate() {
        // A plate that StringUtils.isEmpty reports empty becomes "", so callers get no null.
        return StringUtils.isEmpty(plate) ? "" : plate;
    }

    public String getCard() {
        return StringUtils.isEmpty(card) ? "" : card;
    }

    public String getFormatPlate() {
        // Inserts one space after the first two characters, so "AB12345" becomes "AB 12345" and a
        // two-character plate gives "AB ". A non-empty plate must have at least two characters, or
        // substring(0, 2) throws StringIndexOutOfBoundsException.
        return StringUtils.isEmpty(plate) ? "" : "" + plate.substring(0, 2) + " " + plate.substring(2, plate.length());
    }

    public String getCard_hardware() {
        return card_hardware;
    }

    public void setCard_hardware(String card_hardware) {
        this.card_hardware = card_hardware;
    }

    public String getChannel_name() {
        // Substitutes a fixed placeholder text when channel_name is blank, so this getter never
        // returns null or blank.
        return StringUtils.isBlank(channel_name) ? "未知" : channel_name;
    }

    public String getChinaroad() {
        return chinaroad;
    }

    public int getComplaint() {
        return complaint;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getEnter_time() {
        return enter_time;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLeave_time() {
        return leave_time;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isMonthcard() {
        // True only when monthcard is exactly 1.
        return monthcard == 1;
    }

    public Notice getNotice() {
        return notice;
    }

    public String getPay_serial() {
        return pay_serial;
    }

    public void setPay_serial(String pay_serial) {
        this.pay_serial = pay_serial;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public int getPostpaid() {
        return postpaid;
    }

    public int getTicket_type() {
        return ticket_type;
    }

    public void setTicket_type(int ticket_type) {
        this.ticket_type = ticket_type;
    }

    public String getTicket_formated() {
        return ticket_formated;
    }

    public void setTicket_formated(String ticket_formated) {
        this.ticket_formated = ticket_formated;
    }

    public String getFree_description() {
        return free_description;
    }

    public void setFree_description(String free_description) {
        this.free_description = free_description;
    }

    public int getFree_value() {
        return free_value;
    }

    public void setFree_value(int free_value) {
        this.free_value = free_value;
    }

    public int getDiscount_value() {
        return discount_value;
    }

    public void setDiscount_value(int discount_value) {
        this.discount_value = discount_value;
    }

    public void setPostpaid(int postpaid) {
        this.postpaid = postpaid;
    }

    public boolean isCoupon_available() {
        // True only when coupon_available is exactly 1; the raw int has no getter.
        return 1 == coupon_available;
    }

    public void setCoupon_available(int coupon_available) {
        this.coupon_available = coupon_available;
    }

    public int getPay_value() {
        return pay_value;
    }

    public void setPay_value(int pay_value) {
        this.pay_value = pay_value;
    }

    public int getParking_time() {
        return parking_time;
    }

    public int getTotal_value() {
        return total_value;
    }


    public void setParking_time(int parking_time) {
        this.parking_time = parking_time;
    }

    public String getPay_order() {
        return pay_order;
    }

    public void setPay_order(String pay_order) {
        this.pay_order = pay_order;
    }

    public void setTotal_value(int total_value) {
        this.total_value = total_value;
    }

    public String getFormatTotalValue() {
        // Passes total_value through DistanceFormatter.format and adds no unit suffix, unlike
        // getFormatFreeValue.
        return DistanceFormatter.format(this.total_value);
    }

    public String getFormatFreeValue() {
        // Adds free_value and discount_value. A positive sum is formatted and suffixed with 元, so
        // 100 + 50 formats 150. A sum of 0 or below returns the placeholder 无 instead of a number.
        return this.free_value + this.discount_value > 0 ? DistanceFormatter.format(this.free_value + this.discount_value) + "元" : "无";
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Coupon getSuggest_coupon() {
        return suggest_coupon;
    }

    public void setSuggest_coupon(Coupon suggest_coupon) {
        this.suggest_coupon = suggest_coupon;
    }

    public Coupon getPrevious_discount() {
        return previous_discount;
    }

    public void setPrevious_discount(Coupon previous_discount) {
        this.previous_discount = previous_discount;
    }

    public int getFree_time() {
        return free_time;
    }

    public void setFree_time(int free_time) {
        this.free_time = free_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getResult_time() {
        return result_time;
    }

    public void setResult_time(String result_time) {
        this.result_time = result_time;
    }

    public String getTrade_serial() {
        return trade_serial;
    }

    public void setTrade_serial(String trade_serial) {
        this.trade_serial = trade_serial;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setChinaroad(String chinaroad) {
        this.chinaroad = chinaroad;
    }

    public void setComplaint(int complaint) {
        this.complaint = complaint;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setParking_serial(String parking_serial) {
        this.parking_serial = parking_serial;
    }

    public void setEnter_time(String enter_time) {
        this.enter_time = enter_time;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLeave_time(String leave_time) {
        this.leave_time = leave_time;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMonthcard(int monthcard) {
        this.monthcard = monthcard;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getPark() {
        // Returns the same field as getPark_uuid; both read park_uuid.
        return park_uuid;
    }

    public String getPark_uuid() {
        return park_uuid;
    }

    public void setPark_uuid(String park_uuid) {
        this.park_uuid = park_uuid;
    }

    public int getBuffer_time() {
        return buffer_time;
    }

    public void setBuffer_time(int buffer_time) {
        this.buffer_time = buffer_time;
    }

    public String getPark_image() {
        return park_image;
    }


    public void setPark_image(String park_image) {
        this.park_image = park_image;
    }

    public boolean checkProcessingState() {
        // Enum constants are singletons, so == identifies success. A null state gives false
        // instead of throwing.
        return ProcessingState.success == processing_state;
    }

    /**
     * 根据不同状态返回不同值
     */
    public String getProcessing() {
        // Needed because a switch on a null enum value throws NullPointerException.
        if (this.processing_state == null) {
            return "";
        }
        // refunded, revoked and overdraft each get their own label, and paying and notifying share
        // one. success and unknown show "". Keep this mapping in step with getProcessingTextColor
        // when adding a constant.
        switch (this.processing_state) {
            case refunded:
                return ("已退款");
            case success:
                return ("");
            case paying:
                return "处理中";
            case notifying:
                return "处理中";
            case revoked:
                return "核对中";
            case overdraft:
                return "待补缴";

            case unknown:
                return "";

        }
        // Java does not treat an enum switch as exhaustive, so this return is needed to compile.
        // Every current constant already returns from a case above.
        return "";
    }

    /**
     * Returns a color resource id paired with getProcessing: green for refunded, orange for paying
     * and notifying, red for revoked and overdraft, and the neutral text color for success,
     * unknown and null.
     */
    public int getProcessingTextColor() {
        if (this.processing_state == null) {
            return R.color.color_3c4248;
        }
        switch (this.processing_state) {
            case refunded:
                return (R.color.green_02BA7C);
            case success:
                return (R.color.color_3c4248);
            case paying:
                return R.color.orange_E3A401;
            case notifying:
                return R.color.orange_E3A401;
            case revoked:
                return R.color.red_F44532;
            case overdraft:
                return R.color.red_F44532;

            case unknown:
                return R.color.color_3c4248;

        }
        // Required to compile for the same reason as in getProcessing; no current constant reaches
        // it.
        return R.color.color_3c4248;
    }

    public ProcessingState getProcessing_state() {
        return processing_state;
    }

    public void setProcessing_state(ProcessingState processing_state) {
        this.processing_state = processing_state;
    }

    /**
     * 处理状态
     */
    public enum ProcessingState {
        /**
         * 退款
         */
        refunded,
        /**
         * 成功
         */
        success,
        /**
         * 支付中
         */
        paying,
        /**
         * 通知中
         */
        notifying,
        /**
         * 撤销
         */
        revoked,
        /**
         * 透支
         */
        overdraft,
        /**
         * 未知
         */
        unknown,
    }
}
