/*
 * Maps light and IR-cut work mode settings through Gson SerializedName keys in one flat object
 * with no nested types. Mode-like values are strings holding digit codes, while thresholds,
 * brightness levels and times are ints. Gson leaves those ints at 0 when a key is missing, which
 * cannot be told apart from a reported 0. Many fields only matter under a particular mode, as
 * their comments state, but the class checks nothing, so ranges such as 0 to 255 or 30 to 70 are
 * not enforced here. The field IntelligentWorkmode uses the key intelligentWorkmode with a
 * lowercase first letter, so the annotation, not the field name, decides the key.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 获取灯光工作模式数据接口
 *
 */
public class IRCUT {
    /**
     * 工作模式：0:灯光策略 1:变焦策略 2:关闭模式
     */
    @SerializedName(value = "Mode")
    public String Mode;
    /**
     * 开启智能混光，检测周围环境亮度，打开或关闭灯光。
     */
    @SerializedName(value = "EnableLight")
    public boolean EnableLight;
    /**
     * 补光强度，取值范围为【0-255】
     */
    @SerializedName(value = "VariableWhiteThreshold")
    public int VariableWhiteThreshold;
    /**
     * 补光强度，取值范围为【0-255】
     */
    @SerializedName(value = "VariableInfraredThreshold")
    public int VariableInfraredThreshold;
    /**
     * 光敏电阻，取值范围为【0-255】
     */
    @SerializedName(value = "IntelligentThreshold")
    public int IntelligentThreshold;
    /**
     * 开启彩色到黑白切换时间，本接口与开关时间共同作用于夜视模式，当夜视模式为无黑白彩转红、智能混光、全彩夜视时指定为彩色到黑白切换时间，当变焦策略的变焦设置为变焦或关时指定为开关灯时间。
     */
    @SerializedName(value = "SwitchTime")
    public int SwitchTime;
    /**
     * 关闭彩色到白切换时间，本接口与开关时间共同作用于夜视模式，当夜视模式为无黑白彩转红、智能混光、全彩夜视时指定为彩色到白切换时间，当变焦策略的变焦设置为变焦或关时指定为调节灯绿和时间。
     */
    @SerializedName(value = "PassivitySwitchTime")
    public int PassivitySwitchTime;
    /**
     * 允许用户自定义设置补光灯启闭时限
     */
    @SerializedName(value = "InitiveSwitchTime")
    public int InitiveSwitchTime;
    /**
     * 彩色摄像机模式：0:彩色夜视
     */
    @SerializedName(value = "ColorNightThreshold")
    public int ColorNightThreshold;
    /**
     * 彩色摄像机白色补光灯开启阈值
     */
    @SerializedName(value = "NormalWhiteLightOnLimit")
    public int NormalWhiteLightOnLimit;
    /**
     * 彩色摄像机白色补光灯关闭阈值
     */
    @SerializedName(value = "NormalWhiteLightOffLimit")
    public int NormalWhiteLightOffLimit;
    /**
     * 彩色摄像机彩色中时间
     */
    @SerializedName(value = "ColorLastTime")
    public int ColorLastTime;
    /**
     * 彩色摄像机自定义工作模式：0: 光感 1:日出日落 2: 时间段
     */
    @SerializedName(value = "ColorWorkmode")
    public String ColorWorkmode;
    /**
     * 彩色摄像机自定义彩色模式开启时间，ColorWorkmode设置为2时该字段有效
     */
    @SerializedName(value = "CustomStartTime")
    public String CustomStartTime;
    /**
     * 彩色摄像机自定义彩色模式结束时间，ColorWorkmode设置为2时该字段有效
     */
    @SerializedName(value = "CustomStopTime")
    public String CustomStopTime;
    /**
     * 彩色摄像机自定义模式亮度：取值范围为【0-255】
     */
    @SerializedName(value = "CustomBrightness")
    public int CustomBrightness;
    /**
     * 摄像头画面图像模式：0:标准 1:车牌 2:人脸， ThinkType为2时无此字段，其他默认有此字段
     */
    @SerializedName(value = "ImageMode")
    public String ImageMode;
    /**
     * 变焦白色补光灯工作模式：0:关闭补光灯，1:自动控制补光灯（根据变焦倍数自动打开关闭），2:手动打开补光灯，3:变焦接口控制补光灯（根据变焦接口自动打开关闭）
     */
    @SerializedName(value = "VarWhiteWorkMode")
    public String VarWhiteWorkMode;
    /**
     * 变焦白色补光灯亮度值：用户自定义
     */
    @SerializedName(value = "VarWhiteBrightness")
    public int VarWhiteBrightness;
    /**
     * 变焦控制自动模式白光灯开灯阈值：默认80
     */
    @SerializedName(value = "VarWhiteLightOnThreshold")
    public int VarWhiteLightOnThreshold;
    /**
     * 变焦控制自动模式白光灯关灯阈值：默认62
     */
    @SerializedName(value = "VarWhiteLightOffThreshold")
    public int VarWhiteLightOffThreshold;
    /**
     * 变焦白色补光灯亮灯时间（WorkMode为权值模式值2时才有效）
     */
    @SerializedName(value = "VarWhiteModeStartTime")
    public String VarWhiteModeStartTime;
    /**
     * 变焦白色灯关灯时间（WorkMode为权值模式值2时才有效）
     */
    @SerializedName(value = "VarWhiteModeStopTime")
    public String VarWhiteModeStopTime;
    /**
     * 红外补光灯工作模式：0:关闭补光灯，1:自动控制补光灯（根据变焦倍数自动打开关闭），2:手动打开补光灯，3:变焦接口控制补光灯（根据变焦接口自动打开关闭）
     */
    @SerializedName(value = "VarInfraredWorkMode")
    public String VarInfraredWorkMode;
    /**
     * 变焦控制补光灯模式工作时亮度配置：取值范围：0-255的整数
     */
    @SerializedName(value = "VarInfraredBrightness")
    public int VarInfraredBrightness;
    /**
     * 变焦控制模式：0:自动模式 1:手动模式
     */
    @SerializedName(value = "VarWhiteControlMode")
    public String VarWhiteControlMode;
    /**
     * 变焦控制补光灯模式红灯工作开始时间（WorkMode为权值模式值2时才有效）
     */
    @SerializedName(value = "VarRedModeStartTime")
    public String VarRedModeStartTime;
    /**
     * 变焦控制补光灯模式红灯工作结束时间
     */
    @SerializedName(value = "VarRedModeStopTime")
    public String VarRedModeStopTime;
    /**
     * 智能工作模式 0 开关灯时间  1 日出日落
     */
    @SerializedName(value = "intelligentWorkmode")
    public String IntelligentWorkmode;
    /**
     * 补光被人为时间，设置该时间内无法自动补光，(单位ms)
     */
    @SerializedName(value = "FlickerTime")
    public int FlickerTime;
    /**
     * 补光亮度，取值范围【0-255】
     */
    @SerializedName(value = "FlickerBrigthness")
    public int FlickerBrigthness;
    /**
     * 补光频率，避免抖动，取值范围【0 -255】或【1-10】
     */
    @SerializedName(value = "FlickerFrequency")
    public int FlickerFrequency;
    /**
     * ircutReverse ,物理上反向的换能器，交换电平换能器，（0.不交换 1.交换）
     */
    @SerializedName(value = "IrCutReverse")
    public String IrCutReverse;
    /**
     * 白天模式开始时间与结束时间
     */
    @SerializedName(value = "DayStartTime")
    public String DayStartTime;
    /**
     * DayEndTime pairs with DayStartTime under the comment above and, like it, is a string that
     * stays null when the JSON lacks the key. No format is checked here, so a missing or malformed
     * end time reaches callers as is. Gson maps it by the key DayEndTime, so renaming the field is
     * harmless, but changing the annotation value breaks the mapping.
     */
    @SerializedName(value = "DayEndTime")
    public String DayEndTime;
    /**
     * 灵敏度，取值范围：30 - 70（彩色夜视独有功能 表示光感阈值下的光线灵敏度）
     * @range [30 - 70]
     */
    @SerializedName(value = "Sensitivity")
    public int Sensitivity;
}
