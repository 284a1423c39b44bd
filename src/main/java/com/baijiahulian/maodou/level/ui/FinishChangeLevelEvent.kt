/*
 * A payload-free EventBus signal posted by ExclusiveFragment after its delay.
 */
package com.baijiahulian.maodou.level.ui

class FinishChangeLevelEvent {
}
