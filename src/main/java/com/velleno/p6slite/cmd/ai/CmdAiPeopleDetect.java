/*
 * Holds only a path constant, with no methods and no CmdManager.
 */
package com.velleno.p6slite.cmd.ai;

/**
 * 人形检测
 */
public class CmdAiPeopleDetect {

    public static final String CMD_AI_PEOPLE_DETECT = "/AI/IntelligentTrack"; // 智能检测
}
