package com.ixtavan.ei.config

/**
 * The settings the backend hands the app for a user.
 */
class ConfigData
