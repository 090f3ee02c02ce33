/*
 * Holds the capabilities one device reports, flattened into a single object. Most entries are
 * booleans, some are Strings that carry flag or mode codes, and some are ints for counts, versions
 * and ranges. Field initializers set the value each capability has until code assigns it: most
 * flags start false, most Strings start empty, and six booleans start true. Nothing here validates
 * or links fields, so related flags such as the power mode or one-click alarm groups are separate
 * values. The nested DEV_CAP_AboutChannel object and the two lists start null.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.io.Serializable;
import java.util.List;

// dev_cap config
public class DEV_CAP implements Serializable {
    /**
     * ChannelTitle is an int starting at 0, while ChannelID beside it is a String. DEVICE_CAP
     * keeps ChannelID as an int, so moving a value between the two classes needs a conversion.
     */
    public int ChannelTitle = 0;                    // 通道名称
    public String ChannelID = ""; // 通道id
    /**
     * OSDConfig is the boxed Boolean, so unlike the primitive flags it starts null. Unboxing it,
     * as in if (OSDConfig), throws NullPointerException until a value is assigned.
     */
    public Boolean OSDConfig;                           // 是否支持OSD设置
    /**
     * The String flags start as empty strings, not null, so calling String methods on them does
     * not throw before anything assigns them.
     */
    public String SubHistoryStreamSupport = "";                // true:支持副码流历录开关
    public boolean ColorNight = false;
    public boolean HideMotion = false;                      // 移动侦测是否隐藏开关，默认显示，true：隐藏
    public boolean WarmLight = false;                       // 暖光节点
    public boolean hideFullColorNight = false;              // 全彩隐藏开关，默认显示，true：隐藏
    public String ColorNightDetail = "";           // 全彩——细节模式默认， true：细节模式弹框显示默认,false：不弹框
    public boolean IntelligentNight = false;
    public boolean WhiteLightBrightnessCustom = false;      // 可变电平自定义模式
    public String IntelligentNightDetail = "";     // 智能夜视——细节模式默认， true：细节模式弹框显示默认,false：不弹框
    public String cloud_upgrade = "";              // true:支持设备升级
    public boolean Motor = false;                           // 是否支持云台侦测
    public boolean WIFI = false;
    public boolean DualBand = false;
    public String AudioAlarm = "";
    /**
     * AlarmOutCount is a boolean here but an int in DEVICE_CAP, so this class can hold only
     * whether alarm outputs exist, not how many there are.
     */
    public boolean AlarmOutCount = false;
    public boolean SD = false;
    /**
     * FTP defaults to true, unlike most flags, so an instance that nothing has written to reports
     * FTP support.
     */
    public boolean FTP = true;                      // 是否支持告警联动FTP主备上传
    public boolean Email = false;
    public int mosdLineEveryOsd;
    public int mosdCharCountEveryLine;
    public String MaskDetect_Support = "";               // 口罩比对
    /**
     * The AudioAlarmType_ entries are Strings, one per audio option. MindPersonalBelongings,
     * CatchThief and Help exist only here, not in DEVICE_CAP.AudioAlarmType.
     */
    public String AudioAlarmType_Custom = "";
    public String AudioAlarmType_Alarm = "";
    public String AudioAlarmType_dog = "";
    public String AudioAlarmType_warning = "";
    public String AudioAlarmType_monitoring = "";
    public String AudioAlarmType_welcome = "";
    public String AudioAlarmType_DeepWater = "";
    public String AudioAlarmType_PrivateTerritory = "";
    public String AudioAlarmType_DangerZone = "";
    public String AudioAlarmType_ValuableObjects = "";
    public String AudioAlarmType_HighWarning = "";
    public String AudioAlarmType_PrivateParking = "";
    public String AudioAlarmType_MindPersonalBelongings = "";
    public String AudioAlarmType_CatchThief = "";
    public String AudioAlarmType_Help = "";
    public String isShakingHead = "";         // 是否支持云台摇头
    public String isDeviceShared = "";         // 是否是共享设备
    /**
     * The seven sensitivity flags are separate booleans, all false at first, and any subset may be
     * true. DEVICE_CAP groups the same names in its MotionSensitive class.
     */
    public boolean Highest = false; // 灵敏度能力：最高
    public boolean Higher = false; // 灵敏度能力：较高
    public boolean High = false; // 灵敏度能力：高
    public boolean Middle = false; // 灵敏度能力：中
    public boolean Low = false; // 灵敏度能力：低
    public boolean Lower = false; // 灵敏度能力：较低
    public boolean Lowest = false; // 灵敏度能力：最低
    public boolean fastPlayback = false;            // 支持按帧回放，片尾增加最后一帧；支持快速回放（高码率快速回放）
    /**
     * These mode codes are Strings, so compare them as text, for example "2" rather than 2.
     */
    public String IrCutMode_VariableInfrared = "";    // 可变电平白天电平控制， 0，不支持电平控制；1： AUCO自动模式； 2：Manual 手动； 3：ManualPlan定时；4：ThresholdWhiteLight全彩模式
    public String IrCutMode_VariableWhite = "";       // 可变电平夜晚电平控制， 0，不支持电平控制；1： AUCO自动模式； 2：Manual 手动； 3：ManualPlan定时；4：ThresholdWhiteLight全彩模式
    public boolean PeopleDetect = false;     // 人形侦测
    public boolean FaceDetect = false;       // 人脸侦测,默认false
    public boolean PeopleTrack = false;      // 人形追踪
    /**
     * The four ImageMode_ fields hold their 1 and 2 codes as Strings. DEVICE_CAP.ImageMode keeps
     * the same names as booleans.
     */
    public String ImageMode_enable = "";     // 是否支持图像模式选择  1：不支持、2：支持
    public String ImageMode_Normal = "";     // 图像模式是否支持一般模式  1：不支持、2：支持
    public String ImageMode_FaceNoExposure = "";   // 图像模式是否支持防闪过曝   1：不支持、2：支持
    public String ImageMode_LicensePlate = "";    // 图像模式是否支持车牌模式  1：不支持、2：支持
    public String isDisableIrLed = ""; // 是否支持禁用红外
    public String isWiredNetwork = ""; // AI 引擎网络选择功能 移除，变成默认隐藏，不展示 默认为true
    public boolean PTZ_Advance_Cruise = false; // 云台高级巡航
    public boolean PTZ_Advance_Watch = false; // 云台看守位
    /**
     * PTZDigitZoom starts true, so it reads as supported until something sets it false.
     */
    public boolean PTZDigitZoom = true; // 快速变倍
    public boolean G711u = false; // g711音频
    public boolean AMR = false; // amr音频
    public String CloudStorage_Support = "";  // 是否支持接口云存储功能， 0，不支持；1:支持返接口上传图片；2：支持返回本地路径；
    /**
     * CloudStorage_Channel holds a count as text, so it must be parsed before any arithmetic.
     */
    public String CloudStorage_Channel = "";  // 接口云存储支持租赁的通道数，默认 0.
    public String PeopleTrackAutoCalibration = ""; // 人形侦测自动校准
    public String MicroPower = ""; // P6Slite | P6SOE | P6SE 微弱功耗设备（"kernal"无动作进入AOV微弱功耗模式）
    public boolean RecordPlanV2 = false; // 是否支持录像计划（4计划） P6S
    public boolean OneKey = false; // 是否支持接口云升降级 P6S
    public boolean FlipSwitch = false; // （移动侦测以及AI侦测的侦测框、组合报警颜色框）正常/翻转开关
    public boolean AdvancePeopleTrack = false; // AI人脸侦测自动校准（新版先进人形追踪）
    /**
     * An int code rather than a boolean, so the three cases in its comment can be told apart. The
     * default of 0 is the not-supported case.
     */
    public int WifiSignal = 0; // 是否支持App获取Wifi信号 0:不支持 1:右上角弹框显示 2:右上角常态显示
    public boolean HidePreviewPeopleTrack = false; // 是否支持预览人形侦测模板为黄色框
    public boolean EmailV2 = false; // 是否支持邮件设置新参数（服务器信息）
    public String StorageCapacity = ""; // 是否支持按照分区、分类显示云存储空间
    public boolean AIOTConfigV1 = false; // 是否支持AI国检
    public boolean CCTVIPCConfigV1 = false; // 是否支持无人值守
    public String HomeNoPlayback = "";       // 主页/云台支持隐藏布防/时间/云台,:2:支持
    public boolean DevEventSnapshot = false; // 是否支持告警图片抓图
    public boolean oneClickAlarmTrigger = false;
    /**
     * oneClickAlarmTriggerV2 and its _Light, _Sound and _AlarmOut flags are independent fields, so
     * a sub flag can be true while oneClickAlarmTriggerV2 is false.
     */
    public boolean oneClickAlarmTriggerV2 = false;
    public boolean oneClickAlarmTriggerV2_Light = false;  //一键告警 灯光
    public boolean oneClickAlarmTriggerV2_Sound = false;  //一键告警 声音
    public boolean oneClickAlarmTriggerV2_AlarmOut = false;  //一键告警 踢出
    public boolean LightAlarm = false; // 灯光告警
    public boolean NightLed = false; // 是否开启灯指示 true:设备指示灯
    public boolean NightLedRealStatus = false; // 是否开启灯指示 true:设备指示灯
    public boolean MotionTrack = false; // 移动侦测是否显示追踪勾选框
    public boolean PreviewHideButton = false; // 预览是否隐藏按钮true:隐藏
    /**
     * With the defaults of 1 and 100, the range covers 100 values counting both ends. Assigning
     * one end without the other can leave Min above Max.
     */
    public int HumanSensitivityLevelMin = 1; // SDK双目人形灵敏度范围最小值
    public int HumanSensitivityLevelMax = 100; // SDK双目人形灵敏度范围默认最大值
    /**
     * Starts at -1, the value its comment lists last, so an unassigned object falls into that case
     * rather than any of 0 to 2.
     */
    public int AirAudioLightAlarmV1 = -1;                     // EnableAudio-; 0:AudioLightAlarm-; 1:AudioLightAlarm--; 2:AudioLightAlarm; -1: AudioLight-AlarmConfig;
    public boolean TraverseLine = false; // 是否支持画线联动
    public boolean PolygonRegion = false; // 是否支持多边形联动
    /**
     * PeoplePolygonRegion starts true while PolygonRegion above starts false, so the people
     * variant reads as supported by default even when the general one does not.
     */
    public boolean PeoplePolygonRegion = true; // 是否支持人形多边形区域设置联动
    public boolean AIOverlayHuman = false; // 是否支持右侧AI渲染框显示人型
    public boolean AIOverlayFace = false; // 是否支持右侧AI渲染框显示人脸
    public boolean AIOverlayDetectArea = false; // 是否支持右侧AI渲染框显示检测区域
    public boolean AIOverlayPolygonRegion = false; // 是否支持右侧AI渲染框显示多边形区域
    public boolean playbackSpeedSupport = false; // 是否支持录像倍速播放
    /**
     * playbackSpeedMax starts at 0 and is not tied to playbackSpeedSupport.
     */
    public int playbackSpeedMax = 0;      // 录像倍速播放最大倍数
    public boolean isAlarmOutPlan = false; // 告警时间计划是否兼容旧版
    public String HazardousWaste = "";           // 是否支持有害垃圾 true:支持
    public String ResidualWaste = "";            // 是否支持其他垃圾 true:支持
    public String HouseholdFoodWaste = "";       // 是否支持厨余垃圾 true:支持
    public String RecyclableWaste = "";          // 是否支持可回收 true:支持
    public String ClassificationAll = "";        // 是否支持综合分类 true:支持
    /**
     * Classification and ClassificationAll are separate Strings despite their matching comments,
     * so each must be set on its own.
     */
    public String Classification = "";        // 是否支持综合分类 true:支持
    public String HasFaceMask = "";                   // 已戴口罩
    public String NoFaceMask = "";                 // 未戴口罩
    public String NoParking = "";                 // 禁止泊车
    public String CarCustom = "";                 // 自定义
    public String ThankYou = "";                 // 谢谢
    public String FireCustom = "";                 // 火焰自定义
    public String YouHaveOffDuty = "";                 // 离岗提醒（您已离开请回到工位）
    public String OffDuty = "";                 // 您已离岗
    public String FireAlarm = ""; // 火灾报警
    public String ElectricBike = ""; // 电动车
    public boolean VoiceCustom = false; // 自定义音频播放
    /**
     * MaxVoiceCustom starts at 8 whether or not VoiceCustom is true.
     */
    public int MaxVoiceCustom = 8; // 自定义音频播放最大条数
    public boolean MultiLens = false; // 多镜头通道
    public boolean defaultVolume;                   // true:设备音量通道默认音量
    /**
     * Starts at 0, below the 1 to 3 values its comment lists.
     */
    public int AlarmOutVersion = 0;              // 告警输出版本号，决定UI与告警输出是否强绑定，UI=1,告警输出=1,事件联动=2，计划=3
    public boolean AppNoAEC = false; // 该设备是否支持App不处理AEC
    public int mosdCnt = 0; //主码流是否支持叠加字符

    /**
     * This block of event flags is stored as booleans, all false until assigned. Facedetect in
     * this block is a different field from FaceDetect above, because Java names are case
     * sensitive.
     */
    public boolean Offline = false;           // 设备离线,0x00 表示不支持，0x01 表示支持
    public boolean Online = false;            // 设备上线,
    public boolean DiskError = false;         // 硬盘错误
    public boolean DiskFull = false;          // 硬盘满
    public boolean IlleagalAccess = false;    // 非法访问
    public boolean Restore = false;           // SD卡恢复
    public boolean EncodeError = false;       // 编码卡异常
    public boolean IPConflict = false;        // IP地址冲突
    public boolean Motion = false;            // 画面动态
    public boolean VideoLost = false;         // 视频丢失
    public boolean AILineCross = false;       // 周界告警
    public boolean VideoException = false;    // 视频遮挡
    public boolean AlarmIn = false;           // 传感器告警
    public boolean SystemMessage = false;     // 系统信息
    public boolean AITraversePlane = false;   // 画线告警
    public boolean AIFieldInvade = false;     // 区域入侵
    public boolean Facedetect = false;        // 人型&人脸
    public boolean AIPIR = false;             // 人体红外告警
    public boolean HumanShape = false;
    public boolean ExceptionTemperature = false;
    public boolean RejectEmptyPassword = false;
    public boolean BlackList = false;             // 黑名单告警
    public boolean AITripWire = false;        // 绊线入侵
    public boolean AICarDetect = false;       // 车辆检测
    public boolean AIFlameDetect = false;     // 火焰检测
    public boolean AIQiutPostDetect = false;  // 离岗检测
    public boolean LowVoltage = false;        // 电池电量不足提醒
    public boolean PoisonAirAI = false;       // 毒气报警
    public boolean Key2Call = false;          // 白牌-唤醒呼叫 KEYT2CLL
    public boolean Function_Key2Call = false; // 唤醒呼叫告警
    public boolean WakeUp = false;            // 唤醒告警事件
    public boolean FaceTemp = false;            // 人脸测温
    public boolean VideoShelter = false;      // 视频遮挡
    public boolean CryDetect = false;         // 哭啼侦测
    public boolean AmbientLight = false;    // 阀光&闪光
    public boolean AudioAlarmParaPlan = false; // 声光告警是否展示计划
    /**
     * The leading underscore is needed because a Java identifier cannot begin with a digit; the
     * same holds for _4GConfigUIVersion.
     */
    public boolean _4GConfigSupport = false; // 是否支持4G环境
    public boolean PowerSupport = false; // P6Slite 设备是否有这能力，为true，支持 增加是否展示当前电池电量，如果只有数字，不用加%，如果可以判定正在充电，这种情况下则无需加%，充电标识用一个带+的电池标识
    public boolean IncreasedPower = false; // 能力展示设备电量则是增加能力展示
    public boolean PowerLow = false;
    public boolean CardSupport = false; // 内存卡
    public boolean CloudCardSupport = false; // 是否展示云内存卡
    public String CloudCardSupportStr = ""; // 是否支持展示云内存卡,1 支持展示已使用容量，2 支持展示总容量、已使用容量
    public boolean CardCut = false; // 内存卡剪切,true：支持
    public boolean isMainStreamType = false; // 主码流是否显示占位符
    public boolean isSubStreamType = false;  // 副码流是否显示占位符
    public boolean isPowerLineFrequencyStrength = false; // 防光环
    public boolean isAntiFlickerMode = false;            // 抗频闪
    public boolean PassengerFlowUpperLimit = false; //人数上限
    public boolean PushTraverseLine = false; // 推送画跨线
    public boolean PassengerFlowBackToNormal = false;//客流回归正常
    public boolean PushFaceDetect = false;   // 推送人脸检测
    public boolean PushGasDetection = false; // 推送气体检测
    public boolean PushCarDetect = false;    //推送车辆检测
    public boolean FireDetect = false;
    public boolean ElectronicFence = false;  //推送-电子围栏
    public boolean TraversePlane = false;    //  推送-跨警戒面
    public boolean PassengerFlowStatistics = false;  // 客流统计
    public boolean ObjectTrack = false;//人体追踪
    public boolean DetectRegion = false;
    public boolean OffDutyDetect = false;//离岗检测
    public boolean OffDutyCount = false;//离岗计数
    /**
     * StoragePercent starts true. The other booleans with a true default are FTP, PTZDigitZoom,
     * PeoplePolygonRegion, passwordModify and soundLightAlarm.
     */
    public boolean StoragePercent = true;
    public boolean FilterRecordType = false; // 筛选录像类型
    public boolean ZoomScalebar = false; // 变倍滑动条能力
    public boolean ZoomScaleList = false; // 变倍滑动条能力
    public String ScaleList = ""; // 变倍滑动条能力
    public String ScaleStep = ""; // 变倍滑动条能力
    public boolean KeepPowerOn = false;
    public boolean ACBetteryPower = false;
    public boolean LowPower = false;
    public boolean PowerSaving = false; // 动态休眠 选择框
    public boolean AOVPower = false;
    public boolean Custom = false;
    public boolean IntelligentAOVPower = false;
    public boolean UltraPowerSaveEnableSwitch = false; // 可以动态休眠
    public boolean MSTrackerLinkage = false; // 云台球机电子变倍联动能力
    public boolean FallDetect = false; //是否支持老人跌倒侦测
    public boolean PushPetDetect = false;   // 宠物侦测
    public boolean PushLPR = false; // 推送车牌识别
    public boolean PetDetect = false;   // 设备本地宠物侦测
    /**
     * LPR and LicensePlate are separate flags even though their comments match, so code reading
     * one will not see a value written to the other.
     */
    public boolean LPR = false; // 车牌是支持
    public boolean LicensePlate = false; // 车牌是支持
    public boolean IndicatorLight = false; // 是否显示设备指示灯

    public boolean Plan = false;                    // 移动侦测计划，兼容旧版本   v2 修改为{0：不支持；1：支持移动侦测计划}
    public int UIVersion = 0;                       // P6S 人形是否单独放置一个UI版本号
    public int ConfigVersion = 0;                   // 配置模式  1:延时录像 2:报警录像,
    public boolean NoDetectArea = false;            // 是否支持设置不侦测区域
    /**
     * Starts at 0, outside the 1 and 2 that its comment lists.
     */
    public int SoundLightAlarmPlan = 0;               // 声光告警计划 1 旧计划 2 新计划

    public boolean AutoHighBright = false;            // 自动减亮度
    public boolean HighPriority = false;              // 实时流优先级
    /**
     * Going by the comments, the value 1 names opposite versions in TimeMode and in the three
     * fields below. A value copied from TimeMode to FaceCapTimeMode therefore flips its meaning.
     * All four start at 1.
     */
    public int TimeMode = 1; // 时间格式1:C5版本、0:C501版本
    public int FaceCapTimeMode = 1; // 人脸抓图时间格式 0:C5版本、1:C501版本
    public int FaceRecoTimeMode = 1; // 人脸后台时间格式 0:C5版本、1:C501版本
    public int CarCapTimeMode = 1; // 车辆抓图时间格式 0:C5版本、1:C501版本
    public boolean AppUISnapshotSupport = false; // 是否支持App根据设备配置显示是否4个抓图按钮

    public boolean pushPower10 = false;
    public boolean pushPower20 = false;
    /**
     * SmartDetect is an int starting at -1, so unlike a boolean flag it can keep an unassigned
     * value apart from 0.
     */
    public int SmartDetect = -1; // 是否支持智能侦测（不是算法）
    /**
     * isLowPower and LowPower above are two separate flags, and writing one leaves the other
     * unchanged.
     */
    public boolean isLowPower = false;
    /**
     * The four splitCh flags are independent booleans, and nothing here stops more than one from
     * being true at once.
     */
    public boolean splitCh1To2 = false;        // 是否支持分屏 1分屏和2分屏切换（SP7000D产品）
    public boolean splitCh0To2 = false;        // 是否支持分屏 1分屏、2分屏、2PIP切换（SP7000D产品）
    public boolean splitCh0123To2 = false; // 第一块屏幕是否支持分屏 单、2分屏、4分屏切换
    public boolean splitCh12To2 = false;   // 第一块屏幕是否支持分屏 切换2分屏、1P3画面（2代Centaur产品）
    public boolean ShutdownAlarm = false;        // 关机告警
    public boolean signal = false;               // 无线网是否支持显示信号值
    public boolean battery = false; // 电池电量X1：0表示不显示，1表示显示
    public boolean RecognitionNumber = false; // 人脸库 识别人数实时展示
    public boolean faceSnapshot = false;           // 人脸抓图功能
    public boolean faceReco = false;               // 人脸识别 高级功能
    public boolean RepeatedFacePush = false;   // 人脸抓图 重复人脸推送
    public boolean faceFunctionFaceReco = false;  // 人脸功能有进出TAB（人脸记录功能）
    public boolean PushFaceCapture = false;  // 推送人脸抓图
    public boolean passwordModify = true;         // 密码修改滚动码版本兼容
    public boolean soundLightAlarm = true;        // 声音报警1 灯光报警2 声光告警3
    public boolean AOV = false;        // AOV设置能力
    public boolean DoNotDisturbMode = false;  // 免打扰
    public boolean solarBattery = false;        // 太阳能面板续航能力
    public boolean acPower = false;             // 交直流供电
    /**
     * All three supply flags start false, which is the all-false case its comment describes, so a
     * new object starts in that case.
     */
    public boolean batteryOnly = false;         // 仅限电池的供电（如果solarBattery、acPower、batteryOnly均为false，则默认仅电池供电，不展示）
    public boolean StarlightNight = false; // 全彩模式下，增加星光夜视（最低彩色模式）
    public boolean MultiChannelCap = false; // 多通道能力拆分
    public boolean SubscribeByChannel = false; // 是否支持多通道订阅
    public boolean PlayBackMode = false; // 是否支持多计划录像
    /**
     * PlayBackModeSmart, PlayBackModeCommon and PlayBackModeEvent are ints starting at 0, kept
     * apart from the PlayBackMode flag.
     */
    public int PlayBackModeSmart = 0; // PlayBackMode-SmartPlan
    public int PlayBackModeCommon = 0; // PlayBackMode-CommonPlan
    public int PlayBackModeEvent = 0; // PlayBackMode-EventPlan
    public boolean AudioAlarmParaAudioVolume = false; // 是否支持告警音量
    public boolean AccessTimeoutNotify = false; // 电子门禁打开电磁锁超时未关闭通知
    public boolean FrameInterval = false; // 是否支持P6S内部存在的录像卡顿问题优化
    public boolean UseAudioStreamSet = false; // 是否支持双向语音使用音频码流设置的音频参数
    /**
     * PlanMode is a boxed Integer starting at 1. If code assigns null, unboxing it into an int
     * throws NullPointerException.
     */
    public Integer PlanMode = 1; // 计划模式
    public boolean Car = false;  // 是否支持机动车侦测
    public boolean LongAway = false; // 自动关闭视频 长时间无触发自动关闭侦测视频功能
    public boolean RoadLamp = false; // 是否支持路灯叉车模式
    public boolean RadarDetectSupport = false;
    public boolean RadarDetectConfig = false;
    public boolean VideoCall = false; // 是否支持视频通话
    public boolean PowerModeV2 = false; // 是否支持功耗模式聚合
    /**
     * The five PowerModeV2_ flags are separate from PowerModeV2 and from the older LowPower,
     * PowerSaving and AOVPower flags, so updating one group leaves the other as it was.
     */
    public boolean PowerModeV2_LowPower = false;
    public boolean PowerModeV2_PowerSaving = false;
    public boolean PowerModeV2_IntelligentPower = false;
    public boolean PowerModeV2_AOVPower = false;
    public boolean PowerModeV2_AOVPowerFPS = false;

    /**
     * The fields from here on have no initializer, so numbers start at 0, booleans at false, and
     * lists and objects at null.
     */
    public int AChNum;
    public int AOVPowerValue;
    public boolean AwakeSchedule; // 云中控是否支持P6S远程唤醒定时计划
    public boolean BatteryManage; // 是否支持P6S电池管理
    public boolean CarDetect; // 车辆侦测
    public int CardNumber;
    /**
     * CustomValue stays null until assigned, so iterating it first throws NullPointerException;
     * ResList below behaves the same way.
     */
    public List<Integer> CustomValue; //自定义模式下的帧率集合
    public int DChNum;
    public int DChStart;
    public boolean DIYMode; // 是否支持自定义模式
    public int DeviceInfoVersion;  // 设备信息版本
    public boolean DeviceSIPPort;           // GB28181设置服务器端口
    public boolean EventAnimation;
    public boolean FullDuplexTalkback;
    public boolean FullDuplexTalkbackV2;
    public boolean GB28181;                         // GB28181
    public boolean GasDetection;                      // 气体检测
    public boolean HumanAlarmCount; // 是否支持人形报警计数
    public boolean HumanSensitivity;
    public boolean LPSurveillance;
    public boolean LightCapability;
    public boolean NoPlate; // 车牌比对
    /**
     * NormalInfrared is the only String in this class without an initializer, so it starts null
     * rather than empty like the others.
     */
    public String NormalInfrared;
    public boolean NormalWhite;
    public boolean P6SIOTSupport; // 是否支持P6S相关的IOT功能
    public boolean P6SMessageV2;
    public boolean P6SOperations; // 该设备是否支持P6
    public int PlaybackVersion;
    public int PolygonRegionMaxLine; // 多边形区域最大边数
    public int PowerSaveValue;
    public int PreviewVersion;
    public boolean RemotePowerSwitch;
    public List<Resolution> ResList;
    public boolean StreamBandWidth; // 是否支持编码界面右侧带宽展示
    public boolean SwitchCards;
    public boolean TrackDigitalZoom; // 移动侦测电子变倍配置节点
    public boolean V2022;
    public boolean VarInfraredBrightness;
    public boolean VarInfraredWorkMode;
    public boolean VarWhiteControlMode;
    public int _4GConfigUIVersion; // _4GConfigUIVersion页面版本
    public boolean multiOsd;

    public boolean AECSupport = false;                  // AEC回音消除（暂时未用到）
    /**
     * The field has the same name as its type. Inside DEV_CAP, a bare DEV_CAP_AboutChannel in an
     * expression therefore means this field, and static members of that type need a qualified
     * name.
     */
    public DEV_CAP_AboutChannel DEV_CAP_AboutChannel;      // P6S,多通道架构，app只拿这个data节点
}
