/*
 * Wraps one MediaRecorder shared through the companion object, so every caller drives the same
 * recording. startRecording configures and starts it, pause and resume act on it, and
 * stopRecording releases it. isRecording only checks whether the reference is set, so a paused
 * recording still reports true.
 */
package com.ixtavan.app

import android.media.MediaRecorder
import android.os.Build
import java.io.File

class RecordUtils {
    companion object {
        private var recorder: MediaRecorder? = null

        fun startRecording(file: File?) {
            if (recorder == null) {
                recorder = MediaRecorder()
            }

            // MediaRecorder requires this order: source, format, output file and encoder, then
            // prepare.
            try {
                // 设置它的音频源,从麦克风收集声音
                recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)

                // 输出格式
                recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)

                // 输出文件
                recorder?.setOutputFile(file?.absolutePath)

                // 设置音频编码
                recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                recorder?.setAudioChannels(1)
                recorder?.setAudioSamplingRate(44100)
                recorder?.setAudioEncodingBitRate(192000)

                // 准备录音
                recorder?.prepare()

                recorder?.start()
            } catch (e: Exception) {
                // Any failure releases and clears the recorder so the next start builds a fresh
                // one, then the exception is rethrown.
                recorder?.release()
                recorder = null
                throw e
            }
        }

        fun getRecorder(): MediaRecorder? {
            return recorder
        }


        fun stopRecording() {
            try {
                recorder?.stop()
            } finally {
                recorder?.release()
                recorder = null
            }
        }

        /**
         * 暂停录音，Android API24开始提供的新功能
         */
        fun pauseRecording() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder?.pause()
            }
        }

        fun resumeRecording() {
            // Below API 24 this does nothing, as in pauseRecording.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder?.resume()
            }
        }

        fun isRecording(): Boolean {
            return recorder != null
        }
    }
}
