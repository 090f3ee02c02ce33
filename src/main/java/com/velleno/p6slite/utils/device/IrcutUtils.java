/*
 * Builds XML strings for camera image settings, namely the ir-cut filter, its extended scene mode,
 * motion detection and the indicator light. Each method fills a fixed template's positional
 * placeholders with String.format. It reads the fields of one config object and puts them in an
 * Object array whose order must match the %n$ indices. There is no shared state, and every method
 * is static.
 */
package com.velleno.p6slite.utils.device;

import com.velleno.p6slite.model.xmlconfig.INDICATOR_LIGHT;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.IRCUTEX;
import com.velleno.p6slite.model.xmlconfig.MOVE;

public class IrcutUtils {

    public static String getIrcutXML(IRCUT ircut) {
        // The template has 27 indexed placeholders, %1$ through %27$, matching the 27 array
        // entries below. %8$b turns EnableLight into true or false, and a null Boolean prints
        // "false" rather than "null".
        String ircutStr = "<IrCutFillter Version=\"1.0\">\n<Mode>%1$s</Mode>\n<DayStartTime>%2$s</DayStartTime>\n<DayEndTime>%3$s</DayEndTime>\n<Sensitivity>%4$s</Sensitivity>\n" +
                "<SwitchTime>%5$s</SwitchTime>\n<IrCutReverse>%6$s</IrCutReverse>\n<ColorLastTime>%7$s</ColorLastTime>\n<EnableLight>%8$b</EnableLight>\n<ImageMode>%9$s</ImageMode>\n" +
                "<VariableInfraredThreshold>%10$s</VariableInfraredThreshold>\n<VariableWhiteThreshold>%11$s</VariableWhiteThreshold>\n<ColorWorkmode>%12$s</ColorWorkmode>\n" +
                "<CustomStartTime>%13$s</CustomStartTime>\n<CustomStopTime>%14$s</CustomStopTime>\n<VarInfraredWorkMode>%15$s</VarInfraredWorkMode>\n" +
                "<VarInfraredBrightness>%16$s</VarInfraredBrightness>\n<VarWhiteControlMode>%17$s</VarWhiteControlMode>\n<VarWhiteBrightness>%18$s</VarWhiteBrightness>\n" +
                "<VarWhiteWorkMode>%19$s</VarWhiteWorkMode>\n<VarWhiteLightOnThreshold>%20$s</VarWhiteLightOnThreshold>\n<VarWhiteLightOffThreshold>%21$s</VarWhiteLightOffThreshold>\n" +
                "<VarWhiteModeStartTime>%22$s</VarWhiteModeStartTime>\n<VarWhiteModeStopTime>%23$s</VarWhiteModeStopTime>\n<NormalWhiteLightOnLimit>%24$s</NormalWhiteLightOnLimit>\n" +
                "<NormalWhiteLightOffLimit>%25$s</NormalWhiteLightOffLimit>\n<ColorNightThreshold>%26$s</ColorNightThreshold>\n<IntelligentThreshold>%27$s</IntelligentThreshold>\n</IrCutFillter>";
        String mode = ircut.Mode;
        String dayStartTime = ircut.DayStartTime;
        String dayEndTime = ircut.DayEndTime;
        // Integer fields go through %s, so a null value appears as the literal text "null" inside
        // its element instead of an empty element.
        Integer sensitivity = ircut.Sensitivity;
        Integer switchTime = ircut.SwitchTime;
        String irCutReverse = ircut.IrCutReverse;
        Integer colorLastTime = ircut.ColorLastTime;
        Boolean enableLight = ircut.EnableLight;
        String imageMode = ircut.ImageMode;
        Integer variableInfraredThreshold = ircut.VariableInfraredThreshold;
        Integer variableWhiteThreshold = ircut.VariableWhiteThreshold;
        String colorWorkmode = ircut.ColorWorkmode;
        String customStartTime = ircut.CustomStartTime;
        String customStopTime = ircut.CustomStopTime;
        String varInfraredWorkMode = ircut.VarInfraredWorkMode;
        Integer varInfraredBrightness = ircut.VarInfraredBrightness;
        String varWhiteControlMode = ircut.VarWhiteControlMode;
        Integer varWhiteBrightness = ircut.VarWhiteBrightness;
        String varWhiteWorkMode = ircut.VarWhiteWorkMode;
        Integer varWhiteLightOnThreshold = ircut.VarWhiteLightOnThreshold;
        Integer varWhiteLightOffThreshold = ircut.VarWhiteLightOffThreshold;
        String varWhiteModeStartTime = ircut.VarWhiteModeStartTime;
        String varWhiteModeStopTime = ircut.VarWhiteModeStopTime;
        Integer normalWhiteLightOnLimit = ircut.NormalWhiteLightOnLimit;
        Integer normalWhiteLightOffLimit = ircut.NormalWhiteLightOffLimit;
        Integer colorNightThreshold = ircut.ColorNightThreshold;
        Integer intelligentThreshold = ircut.IntelligentThreshold;
        //datas 27
        Object[] datas = new Object[]{
                mode,
                dayStartTime,
                dayEndTime,
                sensitivity,
                switchTime,
                irCutReverse,
                colorLastTime,
                enableLight,
                imageMode,
                variableInfraredThreshold,
                variableWhiteThreshold,
                colorWorkmode,
                customStartTime,
                customStopTime,
                varInfraredWorkMode,
                varInfraredBrightness,
                varWhiteControlMode,
                varWhiteBrightness,
                varWhiteWorkMode,
                varWhiteLightOnThreshold,
                varWhiteLightOffThreshold,
                varWhiteModeStartTime,
                varWhiteModeStopTime,
                normalWhiteLightOnLimit,
                normalWhiteLightOffLimit,
                colorNightThreshold,
                intelligentThreshold
        };
        // The array is passed as the varargs argument itself, so element k fills %k$. Inserting or
        // reordering a field in only one of the template or the array would put values into the
        // wrong tags, and a template index past the array length throws
        // MissingFormatArgumentException.
        return String.format(ircutStr, datas);
    }


    public static String getIrcutExXML(IRCUTEX ircut) {
        // There are two placeholders, filled from the two string fields in the order light scene
        // control mode, then scene mode.
        String ircutStr = "<IrCutFilterEx Version=\"1.0\">\n<LightSceneControlMode>%1$s</LightSceneControlMode>\n<SceneMode>%2$s</SceneMode>\n</IrCutFilterEx>";
        String LightSceneControlMode = ircut.LightSceneControlMode;
        String SceneMode = ircut.SceneMode;
        Object[] datas = new Object[]{
                LightSceneControlMode,
                SceneMode
        };
        return String.format(ircutStr, datas);
    }

    public static String getMoveXML(MOVE move) {
        String ircutStr = "<Motion Version=\"1.0\">\n<Enable>%1$s</Enable>\n<Senstive>%2$s</Senstive>\n</Motion>";
        // Here enable goes through %s rather than %b, so a null Boolean prints "null" rather than
        // "false" as it would in the ir-cut template.
        Boolean enable = move.enable;
        String senstive = move.senstive;
        Object[] datas = new Object[]{
                enable,
                senstive
        };
        return String.format(ircutStr, datas);
    }

    public static String getIndicatorXml(INDICATOR_LIGHT indicatorLight) {
        String ircutStr = "<IndicatorLightCfg Version=\"1.0\">\n<Enable>%1$s</Enable>\n</IndicatorLightCfg>";
        boolean enable = indicatorLight.Enable;
        // The trailing comma leaves a single-element array, which fills the only placeholder %1$.
        Object[] datas = new Object[]{
                enable,
        };
        // The boolean is boxed into the array and printed by %s as "true" or "false".
        return String.format(ircutStr, datas);
    }
}
