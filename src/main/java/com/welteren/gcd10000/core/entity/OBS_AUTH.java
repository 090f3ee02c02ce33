package com.welteren.gcd10000.core.entity;

/**
 * 云存储访问凭证，字段同 com.velleno.p6slite.model.OBS_AUTH
 */
public class OBS_AUTH extends com.velleno.p6slite.model.OBS_AUTH {
}
