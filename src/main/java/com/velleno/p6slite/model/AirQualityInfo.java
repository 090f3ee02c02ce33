/*
 * Plain getter/setter model of a device's air-quality alarm settings: top-level switches and
 * levels, plus nested objects for the bad-air query window, the arming schedule, and the
 * alarm-output, snapshot, record and PTZ linkage actions. No field carries a serialized-name
 * annotation. A reflection mapper such as Gson with default settings therefore matches JSON keys
 * to the exact field names, including lower-case nested ones like "schedule" and "ptz". Unlike
 * most sibling models it is not Serializable, so it cannot be put into an Intent as a Serializable
 * extra.
 */
package com.velleno.p6slite.model;

public class AirQualityInfo {

    /**
     * Primitive fields default to false or 0 and nested objects to null, so a getter for an absent
     * key returns those values rather than failing.
     */
    private boolean Enable;
    /**
     * PushInterval, CurrentAirQualityLevel and AlarmLevel are carried as raw ints; no range or
     * unit is enforced here.
     */
    private int PushInterval;
    private int CurrentAirQualityLevel;
    private int AlarmLevel;
    /**
     * Only two query windows exist here, against seven blocks in Schedule.
     */
    private BadairQuery badairQuery;
    private Schedule schedule;
    private boolean NotifyAMS;
    private boolean BeepAlert;
    private boolean FullScreen;
    private boolean Mail;

    private AlarmOut alarmOut;
    private Snapshot snapshot;
    private Record record;
    private PTZ ptz;

    /**
     * Unlike the other schedule models, the seven blocks sit directly on the schedule object
     * rather than under a TimeBlockList.
     */
    public static class Schedule {
        /**
         * AllDay : false
         * TimeBlock_0 :
         * TimeBlock_1 :
         * TimeBlock_2 :
         * TimeBlock_3 :
         * TimeBlock_4 :
         * TimeBlock_5 :
         * TimeBlock_6 :
         */

        private boolean AllDay;
        private String TimeBlock_0;
        private String TimeBlock_1;
        private String TimeBlock_2;
        private String TimeBlock_3;
        private String TimeBlock_4;
        private String TimeBlock_5;
        private String TimeBlock_6;

        public boolean isAllDay() {
            return AllDay;
        }

        /**
         * Assignment without this works because the capitalised field name differs from the
         * lower-case parameter.
         */
        public void setAllDay(boolean allDay) {
            AllDay = allDay;
        }

        public String getTimeBlock_0() {
            return TimeBlock_0;
        }

        public void setTimeBlock_0(String timeBlock_0) {
            TimeBlock_0 = timeBlock_0;
        }

        public String getTimeBlock_1() {
            return TimeBlock_1;
        }

        public void setTimeBlock_1(String timeBlock_1) {
            TimeBlock_1 = timeBlock_1;
        }

        public String getTimeBlock_2() {
            return TimeBlock_2;
        }

        public void setTimeBlock_2(String timeBlock_2) {
            TimeBlock_2 = timeBlock_2;
        }

        public String getTimeBlock_3() {
            return TimeBlock_3;
        }

        public void setTimeBlock_3(String timeBlock_3) {
            TimeBlock_3 = timeBlock_3;
        }

        public String getTimeBlock_4() {
            return TimeBlock_4;
        }

        public void setTimeBlock_4(String timeBlock_4) {
            TimeBlock_4 = timeBlock_4;
        }

        public String getTimeBlock_5() {
            return TimeBlock_5;
        }

        public void setTimeBlock_5(String timeBlock_5) {
            TimeBlock_5 = timeBlock_5;
        }

        public String getTimeBlock_6() {
            return TimeBlock_6;
        }

        public void setTimeBlock_6(String timeBlock_6) {
            TimeBlock_6 = timeBlock_6;
        }
    }

    /**
     * The mask is kept as an opaque string; nothing here parses or validates it.
     */
    public static class AlarmOut {

        private boolean Enable;
        private String AlarmOutMask;

        public boolean isEnable() {
            return Enable;
        }

        public void setEnable(boolean enable) {
            Enable = enable;
        }

        public String getAlarmOutMask() {
            return AlarmOutMask;
        }

        public void setAlarmOutMask(String alarmOutMask) {
            AlarmOutMask = alarmOutMask;
        }
    }

    /**
     * Same Enable-plus-mask shape as AlarmOut, here for snapshot linkage.
     */
    public static class Snapshot {

        private boolean Enable;
        private String SnapshotMask;

        public boolean isEnable() {
            return Enable;
        }

        public void setEnable(boolean enable) {
            Enable = enable;
        }

        public String getSnapshotMask() {
            return SnapshotMask;
        }

        public void setSnapshotMask(String snapshotMask) {
            SnapshotMask = snapshotMask;
        }
    }

    /**
     * Same shape again, for record linkage.
     */
    public static class Record {

        private boolean Enable;
        private String RecordMask;

        public boolean isEnable() {
            return Enable;
        }

        public void setEnable(boolean enable) {
            Enable = enable;
        }

        public String getRecordMask() {
            return RecordMask;
        }

        public void setRecordMask(String recordMask) {
            RecordMask = recordMask;
        }
    }

    /**
     * Holds an action name, an action number and an enable flag side by side; nothing cross-checks
     * the name against the number.
     */
    public static class PTZ {

        private String ActionName;
        /**
         * Channel id is a String and its field name is lower-case, so under default name mapping
         * its JSON key must be exactly "ptzChannelID".
         */
        private String ptzChannelID;
        private boolean Enable;
        private int ActionNum;

        public boolean isEnable() {
            return Enable;
        }

        public void setEnable(boolean enable) {
            Enable = enable;
        }

        public String getPtzChannelID() {
            return ptzChannelID;
        }

        public void setPtzChannelID(String ptzChannelID) {
            // this is required here because the parameter has the same name as the field; without
            // it the assignment would write the parameter back to itself.
            this.ptzChannelID = ptzChannelID;
        }

        public String getActionName() {
            return ActionName;
        }

        public void setActionName(String actionName) {
            ActionName = actionName;
        }

        public int getActionNum() {
            return ActionNum;
        }

        public void setActionNum(int actionNum) {
            ActionNum = actionNum;
        }
    }

    public static class BadairQuery {

        private String TimeBlock_0;
        private String TimeBlock_1;

        public String getTimeBlock_0() {
            return TimeBlock_0;
        }

        public void setTimeBlock_0(String timeBlock_0) {
            TimeBlock_0 = timeBlock_0;
        }

        public String getTimeBlock_1() {
            return TimeBlock_1;
        }

        public void setTimeBlock_1(String timeBlock_1) {
            TimeBlock_1 = timeBlock_1;
        }
    }

    /**
     * Boolean accessors use the is prefix, following JavaBeans naming for the enable flag and the
     * four notification switches below.
     */
    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }

    public int getPushInterval() {
        return PushInterval;
    }

    public void setPushInterval(int pushInterval) {
        PushInterval = pushInterval;
    }

    public int getCurrentAirQualityLevel() {
        return CurrentAirQualityLevel;
    }

    public void setCurrentAirQualityLevel(int currentAirQualityLevel) {
        CurrentAirQualityLevel = currentAirQualityLevel;
    }

    public int getAlarmLevel() {
        return AlarmLevel;
    }

    public void setAlarmLevel(int alarmLevel) {
        AlarmLevel = alarmLevel;
    }

    public BadairQuery getBadairQuery() {
        return badairQuery;
    }

    public void setBadairQuery(BadairQuery badairQuery) {
        this.badairQuery = badairQuery;
    }

    /**
     * Returns null when no schedule was set or parsed, so callers must check before reading
     * blocks.
     */
    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * Passing null clears the schedule; no check is done.
     */
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public boolean isNotifyAMS() {
        return NotifyAMS;
    }

    public void setNotifyAMS(boolean notifyAMS) {
        NotifyAMS = notifyAMS;
    }

    public boolean isBeepAlert() {
        return BeepAlert;
    }

    public void setBeepAlert(boolean beepAlert) {
        BeepAlert = beepAlert;
    }

    public boolean isFullScreen() {
        return FullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        FullScreen = fullScreen;
    }

    public boolean isMail() {
        return Mail;
    }

    public void setMail(boolean mail) {
        Mail = mail;
    }

    /**
     * Like the other nested getters below, returns null until set.
     */
    public AlarmOut getAlarmOut() {
        return alarmOut;
    }

    public void setAlarmOut(AlarmOut alarmOut) {
        this.alarmOut = alarmOut;
    }

    public Snapshot getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public PTZ getPtz() {
        return ptz;
    }

    /**
     * Stores the reference as given, so later changes to the passed PTZ object are visible through
     * getPtz.
     */
    public void setPtz(PTZ ptz) {
        this.ptz = ptz;
    }
}
