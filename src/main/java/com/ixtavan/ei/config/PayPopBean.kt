package com.ixtavan.ei.config

/**
 * When a purchase pop-up was last shown.
 */
class PayPopBean
