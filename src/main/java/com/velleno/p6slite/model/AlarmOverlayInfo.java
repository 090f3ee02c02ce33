/*
 * Gson model of on-video overlay switches: eight booleans for the main stream and a matching eight
 * for the sub stream. Each group has one general overlay flag plus face, people, car, fire, PF
 * statistics, assistant line and area flags. Any key absent from the JSON leaves its flag false.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class AlarmOverlayInfo {

    /**
     * MainStreamOverlay : false
     * MainStreamFaceOverlay : false
     * MainStreamPeopleOverlay : false
     * MainStreamCarOverlay : false
     * MainStreamFireOverlay : false
     * MainStreamPFStatisticsOverlay : false
     * MainStreamAssisstantLineOverlay : false
     * MainStreamAreaOverlay : false
     * SubStreamOverlay : false
     * SubStreamFaceOverlay : false
     * SubStreamPeopleOverlay : false
     * SubStreamCarOverlay : false
     * SubStreamFireOverlay : false
     * SubStreamPFStatisticsOverlay : false
     * SubStreamAssisstantLineOverlay : false
     * SubStreamAreaOverlay : false
     */

    @SerializedName("MainStreamOverlay")
    public boolean MainStreamOverlay;
    @SerializedName("MainStreamFaceOverlay")
    public boolean MainStreamFaceOverlay;
    @SerializedName("MainStreamPeopleOverlay")
    public boolean MainStreamPeopleOverlay;
    @SerializedName("MainStreamCarOverlay")
    public boolean MainStreamCarOverlay;
    @SerializedName("MainStreamFireOverlay")
    public boolean MainStreamFireOverlay;
    @SerializedName("MainStreamPFStatisticsOverlay")
    public boolean MainStreamPFStatisticsOverlay;
    /**
     * The annotated key must stay spelled exactly as the device sends it, including "Assisstant",
     * or this flag silently stays false.
     */
    @SerializedName("MainStreamAssisstantLineOverlay")
    public boolean MainStreamAssisstantLineOverlay;
    @SerializedName("MainStreamAreaOverlay")
    public boolean MainStreamAreaOverlay;
    /**
     * Sub-stream flags mirror the main-stream ones one for one; setting one group leaves the other
     * untouched.
     */
    @SerializedName("SubStreamOverlay")
    public boolean SubStreamOverlay;
    @SerializedName("SubStreamFaceOverlay")
    public boolean SubStreamFaceOverlay;
    @SerializedName("SubStreamPeopleOverlay")
    public boolean SubStreamPeopleOverlay;
    @SerializedName("SubStreamCarOverlay")
    public boolean SubStreamCarOverlay;
    @SerializedName("SubStreamFireOverlay")
    public boolean SubStreamFireOverlay;
    @SerializedName("SubStreamPFStatisticsOverlay")
    public boolean SubStreamPFStatisticsOverlay;
    @SerializedName("SubStreamAssisstantLineOverlay")
    public boolean SubStreamAssisstantLineOverlay;
    @SerializedName("SubStreamAreaOverlay")
    public boolean SubStreamAreaOverlay;
}
