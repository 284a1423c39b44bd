package com.ixtavan.ei.config

/**
 * Scoring of read-aloud answers: a character below [threshold] is marked, and [scores] (or
 * [scores9] for question type 9) are the pass marks for two and three stars.
 */
data class SpeechConfig(
    var threshold: Int = 60,
    var scores: List<Double> = listOf(60.0, 80.0),
    var scores9: List<Double> = listOf(60.0, 80.0)
)
