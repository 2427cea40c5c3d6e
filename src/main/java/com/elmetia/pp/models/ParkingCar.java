/*
 * Holds the state of one parked car as received from the service, with nested constant holders for
 * car type, lock state, parking status and postpaid mode. Lock support is signalled by a nullable
 * locking value: null means no lock, and getLockName maps 1 and 0 to a button label. isExistStatus
 * accepts only the four ParkingStatus strings. setParkingCar refreshes the live parking fields
 * from another instance while keeping this car's identity fields.
 */
package com.elmetia.pp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParkingCar implements Serializable {

    public static class CarType {
        public static int	NORMAL_CAR	= 1;
        public static int	MONTH_CAR	= 2;
        public static int	VIP_CAR	        = 3;
        public static int	STORED_CAR	= 4;
    }

    /**
     * These values are compared against the nullable locking field in getLockName.
     */
    public static class LockState {
        public static int	LOCKED	        = 1;
        public static int	UN_LOCKED	= 0;
    }

    /**
     * isExistStatus matches these strings with equals; the status field itself accepts any string
     * the setter is given.
     */
    public static class ParkingStatus {
        public static final String	PARKING_SAFELY	        = "PARKING_SAFELY";
        public static final String	PARKING_FREE	        = "PARKING_FREE";
        public static final String	PAY_BUFFER_TIME	= "PAY_BUFFER_TIME";
        public static final String	PAY_OVER_TIME	        = "PAY_OVER_TIME";
    }

    public static class PostPaid {
        public static int	close	= 0;
        public static int	open	= 1;
    }

    private String		    car_desc;
    private int			        car_type;
    private String			enter_time;
    /**
     * Boxed so that null can mean the car has no lock; isSupportLock and getLockName both test for
     * null first.
     */
    private Integer			    locking;
    /**
     * Starts as an empty list, so getNearby returns a list until setNearby or setParkingCar
     * replaces it, and either of those may put null here.
     */
    private List<NearBy>		nearby	        = new ArrayList<NearBy>();
    private int			        over_time;
    private String			park_uuid;
    private String			parking_serial;
    private String			parking_ticket;
    private String			parking_ticket_formated;
    private int			        parking_time;
    private int			        postpaid;
    private int			        recognition;

    private int			        remain_buffer_time;
    private int			        remain_free_time;

    private String			status;
    private String			status_desc;
    private String			status_tips;

    public String getCar_desc() {
        return car_desc;
    }

    public int getCar_type() {
        return car_type;
    }

    public String getEnter_time() {
        return enter_time;
    }

    /**
     * The null check must come first, because comparing a null Integer with an int unboxes it and
     * throws NullPointerException. A locked car (1) gets the unlock label and an unlocked car (0)
     * gets the lock label, each padded with four spaces. Null or any other value, such as 2, gives
     * the unknown-state text.
     */
    public String getLockName() {
        if (locking != null) {
            if (LockState.LOCKED == locking) {
                return "解锁    ";
            } else if (LockState.UN_LOCKED == locking) { return "锁车    "; }
        }

        return "未知状态";
    }

    public Integer getLocking() {
        return locking;
    }

    public List<NearBy> getNearby() {
        return nearby;
    }

    public int getOver_time() {
        return over_time;
    }

    public String getPark_uuid() {
        return park_uuid;
    }

    public String getParking_serial() {
        return parking_serial;
    }

    public String getParking_ticket() {
        return parking_ticket;
    }

    public String getParking_ticket_formated() {
        return parking_ticket_formated;
    }

    public int getParking_time() {
        return parking_time;
    }

    public int getPostpaid() {
        return postpaid;
    }

    public int getRecognition() {
        return recognition;
    }

    public int getRemain_buffer_time() {
        return remain_buffer_time;
    }

    public int getRemain_free_time() {
        return remain_free_time;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public String getStatus_tips() {
        return status_tips;
    }

    /**
     * Each equals is called on a constant, so a null status returns false instead of throwing.
     */
    public boolean isExistStatus() {
        return ParkingCar.ParkingStatus.PARKING_FREE.equals(status)
                || ParkingCar.ParkingStatus.PARKING_SAFELY.equals(status)
                || ParkingCar.ParkingStatus.PAY_BUFFER_TIME.equals(status)
                || ParkingCar.ParkingStatus.PAY_OVER_TIME.equals(status);
    }

    public boolean isSupportLock() {
        return locking != null;
    }

    public void setCar_desc(String car_desc) {
        this.car_desc = car_desc;
    }

    public void setCar_type(int car_type) {
        this.car_type = car_type;
    }

    public void setEnter_time(String enter_time) {
        this.enter_time = enter_time;
    }

    public void setLocking(Integer locking) {
        this.locking = locking;
    }

    public void setNearby(List<NearBy> nearby) {
        this.nearby = nearby;
    }

    public void setOver_time(int over_time) {
        this.over_time = over_time;
    }

    public void setPark_uuid(String park_uuid) {
        this.park_uuid = park_uuid;
    }

    /**
     * Copies thirteen fields from car, while car_desc, car_type, enter_time, locking and
     * parking_serial keep their current values. A null car throws NullPointerException at the
     * first getter call.
     */
    public void setParkingCar(ParkingCar car) {
        this.park_uuid = car.getPark_uuid();
        this.status = car.getStatus();
        this.over_time = car.getOver_time();
        this.parking_time = car.getParking_time();
        // Assigns the other car's list reference, so both instances then share one list and a
        // change made through either is seen by both.
        this.nearby = car.getNearby();
        this.status_tips = car.getStatus_tips();
        this.status_desc = car.getStatus_desc();
        this.postpaid = car.getPostpaid();
        this.recognition = car.getRecognition();
        this.parking_ticket = car.getParking_ticket();
        this.parking_ticket_formated = car.getParking_ticket_formated();
        this.remain_free_time = car.getRemain_free_time();
        this.remain_buffer_time = car.getRemain_buffer_time();
    }

    public void setParking_serial(String parking_serial) {
        this.parking_serial = parking_serial;
    }

    public void setParking_ticket(String parking_ticket) {
        this.parking_ticket = parking_ticket;
    }

    public void setParking_ticket_formated(String parking_ticket_formated) {
        this.parking_ticket_formated = parking_ticket_formated;
    }

    public void setParking_time(int parking_time) {
        this.parking_time = parking_time;
    }

    public void setPostpaid(int postpaid) {
        this.postpaid = postpaid;
    }

    public void setRecognition(int recognition) {
        this.recognition = recognition;
    }

    public void setRemain_buffer_time(int remain_buffer_time) {
        this.remain_buffer_time = remain_buffer_time;
    }

    public void setRemain_free_time(int remain_free_time) {
        this.remain_free_time = remain_free_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    public void setStatus_tips(String status_tips) {
        this.status_tips = status_tips;
    }
}
