/*
 * Maps a source code and a state code to a dialog scene number, returning -1 when no scene
 * applies.
 */
package com.baijiahulian.maodou.card

/**
 * 弹窗 场景选择
 */
fun getCardDialogSceneWithFromAndState(from: Int, state: Int): Int {
    // Pairs are checked in turn. Only from values 1, 3 and 4 yield scenes, while from 2 and any
    // unlisted pair return -1.
    if (from == 2 && state == 0) {
        return -1
    }
    if (from == 2 && state == 1) {
        return -1
    }
    if (from == 2 && state == 2) {
        return -1
    }

    if (from == 1 && state == 0) {
        return -1
    }
    if (from == 1 && state == 1) {
        return 4
    }
    if (from == 1 && state == 2) {
        return 6
    }

    if (from == 3 && state == 0) {
        return 1
    }
    if (from == 3 && state == 1) {
        return 2
    }
    if (from == 3 && state == 2) {
        return 3
    }

    if (from == 4 && state == 0) {
        return -1
    }
    if (from == 4 && state == 1) {
        return -1
    }
    if (from == 4 && state == 2) {
        return 5
    }

    return -1
}
