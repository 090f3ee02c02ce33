package com.velleno.p6slite.model.xmlconfig;

public class IPADDRESS {

    public String ID = "";
    public String NetworkCardMode = "";//网络模式（仅无线支持）
    public String ipVersion = "";//IP版本 v4 v6
    public String ipAddress = "";//IP地址
    public String SubnetMask = "";//子网掩码
    public String Gateway = "";//网关
    public String MacAddress = "";//Mac地址
    public String IPAdaptive = "";//IP地址自适应
    /**
     * DHCP_Enable and DNS_Enable are "true"/"false" strings, and "" means unset.
     */
    public String DHCP_Enable = "";  // -Enable：“false”：不启用  “true”：启用DHCP
    /**
     * DHCP错误代码
     0成功
     1失败
     3DHCP启用时无需设置IP地址
     4子网掩码错误
     5败IP冲突
     6网关错误
     7VLAN无网关
     8DHCP服务无效
     9不支持的 Nic类型
     11 IPAddress为空
     12 IP种类不符
     */
    public String DHCP_Status = "";

    public String DNS_Enable = "";//-Enable：“false”：不启用  “true”：启用
    public String DNS_PrimaryDNS = "";//首选DNS
    public String DNS_SecondaryDNS = "";//备用DNS
}
