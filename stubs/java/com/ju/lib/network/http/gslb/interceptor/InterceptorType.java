/* Stand-in for the vendor HTTP library's kinds of interceptor (not served anywhere). */
package com.ju.lib.network.http.gslb.interceptor;

public enum InterceptorType { NORMAL, SIGNATURE, DYNAMIC_DOMAIN_SELECT, THIRD_PARTY_DOMAIN_ADAPT, HTTPS_DEGRADE }
