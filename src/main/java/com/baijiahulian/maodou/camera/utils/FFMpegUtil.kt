/*
 * Runs a loudness-balancing pipeline and other audio and video jobs by building FFmpeg command
 * strings and running them through mobile-ffmpeg. Each step has a callback form that calls
 * FFmpeg.executeAsync and reports through reportExecuteResult, plus a suspend form that turns that
 * callback into a Boolean, Double? or String using suspendCoroutine. dynamicBalanceVoice chains
 * the steps in a fixed order: loudVoice, then checkVoice, changeVoice, and finally zipAudio or
 * zipVideo. Each step reads the file the previous one wrote, and the volume that checkVoice
 * measures sets the gain that changeVoice applies. checkVoice changes process-wide Config state:
 * the FFREPORT variable and the single log callback.
 */
package com.baijiahulian.maodou.camera.utils

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.ixtavan.ei.common.logging.FileLogger
import java.io.File
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FFMpegUtil {

    /**
     * The checkVoice callback form calls onCheckVoice from the FFmpeg log while the command is
     * still running. It receives the mean volume with its spaces removed, for example "-23.5dB".
     * onSuccess or onFailed follows once FFmpeg returns.
     */
    interface VoiceCallBack {
        fun onSuccess()
        fun onCheckVoice(voice: String)
        fun onFailed()
    }

    /**
     * onSuccess receives the output path that was handed to reportExecuteResult. onFailed covers
     * both cancellation and any other nonzero return code.
     */
    interface SynthesisCallback {
        fun onSuccess(output: String?)
        fun onFailed()
    }

    companion object {
        /**
         * Reports exactly one onSuccess or onFailed unless the callback has already been
         * collected. A failing step calls onFailed and returns at once, so later steps never run.
         * Intermediate files go beside the input as loud_, change_ and zip_ plus outputName and
         * suffix.
         */
        suspend fun dynamicBalanceVoice(input: String, outputName: String, targetVoice: Double, suffix: String, callBack: SynthesisCallback?) {
            val weakReference = WeakReference(callBack)
            val inputFile = File(input)
            if (!inputFile.exists()) {
                weakReference.get()?.onFailed()
                FileLogger.debug("FFMPEGUTIL", "inputFile no exist $input")
                return
            }
            // From this line the callback is held strongly for the whole pipeline. If it was
            // already gone, nothing runs and nothing is reported.
            val callback = weakReference.get()
            if (callback == null) {
                FileLogger.debug("FFMPEGUTIL", "callback is null $input")
                return
            }
            try {
                // If the input has no parent directory, the exception is caught below and reported
                // as onFailed.
                val outputDir = inputFile.parentFile.absolutePath
                val mOutputLoudFilePath = outputDir + File.separator + "loud_" + outputName + suffix
                val mOutputChangerFilePath = outputDir + File.separator + "change_" + outputName + suffix
                val mOutputZipFilePath = outputDir + File.separator + "zip_" + outputName + suffix
                val mOutputLoudFile = File(mOutputLoudFilePath)
                val mOutputChangerFile = File(mOutputChangerFilePath)
                val mOutputZipFile = File(mOutputZipFilePath)
                // Clears files left by an earlier run with the same outputName before the steps
                // write new ones.
                if (mOutputLoudFile.exists()) {
                    mOutputLoudFile.delete()
                }
                if (mOutputChangerFile.exists()) {
                    mOutputChangerFile.delete()
                }
                if (mOutputZipFile.exists()) {
                    mOutputZipFile.delete()
                }
                val loudVoiceSuspend = loudVoice(input, targetVoice, mOutputLoudFilePath)
                if (!loudVoiceSuspend) {
                    callback.onFailed()
                    FileLogger.debug("FFMPEGUTIL", "loud failed $input")
                    return
                }
                val checkVoiceSuspend = checkVoice(mOutputLoudFilePath)
                if (checkVoiceSuspend == null) {
                    callback.onFailed()
                    FileLogger.debug("FFMPEGUTIL", "check voice failed $input")
                    return
                }
                // The gain is the target minus the measured mean volume. For a target of -16.0 and
                // a measured -19.5, changeVoice applies volume=3.5dB.
                val changeVoiceSuspend = changeVoice(mOutputLoudFilePath, targetVoice - checkVoiceSuspend, mOutputChangerFilePath)
                if (!changeVoiceSuspend) {
                    callback.onFailed()
                    FileLogger.debug("FFMPEGUTIL", "change voice failed $input")
                    return
                }
                // Only the exact suffix ".mp4" takes the video compression path. Any other suffix,
                // including ".MP4", is compressed as audio.
                if (suffix == ".mp4") {
                    val zipVideoSuspend = zipVideo(mOutputChangerFilePath, mOutputZipFilePath)
                    if (!zipVideoSuspend) {
                        callback.onFailed()
                        FileLogger.debug("FFMPEGUTIL", "zip video failed $input")
                        return
                    }
                    callback.onSuccess(mOutputZipFilePath)
                } else {
                    val zipAudioSuspend = zipAudio(mOutputChangerFilePath, mOutputZipFilePath)
                    if (!zipAudioSuspend) {
                        callback.onFailed()
                        FileLogger.debug("FFMPEGUTIL", "zip audio failed $input")
                        return
                    }
                    callback.onSuccess(mOutputZipFilePath)
                }
            } catch (e: Exception) {
                FileLogger.debug("FFMPEGUTIL", "check voice error ${e.message}")
                callback.onFailed()
            }
        }

        /**
         * Runs on Dispatchers.IO and returns the zip_ path on success, or "" if any step fails. It
         * has no input existence check and no .mp4 branch, so the last step is always zipAudio.
         * Exceptions propagate to the caller.
         */
        suspend fun dynamicBalanceVoice(input: String, outputName: String, targetVoice: Double, suffix: String): String = withContext(Dispatchers.IO) {
            val inputFile = File(input)
            val outputDir = inputFile.parentFile.absolutePath
            val mOutputLoudFilePath = outputDir + File.separator + "loud_" + outputName + suffix
            val mOutputChangerFilePath = outputDir + File.separator + "change_" + outputName + suffix
            val mOutputZipFilePath = outputDir + File.separator + "zip_" + outputName + suffix
            val mOutputLoudFile = File(mOutputLoudFilePath)
            val mOutputChangerFile = File(mOutputChangerFilePath)
            val mOutputZipFile = File(mOutputZipFilePath)
            if (mOutputLoudFile.exists()) {
                mOutputLoudFile.delete()
            }
            if (mOutputChangerFile.exists()) {
                mOutputChangerFile.delete()
            }
            if (mOutputZipFile.exists()) {
                mOutputZipFile.delete()
            }
            FileLogger.debug("FFMPEGUTIL", "开始均衡音量")
            val loudVoiceSuspend = loudVoice(input, targetVoice, mOutputLoudFilePath)
            if (!loudVoiceSuspend) {
                return@withContext ""
            }
            FileLogger.debug("FFMPEGUTIL", "检测音量")
            val checkVoiceSuspend = checkVoice(mOutputLoudFilePath) ?: return@withContext ""
            FileLogger.debug("FFMPEGUTIL", "修改音量 $checkVoiceSuspend target $targetVoice")
            val changeVoiceSuspend = changeVoice(mOutputLoudFilePath, targetVoice - checkVoiceSuspend, mOutputChangerFilePath)
            if (!changeVoiceSuspend) {
                return@withContext ""
            }
            FileLogger.debug("FFMPEGUTIL", "压缩音频")
            val zipAudioSuspend = zipAudio(mOutputChangerFilePath, mOutputZipFilePath)
            if (!zipAudioSuspend) {
                ""
            } else {
                mOutputZipFilePath
            }
        }

        /**
         * Suspends until FFmpeg's asynchronous completion fires, then resumes with true only for
         * return code 0.
         */
        suspend fun loudVoice(input: String, targetVoice: Double, loadFile: String) = suspendCoroutine<Boolean> { suspendCoroutine ->
            loudVoice(input, targetVoice, loadFile, object : SynthesisCallback {
                override fun onSuccess(output: String?) {
                    FileLogger.info("FFMPEGUTIL", "loudVoice onSuccess")
                    suspendCoroutine.resume(true)
                }

                override fun onFailed() {
                    FileLogger.info("FFMPEGUTIL", "loudVoice onFailed")
                    suspendCoroutine.resume(false)
                }
            })
        }

        /**
         * Resumes with null if the file is missing. Otherwise it calls the blocking checkVoice on
         * the current thread. Only onCheckVoice and onFailed resume the coroutine, because the
         * measured value arrives through the log callback rather than onSuccess.
         */
        suspend fun checkVoice(input: String) = suspendCoroutine<Double?> { suspendCoroutine ->
            val inputFile = File(input)
            if (!inputFile.exists()) {
                suspendCoroutine.resume(null)
                return@suspendCoroutine
            }
            val inputPath = inputFile.absolutePath
            val outputPath = inputFile.parentFile.absolutePath
            checkVoice(inputPath, outputPath, object : VoiceCallBack {
                override fun onCheckVoice(voice: String) {
                    FileLogger.info("FFMPEGUTIL", "checkVoice onSuccess voice $voice")
                    // "-23.5dB" becomes -23.5. Text that still fails to parse gives null, which
                    // the pipelines treat as a failure.
                    val targetNum = voice.replace("dB", "").toDoubleOrNull()
                    FileLogger.info("FFMPEGUTIL", "targetNum $targetNum")
                    suspendCoroutine.resume(targetNum)
                }

                override fun onSuccess() {
                    FileLogger.info("FFMPEGUTIL", "checkVoice onSuccess")
                }

                override fun onFailed() {
                    FileLogger.info("FFMPEGUTIL", "checkVoice onFailed")
                    suspendCoroutine.resume(null)
                }
            })
        }

        /**
         * Resumes with true when the volume-change command returns 0.
         */
        suspend fun changeVoice(input: String, targetVoice: Double, output: String) = suspendCoroutine<Boolean> { suspendCoroutine ->
            changeVoice(input, targetVoice, output, object : SynthesisCallback {
                override fun onSuccess(output: String?) {
                    FileLogger.info("FFMPEGUTIL", "changeVoice onSuccess")
                    suspendCoroutine.resume(true)
                }

                override fun onFailed() {
                    FileLogger.info("FFMPEGUTIL", "changeVoice onFail")
                    suspendCoroutine.resume(false)
                }
            })
        }

        /**
         * Resumes with true when the audio compression command returns 0.
         */
        suspend fun zipAudio(input: String, output: String) = suspendCoroutine<Boolean> { suspendCoroutine ->
            zipAudio(input, output, object : SynthesisCallback {
                override fun onSuccess(output: String?) {
                    FileLogger.info("FFMPEGUTIL", "zipAudio onSuccess")
                    suspendCoroutine.resume(true)
                }

                override fun onFailed() {
                    FileLogger.info("FFMPEGUTIL", "zipAudio onFail")
                    suspendCoroutine.resume(false)
                }
            })
        }

        /**
         * Resumes with true when the video compression command returns 0.
         */
        suspend fun zipVideo(input: String, output: String) = suspendCoroutine<Boolean> { suspendCoroutine ->
            zipVideo(input, output, object : SynthesisCallback {
                override fun onSuccess(output: String?) {
                    FileLogger.info("FFMPEGUTIL", "zipVideo onSuccess")
                    suspendCoroutine.resume(true)
                }

                override fun onFailed() {
                    FileLogger.info("FFMPEGUTIL", "zipVideo onFail")
                    suspendCoroutine.resume(false)
                }
            })
        }

        // 调节音量
        fun loudVoice(input: String, targetVoice: Double, output: String, callBack: SynthesisCallback) {
            // Paths are joined into the command without quotes, so they must not contain spaces.
            // loudnorm targets integrated loudness I=targetVoice with a loudness range of 6 and a
            // true peak of -1, and -y overwrites the output.
            val mOutputFile = File(output)
            if (mOutputFile.exists()) {
                mOutputFile.delete()
                FileLogger.debug("FFMPEGUTIL", "loudVoice delete file")
            }
            val commandAndArguments = "-i $input -af loudnorm=I=$targetVoice:LRA=6:tp=-1 -y -preset superfast -threads 4 $output"
            FileLogger.debug("FFMPEGUTIL", "loudVoice $commandAndArguments")
            FFmpeg.executeAsync(commandAndArguments) { executionId, returnCode ->
                reportExecuteResult(returnCode, output, callBack)
            }
        }

        // 修改音量
        fun changeVoice(input: String, targetVoice: Double, output: String, callBack: SynthesisCallback) {
            // -vcodec copy passes any video stream through unchanged while only the audio is
            // re-encoded. There is no -y, which is why the output is deleted first. The Double
            // prints as written, so -2.0 gives "volume=-2.0dB".
            val mOutputChangerFile = File(output)
            if (mOutputChangerFile.exists()) {
                mOutputChangerFile.delete()
                FileLogger.debug("FFMPEGUTIL", "changeVoice delete file")
            }
            val commandAndArguments = "-i $input  -vcodec copy -af volume=" + targetVoice + "dB " + output
            FileLogger.debug("FFMPEGUTIL", "changeVoice $commandAndArguments")
            FFmpeg.executeAsync(commandAndArguments) { executionId, returnCode ->
                reportExecuteResult(returnCode, output, callBack)
            }
        }

        // 压缩音频
        fun zipAudio(input: String, output: String, callBack: SynthesisCallback) {
            // Re-encodes to 128 kbps audio, resampled to 44100 Hz and mixed down to one channel.
            val mOutputFile = File(output)
            if (mOutputFile.exists()) {
                mOutputFile.delete()
            }
            val commandAndArguments = "-i $input -b:a 128k -ar 44100 -ac 1 $output"
            FileLogger.debug("FFMPEGUTIL", "zipAudio $commandAndArguments")
            FFmpeg.executeAsync(commandAndArguments) { executionId, returnCode ->
                reportExecuteResult(returnCode, output, callBack)
            }
        }

        // 压缩视频
        fun zipVideo(input: String, output: String, callBack: SynthesisCallback) {
            // Re-encodes at a 2048k bitrate and 30 frames per second using the superfast preset.
            val mOutputFile = File(output)
            if (mOutputFile.exists()) {
                mOutputFile.delete()
            }
            val commandAndArguments = "-i $input -b 2048k -r 30 -preset superfast $output"
            FileLogger.debug("FFMPEGUTIL", "zipVideo $commandAndArguments")
            FFmpeg.executeAsync(commandAndArguments) { executionId: Long, returnCode: Int ->
                reportExecuteResult(returnCode, output, callBack)
            }
        }

        /**
         * volumedetect writes its result only to the log, and the null muxer discards the media
         * output. So a global log callback scans each message and unregisters itself after the
         * first "mean_volume:" line, which replaces any other log callback set on Config.
         * FFmpeg.execute blocks, so onCheckVoice fires before onSuccess or onFailed. FFREPORT also
         * writes a report to voice.txt in the output directory.
         */
        fun checkVoice(input: String, output: String, callBack: VoiceCallBack) {
            val command = "-i $input -filter_complex volumedetect -c:v copy -f null /dev/null -y"
            FileLogger.debug("FFMPEGUTIL", "changeVoiceCommand $command")
            val outputFile = File("$output/ffmpeg.txt")
            if (outputFile.exists()) {
                //  删除文件
                outputFile.delete()
            }
            val filePath = File("$output/voice.txt").absolutePath
            val format = String.format("file=%s", filePath)
            Config.setEnvironmentVariable("FFREPORT", format)
            Config.enableLogCallback { message ->
                val text = message.text
                if (text.contains("mean_volume:")) {
                    // A line such as " mean_volume: -23.5 dB\n" becomes "-23.5dB".
                    var resultValue = text.replace("\n","")
                    resultValue = resultValue.substringAfter("mean_volume:")
                    resultValue = resultValue.replace(" ", "")
                    FileLogger.debug("FFMPEGUTIL", "CheckVoice : $resultValue")
                    callBack.onCheckVoice(resultValue)
                    Config.enableLogCallback(null)
                }
            }
            // Uses the same mapping as reportExecuteResult: 0 means success, 255 means
            // cancellation, and anything else is a failure.
            val rc = FFmpeg.execute(command)
            if (rc == 0) {
                FileLogger.info("FFMPEGUTIL", "Command execution completed successfully.")
                callBack.onSuccess()
            } else if (rc == 255) {
                FileLogger.info("FFMPEGUTIL", "Command execution cancelled by user.")
                callBack.onFailed()
            } else {
                val format2 = String.format("Command execution failed with rc=%d and the output below.", rc)
                FileLogger.info("FFMPEGUTIL", format2)
                callBack.onFailed()
            }
        }

        // 音频延时
        fun delayAudio(audio: String, delay: Long, output: String, callBack: SynthesisCallback?) {
            // adelay takes milliseconds per channel, so a delay of 500 gives "adelay=500|500",
            // which delays the first two channels. The quotes keep the filter as one argument.
            val command = "-i $audio -filter_complex \"adelay=$delay|$delay\" -y $output"
            FileLogger.debug("FFMPEGUTIL", "command : $command")
            FFmpeg.executeAsync(command) { executionId, rc ->
                reportExecuteResult(rc, output, callBack)
            }
        }

        // 混合多个音频
        suspend fun mixAudio(audios: List<String>, output: String) = suspendCoroutine<String> { suspendCoroutine ->
            mixAudio(audios, output, object : SynthesisCallback {
                override fun onSuccess(output: String?) {
                    suspendCoroutine.resume(output ?: "")
                }

                override fun onFailed() {
                    // A failure resumes with "".
                    suspendCoroutine.resume("")
                }
            })
        }

        // 混合多个音频
        fun mixAudio(audios: List<String>, output: String, callBack: SynthesisCallback?) {
            // For two inputs this builds " -i a -i b -filter_complex
            // "amix=inputs=2:duration=longest:dropout_transition=1" out". The mix lasts as long as
            // the longest input. An empty list yields inputs=0.
            val stringBuilder = StringBuilder()
            for (audio in audios) {
                stringBuilder.append(" -i ").append(audio)
            }
            stringBuilder
                    .append(" -filter_complex \"amix=inputs=${audios.size}:duration=longest:dropout_transition=1\" ")
                    .append(output)
            FileLogger.debug("FFMPEGUTIL", "synthesis stringBuilder.toString(: $stringBuilder")
            FFmpeg.executeAsync(stringBuilder.toString()) { executionId, rc ->
                reportExecuteResult(rc, output, callBack)
            }
        }

        // 混合音频和视频
        suspend fun mixVideoAndAudioSuspend(videoPath: String, audioPath: String, output: String) = suspendCoroutine<String> { suspendCoroutine ->
            mixVideoAndAudio(videoPath, audioPath, output, callBack = object : SynthesisCallback {
                override fun onSuccess(output: String?) {
                    suspendCoroutine.resume(output ?: "")
                }

                override fun onFailed() {
                    // A failure resumes with "", as in mixAudio.
                    suspendCoroutine.resume("")
                }
            })
        }

        // 混合音频和视频
        fun mixVideoAndAudio(videoPath: String, audioPath: String, output: String, callBack: SynthesisCallback) {
            // Both audio tracks are converted to float planar, 44100 Hz stereo before amix so
            // their formats match. duration=first cuts the mix to the length of the video's audio,
            // and the video must have an audio stream for [0:a]. The output takes the mixed audio
            // plus the first video stream.
            val command = "-y -i $videoPath -i $audioPath -filter_complex \"[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo[a0];[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo[a1];[a0][a1]amix=inputs=2:duration=first[aout]\" -map [aout] -ac 2 -map 0:v:0 -preset superfast $output"
            FileLogger.debug("FFMPEGUTIL", "mixVideoAndAudio $command")
            FFmpeg.executeAsync(command) { _, returnCode ->
                reportExecuteResult(returnCode, output, callBack)
            }
        }

        /**
         * Maps an FFmpeg return code to the callback. A null or already collected callback is
         * silently skipped.
         */
        private fun reportExecuteResult(returnCode: Int, output: String?, callBack: SynthesisCallback?) {
            val weakCallBack = WeakReference(callBack)
            if (returnCode == 0) {
                FileLogger.info("FFMPEGUTIL", "Command execution completed successfully.")
                weakCallBack.get()?.onSuccess(output)
            } else if (returnCode == 255) {
                FileLogger.info("FFMPEGUTIL", "Command execution cancelled by user.")
                weakCallBack.get()?.onFailed()
            } else {
                val format = String.format("Command execution failed with rc=%d and the output below.", returnCode)
                FileLogger.info("FFMPEGUTIL", format)
                weakCallBack.get()?.onFailed()
            }
        }
    }
}
