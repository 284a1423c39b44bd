/*
 * Holds an operation code and an output path, which is empty by default.
 */
package com.baijiahulian.maodou.camera.viewmodel

class CameraOperation(var operation: Int, var outputPath: String = "") {
    companion object
}
