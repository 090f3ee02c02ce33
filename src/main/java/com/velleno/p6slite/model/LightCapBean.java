/*
 * Describes one channel's light capabilities as parsed from JSON: which light modes and scene
 * modes are supported and the integer Min/Max pairs reported for each. LightMode holds one bean
 * per light mode, and most of them pair a Support flag and an int Type with nested sub-options
 * that again carry Support plus Min/Max values. LightSceneMode holds one Support/Config pair per
 * scene. LightCapListBean and LightCapBeanList wrap a list of these beans under a Channel key.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LightCapBean implements Serializable {

    @SerializedName("AmbientLight")
    public AmbientLightBean AmbientLight;
    /**
     * An int, so a missing ChannelID reads as 0.
     */
    @SerializedName("ChannelID")
    public int ChannelID;
    public LightSceneMode LightSceneMode;
    @SerializedName("WhiteLightBrightnessCustom")
    public boolean WhiteLightBrightnessCustom;
    public LightModeBean LightMode;

    public static class AmbientLightBean {
        @SerializedName("Support")
        public boolean Support;
    }

    /**
     * No field in LightModeBean or in the classes nested in it is annotated, so each Java name and
     * its exact case is the key Gson looks for.
     */
    public static class LightModeBean {

        public ColorNightBean ColorNight;
        public FullColorNightVision FullColorNightVision;
        public IntelligentNightBean IntelligentNight;
        public NormalInfraredBean NormalInfrared;
        public NormalWhiteBean NormalWhite;
        public VariableInfraredBean VariableInfrared;
        public VariableWhiteBean VariableWhite;
        public BlackLightFullColor BlackLightFullColor;

        /**
         * Carries only a Hide flag, with no Support or Type, so code that checks Support across
         * all modes must handle this bean separately.
         */
        public static class FullColorNightVision {

            public boolean Hide;
        }

        public static class ColorNightBean {

            public AutoBeanXX Auto;
            public PlanBeanXX Plan;
            /**
             * Type is a bare int whose values are not decoded in this class.
             */
            public boolean Support;
            public int Type;

            public static class AutoBeanXX {

                public boolean Support;
                public ThresholdBeanXXX Threshold;

                /**
                 * The X suffixes name separate classes with the same Max/Min/Support shape, so
                 * editing one Threshold class does not change the others.
                 */
                public static class ThresholdBeanXXX {

                    /**
                     * Max and Min default to 0 when absent, so a missing pair reads as 0 and 0;
                     * check Support before trusting the values.
                     */
                    public int Max;
                    public int Min;
                    public boolean Support;
                }
            }

            public static class PlanBeanXX {

                public boolean Support;
            }
        }

        public static class IntelligentNightBean {

            /**
             * Groups three separately supported settings, DelayTime, Sensitivity and Threshold,
             * each with its own min/max pair.
             */
            public DelayTimeBean DelayTime;
            public SensitivityBean Sensitivity;
            public boolean Support;
            public ThresholdBeanXXXX Threshold;
            public int Type;

            public static class DelayTimeBean {

                public int MaxDelay;
                public int MinDelay;
                public boolean Support;
            }

            public static class SensitivityBean {

                public int MaxLevel;
                public int MinLevel;
                public boolean Support;
            }

            public static class ThresholdBeanXXXX {

                public int Max;
                public int Min;
                public boolean Support;
            }
        }

        /**
         * Each of the five sub-options holds nothing but a Support flag.
         */
        public static class NormalInfraredBean {

            public AutoActiveBean AutoActive;
            public AutoPassiveBean AutoPassive;
            public DayBean Day;
            public NightBean Night;
            public PlanBean Plan;
            public boolean Support;
            public int Type;

            public static class AutoActiveBean {

                public boolean Support;
            }

            public static class AutoPassiveBean {

                public boolean Support;
            }

            public static class DayBean {

                public boolean Support;
            }

            public static class NightBean {

                public boolean Support;
            }

            public static class PlanBean {

                public boolean Support;
            }
        }

        public static class NormalWhiteBean {

            public CloseLightBeanX CloseLight;
            /**
             * Manual is a plain boolean here, while VariableWhiteBean.Manual is a nested bean, so
             * the same key expects a different JSON shape in each mode.
             */
            public boolean Manual;
            public OpenLightBeanX OpenLight;
            public boolean Support;
            public int Type;

            public static class CloseLightBeanX {

                public int MaxThreshold;
                public int MinThreshold;
                public boolean Support;
            }

            public static class OpenLightBeanX {

                public int MaxThreshold;
                public int MinThreshold;
                public boolean Support;
            }
        }

        public static class VariableInfraredBean {

            public AutoBean Auto;
            public ManualBean Manual;
            public boolean Support;
            public int Type;

            /**
             * MaxBT and MinBT appear both here and in Manual.Threshold, and each pair is read
             * independently.
             */
            public static class AutoBean {

                public int MaxBT;
                public int MinBT;
                public boolean Support;
            }

            public static class ManualBean {

                public RedLightBean RedLight;
                public boolean Support;
                public ThresholdBean Threshold;

                public static class RedLightBean {

                    public int MaxRL;
                    public int MinRL;
                    public boolean Support;
                }

                public static class ThresholdBean {

                    public int MaxBT;
                    public int MinBT;
                    public boolean Support;
                }
            }
        }

        public static class VariableWhiteBean {

            public AutoBeanX Auto;
            public ManualBeanXX Manual;
            public boolean Support;
            public int Type;

            public static class AutoBeanX {

                public int MaxBT;
                public int MinBT;
                public boolean Support;
            }

            /**
             * Manual nests inside Manual: VariableWhite.Manual (ManualBeanXX) holds its own Manual
             * (ManualBeanX) and a Plan, so the open-light threshold sits at
             * LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold.
             */
            public static class ManualBeanXX {

                public ManualBeanX Manual;
                public PlanBeanX Plan;
                public boolean Support;

                public static class ManualBeanX {

                    public CloseLightBean CloseLight;
                    public OpenLightBean OpenLight;
                    public boolean Support;
                    public WhiteLightBeanX WhiteLight;

                    public static class CloseLightBean {

                        public boolean Support;
                        public ThresholdBeanXX Threshold;

                        public static class ThresholdBeanXX {

                            public int Max;
                            public int Min;
                            public boolean Support;
                        }
                    }

                    public static class OpenLightBean {

                        public boolean Support;
                        public ThresholdBeanX Threshold;

                        public static class ThresholdBeanX {

                            public int Max;
                            public int Min;
                            public boolean Support;
                        }
                    }

                    public static class WhiteLightBeanX {

                        public int Max;
                        public int Min;
                        public boolean Support;
                    }
                }

                public static class PlanBeanX {

                    public boolean Support;
                    public WhiteLightBean WhiteLight;

                    public static class WhiteLightBean {

                        public int Max;
                        public int Min;
                        public boolean Support;
                    }
                }
            }
        }
        /**
         * Holds a bare int NightModeConfig with no Support flag.
         */
        public static class BlackLightFullColor {

            public int NightModeConfig;
        }
    }

    /**
     * Only Support and ExpertMode are annotated here; each scene field is matched by its own name
     * under default naming.
     */
    public static class LightSceneMode {
        @SerializedName("Support")
        public boolean Support;
        @SerializedName("ExpertMode")
        public boolean ExpertMode;
        public ColorNightVision ColorNightVision;
        public DayAndNightVision DayAndNightVision;
        public IntelligentFullColor IntelligentFullColor;
        public StarlightColorfulBean StarlightColorful;
        public TimerMode TimerMode;
        public IntelligentDualLight IntelligentDualLight;
        /**
         * All six scene classes share the Support/Config shape but are separate types, and Config
         * is an int that is not decoded here.
         */
        public static class ColorNightVision {
            public boolean Support;
            public int Config;
        }
        public static class DayAndNightVision {
            public boolean Support;
            public int Config;
        }
        public static class IntelligentFullColor {
            public boolean Support;
            public int Config;
        }
        public static class TimerMode {
            public boolean Support;
            public int Config;
        }
        public static class IntelligentDualLight {
            public boolean Support;
            public int Config;
        }
        public static class StarlightColorfulBean {
            public boolean Support;
            public int Config;
        }

    }
}
