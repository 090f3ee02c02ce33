/*
 * Labels wheel positions as half-hour times: index/2 is the hour, odd indexes end in ":30" and
 * even ones in ":00", with hours below 10 padded. For example, index 5 gives "02:30" and index 21
 * gives "10:30". With isShowMin false every label is empty. While labels are shown, the reported
 * maximum length is the base value plus 9.
 */
package com.velleno.p6slite.adapter;

public class RecordWheelAdapter extends WheelAdapter{
    private boolean isShowMin;

    public RecordWheelAdapter(final int min, final int max, boolean isShowMin) {
        super(min, max);
        this.isShowMin = isShowMin;
    }

    @Override
    public String getItem(int index) {
        if(isShowMin){
            if(index%2 == 1){
                if(index/2<10){
                    return "0"+(index/2)+":30";
                }
                return (index/2)+":30";
            }else{
                if(index/2<10){
                    return "0"+(index/2)+":00";
                }
                return (index/2)+":00";
            }
        }else{
            return "";
        }
    }

    @Override
    public int getMaximumLength() {
        if(isShowMin){
            return super.getMaximumLength()+9;
        }
        return super.getMaximumLength();
    }

}
