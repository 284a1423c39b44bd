/*
 * Event that carries one selected radio item as a RadioItemInfo.
 */
package com.baijiahulian.maodou.radio.poem

import com.baijiahulian.maodou.radio.model.RadioItemInfo

class SelectRadioItemEvent(val info: RadioItemInfo)
