package com.baijiahulian.maodou.data.vo

/**
 * The backend's answer to a work's upload (/v1/user/opus/upload); its callers only need that it came.
 */
class UploadOpusResult
