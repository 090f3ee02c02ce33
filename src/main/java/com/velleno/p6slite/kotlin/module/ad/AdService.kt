/*
 * An empty subclass of the push library's JCommonService.
 */
package com.velleno.p6slite.kotlin.module.ad

import cn.jpush.android.service.JCommonService

class AdService : JCommonService()
