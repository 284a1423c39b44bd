package com.ixtavan.ei.config

/**
 * The newest app version the backend announced.
 */
class AppVersion
