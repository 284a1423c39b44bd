package com.ixtavan.ei.config

/**
 * A page container that a route is sent to instead.
 */
class ContainerBean
