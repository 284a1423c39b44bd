package com.ixtavan.ei.eventbus

/** A game page has ended, with the stars and score it gave */
class ExitGameEvent(val star: Int = 0, val score: Int = 0)
