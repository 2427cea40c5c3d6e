/*
 * Wraps either a parking record or a monthly stat, with type naming whichever setter ran most
 * recently. Each setter switches type but leaves the other field as it was, and type starts as
 * record even before anything is set.
 */
package com.elmetia.pp.models;

public class ParkingRecord {

    public enum RecordType {
        record, stat
    }

    private ParkInfo		record;
    private MonthStat	stat;
    private RecordType	type	= RecordType.record;

    public ParkInfo getRecord() {
        return record;
    }

    public MonthStat getStat() {
        return stat;
    }

    public RecordType getType() {
        return type;
    }

    public void setRecord(ParkInfo record) {
        this.record = record;
        this.type = RecordType.record;
    }

    public void setStat(MonthStat stat) {
        this.stat = stat;
        this.type = RecordType.stat;
    }
}
