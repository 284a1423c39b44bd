/*
 * Shows a front camera preview in a surface view and, on request from an activity-scoped view
 * model, feeds YUV frames from an ImageReader into a VideoEncoder that writes to a given path.
 * Setup runs in a fixed order: onViewCreated picks the camera and an even capture size. Two
 * signals must then both arrive before readyToInitCamera opens the device: the surface being
 * created and a ready operation (100) from the view model. It then builds one capture session
 * holding the view finder and reader surfaces and reports PreviewState 1 or 2 back. Operations 0,
 * 1 and 2 switch that session's repeating request between preview only, reader only and both,
 * while the stopRecord flag tells the reader callback on the camera thread whether to drop or
 * encode frames.
 */
package com.baijiahulian.maodou.camera.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.camera.R
import com.baijiahulian.maodou.camera.core.VideoEncoder
import com.baijiahulian.maodou.camera.utils.AutoFitSurfaceView
import com.baijiahulian.maodou.camera.utils.YuvConverter
import com.baijiahulian.maodou.camera.viewmodel.BaseCameraViewModel
import com.baijiahulian.maodou.camera.viewmodel.CameraOperation
import com.baijiahulian.maodou.camera.viewmodel.PreviewState
import com.camera.size.OrientationLiveData
import com.camera.size.getPreviewOutputSize
import com.growingio.android.sdk.autoburry.VdsAgent
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import me.jessyan.autosize.utils.AutoSizeUtils

class CameraFragment : Fragment() {

    /**
     * Created only when the chosen camera can output YUV_420_888, and sized showWidth x
     * showHeight; while it is null, no request sends frames to the encoder.
     */
    private var imageReader: ImageReader? = null

    /** Where the camera preview is displayed */
    private lateinit var viewFinder: AutoFitSurfaceView

    /** The opened [CameraDevice] */
    private lateinit var camera: CameraDevice

    /**
     * One session holds both the view finder and reader surfaces; each mode switch replaces its
     * repeating request instead of building a new session.
     */
    private var session: CameraCaptureSession? = null

    /** Request used for preview only */
    private var capturePreview: CaptureRequest? = null

    /**
     * Targets the view finder and the image reader together; built once per session and reused by
     * recordAndPreview.
     */
    private var captureRecord: CaptureRequest? = null
    /**
     * Frame number passed to the encoder with each frame: the first encoded frame gets 1, and it
     * goes back to 0 whenever frames are dropped or preview() resets it.
     */
    private var recordCount: Long = 0


    /** Live data listener for changes in the device orientation relative to the camera */
    private var relativeOrientation: OrientationLiveData? = null
    /**
     * Set only after the session and encoder are configured; record, preview and recordAndPreview
     * return without doing anything while it is false.
     */
    private var hasInitCamera = false

    /**
     * Scoped to the host activity, so operations posted there reach this fragment and PreviewState
     * updates flow back the same way.
     */
    private val cameraViewModel: BaseCameraViewModel by activityViewModels()

    /**
     * Empty until onViewCreated assigns the selected id, which is "-1" when no camera qualifies.
     */
    private var cameraId: String = ""
    /**
     * Capture and encoder size; these defaults are replaced in onViewCreated before any camera
     * use.
     */
    private var showWidth = 1280
    private var showHeight = 720

    // 准备好 渲染view的数量
    private var hasAllReady = AtomicInteger(0)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    /**
     * Lives as long as the fragment; it is reset and configured again on each camera
     * initialization, and reset on pause.
     */
    private var videoEncoder = VideoEncoder()
    /**
     * true means preview mode, where the reader callback discards frames; false lets each frame be
     * encoded. It starts false, so the first preview() call is not skipped.
     */
    private var stopRecord = AtomicBoolean(false)







    /**
     * Looked up on first use through requireContext, so the fragment must be attached at that
     * moment.
     */
    private val cameraManager: CameraManager by lazy {
        requireContext().applicationContext.getSystemService(
                Context.CAMERA_SERVICE
        ) as CameraManager
    }
    /**
     * Evaluated once, on first access in onViewCreated after cameraId is set, then cached; a
     * failed lookup such as the "-1" id is cached as null, which both callers treat as a camera
     * error.
     */
    private val characteristics: CameraCharacteristics? by lazy {

        try {
            cameraManager.getCameraCharacteristics(cameraId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** [HandlerThread] where all camera operations run */
    private val cameraThread = HandlerThread("CameraThread").apply { start() }
    /**
     * Camera callbacks and the reader listener run on this handler, so frame conversion and
     * encoding happen on the camera thread.
     */
    private val cameraHandler = Handler(cameraThread.looper)


    /**
     * Each operation runs on an IO coroutine; the handlers are synchronized on the fragment, so
     * overlapping operations run one at a time. Codes other than 0, 1, 2 and 100 are ignored.
     */
    private val observerListener = object : Observer<CameraOperation> {
        override fun onChanged(t: CameraOperation) {
            FileLogger.debug(TAG, "getOptLiveData ${t.operation} ${t.outputPath}")
            when (t.operation) {
                0 -> { //preview
                    GlobalScope.launch(Dispatchers.IO) {
                        preview()
                    }

                }
                1 -> { //record
                    GlobalScope.launch(Dispatchers.IO) {
                        record(t.outputPath)
                    }
                }
                2 -> { //record and preview
                    GlobalScope.launch(Dispatchers.IO) {
                        recordAndPreview(t.outputPath)
                    }
                }
                100 -> { //ready
                    GlobalScope.launch(Dispatchers.IO) {
                        readyToInitCamera()
                    }

                }
            }
        }
    }

    private val surfaceViewListener = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            FileLogger.debug(TAG, "surfaceCreated")
            // One of the two signals readyToInitCamera waits for; it runs on the main thread,
            // while the 100 operation arrives from an IO coroutine.
            readyToInitCamera()
        }

        override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
        ) {
            FileLogger.debug(TAG, "surfaceChanged")
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            FileLogger.debug(TAG, "surfaceDestroyed")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewFinder = view.findViewById(R.id.view_finder)

        val manager = requireContext().getSystemService(
                Context.CAMERA_SERVICE
        ) as CameraManager

        // Every SurfaceHolder output size of each suitable camera becomes its own entry.
        val cameraList: List<CameraInfo> = enumerateVideoCameras(manager)
        // Ascending pixel area, so selectCameraSize returns the smallest size that meets its
        // bounds.
        val sorted = cameraList.sortedWith(compareBy { it.size.width * it.size.height })

        //选择合适的相机
        val cameraIn = selectCameraSize(sorted)
        // On the fallback entry these become "-1" and 0 x 0, and the characteristics lookup below
        // then fails.
        cameraId = cameraIn.cameraId
        showWidth = cameraIn.size.width
        showHeight = cameraIn.size.height
        previewWidth = cameraIn.size.width
        previewHeight = cameraIn.size.height
        FileLogger.debug(TAG, "before showWidth : ${showWidth}  showHeight : ${showHeight}  previewWidth : ${previewWidth}  previewHeight: ${previewHeight}")
        // 宽高取偶数
        if (showWidth and 1 == 1) {
            showWidth--
        }
        if (showHeight and 1 == 1) {
            showHeight--
        }
        if (previewWidth and 1 == 1) {
            previewWidth--
        }
        if (previewHeight and 1 == 1) {
            previewHeight--
        }
        FileLogger.debug(TAG, "after showWidth : ${showWidth}  showHeight : ${showHeight}  previewWidth : ${previewWidth}  previewHeight: ${previewHeight}")
        // surfaceCreated on this callback supplies one of the two readiness signals.
        viewFinder.holder?.addCallback(surfaceViewListener)
        // This first access triggers the lazy lookup with the cameraId just chosen.
        val characteristics = this.characteristics
        if (characteristics == null) {
            onCameraError()
            return
        }
        // Used to rotate the output media to match device orientation
        relativeOrientation =
                OrientationLiveData(
                        requireContext(),
                        characteristics
                ).apply {
                    // Bound to the view lifecycle; each orientation change is passed to the
                    // encoder so its output is rotated to match the device.
                    observe(viewLifecycleOwner, Observer { orientation ->
                        FileLogger.debug(TAG, "Orientation changed: $orientation")
                        videoEncoder.setOrientation(orientation)
                    })
                }



        if (cameraViewModel != null && cameraViewModel is BaseCameraViewModel) {
            FileLogger.debug(
                    TAG,
                    "view model $cameraViewModel ${cameraViewModel?.operationLiveData}"
            )
            // Only the operations emitted while the view exists are handled; each one is
            // dispatched by observerListener.
            cameraViewModel?.operationLiveData?.observe(viewLifecycleOwner, observerListener)
        }

    }

    /**
     * 选择合适的相机尺寸
     */
    private fun selectCameraSize(cameraList: List<CameraInfo>): CameraInfo {
        // Minimum frame size in pixels derived from 185 x 154 dp.
        val showWidth = AutoSizeUtils.dp2px(requireContext(), 185f)
        val showHeight = AutoSizeUtils.dp2px(requireContext(), 154f)
        cameraList.forEach {
            val size = it.size
            // Example at 2 px per dp (370 x 308 px): a front 320x240 fails on width, 480x480 fails
            // for not being wider than tall, and 640x480 is returned.
            if (size.width > size.height && size.width >= showWidth && size.height >= showHeight) {
                if (it.lensFacing == "Front") {    //只使用前置摄像头
                    return CameraInfo(it.title, it.cameraId, size, it.fps, it.lensFacing)
                }

            }
        }
        // Returned when nothing qualifies; its id makes the characteristics lookup fail, which
        // leads to onCameraError.
        return CameraInfo("-1", "-1", Size(0, 0), 0, "")
    }

    /**
     * Callers come from the main thread and IO coroutines; the lock serializes them.
     */
    @Synchronized
    private fun readyToInitCamera() {
        FileLogger.debug(TAG, "has all ready ${hasAllReady}")
        // The first call makes the count 1 and returns; the second makes it 2 and continues. Any
        // later call while the count is 2 or more also continues, until onPause sets it back to 0.
        if (hasAllReady.incrementAndGet() < 2) {
            return
        }
        val characteristics = this.characteristics
        if (characteristics == null) {
            onCameraError()
            return
        }
        // Selects appropriate preview size and configures view finder
        val previewSize = viewFinder.display?.let {
            getPreviewOutputSize(
                    showWidth, showHeight, it, characteristics,
                    SurfaceHolder::class.java
            )
        }
        // Runs the rest on the main thread; if the view is already gone, nothing runs.
        view?.post {


            FileLogger.debug(
                    TAG, "View finder size: ${viewFinder.width} x ${viewFinder.height}"
            )
            FileLogger.debug(TAG, "Selected preview size: $previewSize")
            viewFinder.setAspectRatio(
                    previewSize?.width ?: 0,
                    previewSize?.height ?: 0
            )

            // To ensure that size is set, initialize camera in the view's thread
            initializeCamera(previewSize?.width ?: 0, previewSize?.height ?: 0)
        }
    }


    override fun onResume() {
        VdsAgent.onFragmentResume(this)
        super.onResume()
    }

    override fun onPause() {
        VdsAgent.onFragmentPause(this)
        super.onPause()
        FileLogger.debug(TAG, "onPause")
        // Back to 0 so initialization needs two new readiness calls.
        hasAllReady.set(0)
        // Left false so that, after the next initialization, the first preview() call is not
        // skipped.
        stopRecord.set(false)
        closeCamera()
        videoEncoder.reset()
    }

    @Synchronized
    private fun closeCamera() {
        try {
            // Cleared first so that record and preview calls stop acting on the session being
            // closed.
            hasInitCamera = false
            session?.close()
            // camera is lateinit; if it was never opened, reading it throws and the catch below
            // logs the error.
            camera.close()
            imageReader?.close()
        } catch (e: Throwable) {
            FileLogger.error(TAG, "Error closing camera , ${e.message}")
        }
    }

    /**
     * The lock covers only the launch; the coroutine body runs later on the main thread,
     * suspending while the device opens and the session configures.
     */
    @Synchronized
    private fun initializeCamera(previewWidth: Int, previewHeight: Int) = lifecycleScope.launch(
            Dispatchers.Main
    ) {
        // Open the selected camera
        try {
            // Suspends until onOpened; a disconnect or error arrives here as a RuntimeException.
            camera = openCamera(cameraManager, cameraId, cameraHandler)
        } catch (e: CameraAccessException) {
            FileLogger.debug(TAG, "open camera error ${e.message}")
            onCameraError()
            return@launch
        } catch (e: RuntimeException) {
            FileLogger.debug(TAG, "open camera error ${e.message}")
            onCameraError()
            return@launch
        }

        //camera 的输出数据
        if (cameraManager.getCameraCharacteristics(cameraId).get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                )
                        ?.isOutputSupportedFor(ImageFormat.YUV_420_888) == true
        ) {
            // Same size as the encoder configuration below, so each frame matches what the encoder
            // expects; up to 3 images can be held at once.
            imageReader = ImageReader.newInstance(showWidth, showHeight, ImageFormat.YUV_420_888, 3)
        }

        imageReader?.setOnImageAvailableListener(
                {

                    // Preview mode: the newest image is taken and closed so the reader queue
                    // drains, and numbering restarts.
                    if (stopRecord.get()) {

                        FileLogger.debug(TAG, "image available stop")
                        val image = it?.acquireLatestImage()
                        image?.close()
                        recordCount = 0
                        return@setOnImageAvailableListener
                    }
                    // acquireNextImage takes frames in arrival order, which matches the increasing
                    // frame numbers.
                    val image = it.acquireNextImage()
                    recordCount++
                    val yuvBytes = YuvConverter.imageToYuv(image, 1)

                    try {
                        // An encoding failure is logged and that frame is skipped; the next frame
                        // is still tried.
                        videoEncoder.encode(yuvBytes, recordCount)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FileLogger.debug("VideoEncoder", "encoder error : ${e.message}")
                    }
                },
                cameraHandler
        )
        //创建session，此时还不发送请求
        createCameraPreviewSession()


        // Reset before configure so that no encoder state carries over from an earlier session;
        // both finish before onOpenCamera lets the operation handlers through.
        videoEncoder.reset()
        videoEncoder.configure(showWidth, showHeight)

        // Reports the size passed in from readyToInitCamera, which can differ from showWidth x
        // showHeight.
        onOpenCamera(previewWidth, previewHeight)
    }


    /**
     * Creates the [CameraCaptureSession] for the view finder and image reader surfaces and builds
     * the preview and record requests
     */
    private suspend fun createCameraPreviewSession() {
        // Every surface a later request targets must be in this list, so both are added even
        // though no request is sent yet.
        val targets = mutableListOf(viewFinder
                .holder.surface)
        imageReader?.let {
            targets.add(it.surface)
        }
        session = createCaptureSession(camera, targets, cameraHandler)
        // The preview and combined requests are built once per session; the reader-only request is
        // built on each record() call.
        capturePreview = createPreviewCapture().build()
        captureRecord = createRecordAndPreviewCapture().build()
    }

    /**
     * PreviewState(2) reports that the camera could not be used; the operation handlers then do
     * nothing.
     */
    fun onCameraError() {
        hasInitCamera = false
        cameraViewModel.updateState(PreviewState(2))
    }

    /**
     * PreviewState(1, width, height) reports readiness and enables the three operation handlers.
     */
    fun onOpenCamera(previewWidth: Int, previewHeight: Int) {
        hasInitCamera = true
        cameraViewModel.updateState(PreviewState(1, previewWidth, previewHeight))
    }

    /**
     * Creates a [CaptureRequest.Builder] for the camera preview
     */
    private fun createPreviewCapture() =
            camera.createCaptureRequest(
                    CameraDevice
                            .TEMPLATE_PREVIEW
            ).apply {
                FileLogger.debug(TAG, "createPreviewCapture")
                FileLogger.debug(
                        TAG,
                        "isValid ${viewFinder.holder.surface.isValid}"
                )
                // Targets only the view finder, so the reader receives no frames while this
                // request repeats.
                addTarget(viewFinder.holder.surface)
            }


    /**
     * Creates a [CaptureRequest.Builder] that only targets the image reader
     */
    private fun createRecordCapture() =
            camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                    .apply {
                        FileLogger.debug(TAG, "createRecordCapture")
                        imageReader?.let {
                            FileLogger.debug(TAG, "add imageReader surface")
                            addTarget(it.surface)
                        }
                    }

    /**
     * Creates a [CaptureRequest.Builder] that targets both the view finder and the image reader
     */
    private fun createRecordAndPreviewCapture() =
            camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                    .apply {
                        FileLogger.debug(TAG, "createRecordAndPreviewCapture")
                        addTarget(viewFinder.holder.surface)
                        imageReader?.let {
                            FileLogger.debug(TAG, "add imageReader surface")
                            addTarget(it.surface)
                        }
                    }

    @Synchronized
    fun record(recordPath: String) {
        FileLogger.debug(TAG, "record hasInitCamera $hasInitCamera")
        if (!hasInitCamera) {
            return
        }
        val file = File(recordPath)
        // Any existing file at the path is removed before the encoder writes there.
        if (file.exists()) {
            file.delete()
        }
        videoEncoder.setOutputPath(recordPath)
        videoEncoder.start()
        // Cleared only after the encoder starts, so the reader callback does not encode into an
        // encoder that has not started.
        stopRecord.set(false)

        session?.setRepeatingRequest(createRecordCapture().build(), null, cameraHandler)
    }

    @Synchronized
    fun preview() {
        FileLogger.debug(TAG, "preview  hasInitCamera $hasInitCamera")
        if (!hasInitCamera) {
            return
        }
        // Already in preview mode, so there is nothing to reset.
        if (stopRecord.get()) {
            FileLogger.debug(TAG, "当前正在preview")
            return
        }
        // Set before the encoder reset so that frames still queued on the camera thread are
        // dropped rather than encoded.
        stopRecord.set(true)
        videoEncoder.reset()
        recordCount = 0

        session?.setRepeatingRequest(capturePreview, null, cameraHandler)
    }

    @Synchronized
    fun recordAndPreview(recordPath: String) {
        try {
            FileLogger.debug(
                    TAG,
                    "recordAndPreview $recordPath  hasInitCamera $hasInitCamera"
            )
            if (!hasInitCamera) {
                return
            }
            val file = File(recordPath)
            if (file.exists()) {
                file.delete()
            }
            videoEncoder.setOutputPath(recordPath)
            videoEncoder.start()
            stopRecord.set(false)

            // Stops the current repeating request before the combined one is installed.
            session?.stopRepeating()
            session?.setRepeatingRequest(
                    captureRecord,
                    object : CameraCaptureSession.CaptureCallback() {},
                    cameraHandler
            )
        } catch (e: Exception) {
            // Any failure here is logged rather than thrown into the IO coroutine.
            e.printStackTrace()
            FileLogger.debug(TAG, "recordAndPreview crash : ${e.message}")
        }

    }

    /** Opens the camera and returns the opened device (as the result of the suspend coroutine) */
    @SuppressLint("MissingPermission")
    private suspend fun openCamera(
            manager: CameraManager,
            cameraId: String,
            handler: Handler? = null
    ): CameraDevice =
            suspendCancellableCoroutine { cont ->
                manager.openCamera(
                        cameraId,
                        object : CameraDevice.StateCallback() {
                            // Resumes the coroutine once; the callbacks below check isActive, so a
                            // disconnect or error after opening does not resume it again.
                            override fun onOpened(device: CameraDevice) = cont.resume(device)

                            override fun onDisconnected(device: CameraDevice) {
                                FileLogger.debug(TAG, "Camera $cameraId has been disconnected")
                                // The device is closed in every case; the exception is raised only
                                // while the open is still pending.
                                device.close()
                                if (cont.isActive) {
                                    cont.resumeWithException(RuntimeException("Camera $cameraId has been disconnected"))
                                }
                            }

                            override fun onError(device: CameraDevice, error: Int) {
                                FileLogger.error(TAG, "Camera $cameraId error: ($error)")
                                if (cont.isActive) {
                                    cont.resumeWithException(RuntimeException("Camera $cameraId error: ($error)"))
                                }
                            }
                        }, handler
                )
            }


    /**
     * Starts a [CameraCaptureSession] and returns the configured session (as the result of the
     * suspend coroutine)
     */
    private suspend fun createCaptureSession(
            device: CameraDevice,
            targets: List<Surface>,
            handler: Handler? = null
    ): CameraCaptureSession = suspendCoroutine { cont ->
        device.createCaptureSession(
                targets, object : CameraCaptureSession.StateCallback() {
                    // createCaptureSession suspends until one of these two callbacks fires.
                    override fun onConfigured(session: CameraCaptureSession) = cont.resume(session)

                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        FileLogger.error(TAG, "Camera ${device.id} session configuration failed")
                        cont.resumeWithException(RuntimeException("Camera ${device.id} session configuration failed"))
                    }
                },
                handler
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the thread behind cameraHandler; this fragment instance cannot run camera callbacks
        // afterwards.
        cameraThread.quitSafely()
    }

    private fun enumerateVideoCameras(manager: CameraManager): List<CameraInfo> {
        val availableCameras: MutableList<CameraInfo> = mutableListOf()

        // Add every output size of the backward compatible cameras that support YUV_420_888 output
        manager.cameraIdList.forEach { id ->
            val characteristics = manager.getCameraCharacteristics(id)

            // The !! on these three lookups throws if any camera lacks the key, which stops the
            // whole enumeration.
            val orientation = lensOrientationString(
                    characteristics.get(CameraCharacteristics.LENS_FACING)!!
            )
            val capabilities = characteristics.get(
                    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES
            )!!

            val cameraConfig =
                    characteristics.get(
                            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                    )!!
            val supportedFormats = cameraConfig.outputFormats

            // Only cameras that are backward compatible and can output YUV_420_888 contribute
            // sizes.
            if (capabilities.contains(
                            CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE
                    ) &&
                    supportedFormats.contains(ImageFormat.YUV_420_888)
            ) {
                cameraConfig.getOutputSizes(SurfaceHolder::class.java).forEach { size ->
                    val secondsPerFrame =
                            cameraConfig.getOutputMinFrameDuration(SurfaceHolder::class.java, size) /
                                    1_000_000_000.0
                    // Min frame duration is in nanoseconds: 33,333,333 ns gives 0.0333 s and 30
                    // fps; a duration of 0 gives 0 fps.
                    val fps =
                        if (secondsPerFrame > 0) (1.0 / secondsPerFrame).toInt() else 0
                    // A size with no reported frame duration is labelled N/A in its title.
                    val fpsLabel = if (fps > 0)
                        "$fps"
                    else
                        "N/A"
                    availableCameras.add(
                            CameraInfo(
                                    "$orientation ($id) $size $fpsLabel FPS",
                                    id,
                                    size,
                                    fps,
                                    orientation
                            )
                    )

                    FileLogger.debug(
                            TAG,
                            "support size : $size"
                    )
                }
            }
        }

        return availableCameras
    }

    /** Converts a lens orientation enum into a string */
    private fun lensOrientationString(value: Int) = when (value) {
        // selectCameraSize compares these strings and accepts only "Front".
        CameraCharacteristics.LENS_FACING_BACK -> "Back"
        CameraCharacteristics.LENS_FACING_FRONT -> "Front"
        CameraCharacteristics.LENS_FACING_EXTERNAL -> "External"
        else -> "Unknown"
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    companion object {
        private val TAG =
                CameraFragment::class.java.simpleName
        /**
         * Shared by every instance; onViewCreated sets them to the chosen even size, and they stay
         * -1 until then.
         */
        var previewWidth = -1
        var previewHeight = -1
    }


}
