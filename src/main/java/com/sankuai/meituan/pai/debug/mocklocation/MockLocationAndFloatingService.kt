/*
 * Runs a fixed coordinate into the GPS test provider about once a second and shows a draggable
 * overlay with a stop button. onStartCommand reads a MockLocationInfoModel from the "info" extra,
 * and resumeMocking posts it to a main-looper Handler. handleMessage then calls mockLatLng and
 * re-posts a copy of the message one second later for as long as mocking is true. pushMockLocation
 * registers the test provider, or reuses it, before setting each location. onCreate must build the
 * view and Handler before any start command, and onDestroy drops pending messages, removes the
 * provider and detaches the overlay.
 */
package com.sankuai.meituan.pai.debug.mocklocation

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast

import com.sankuai.meituan.mapsdk.maps.model.LatLng
import com.sankuai.meituan.pai.R

import kotlin.math.max
import kotlin.math.min

class MockLocationAndFloatingService : Service() {
    /**
     * 消息类型设定
     */
    private val messageWhat = 1001
    /**
     * Only the GPS provider is replaced; other providers keep reporting real fixes.
     */
    private val provider = LocationManager.GPS_PROVIDER
    private var bearing = 1.0F
    /**
     * Location.speed is in metres per second, so 60 km/h becomes 60 / 3.6 ≈ 16.67 m/s.
     */
    private var speed = 60.0F / 3.6F
    /**
     * Keeps addView and removeView paired, so the overlay is attached at most once.
     */
    private var attached : Boolean = false
    /**
     * The Handler loop continues only while this is true, and the overlay's selected state mirrors
     * it.
     */
    private var mocking : Boolean = false
    private var locationManager: LocationManager? = null
    private lateinit var handle: Handler
    private lateinit var view: View
    private var windowManager: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * Read once, when the service is constructed; these sizes bound how far the overlay can be
     * dragged.
     */
    private val screenWidth: Int = MockLocationHelper.screenWidth()
    private val screenHeight: Int = MockLocationHelper.screenHeight()
    private var locationInfo: MockLocationInfoModel? = null
    override fun onCreate() {
        super.onCreate()
        handle= object : Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                if (msg.what == messageWhat && mocking) {
                    val info: MockLocationInfoModel =
                        msg.obj as MockLocationInfoModel? ?: return
                    info.latLng?.let {
                        mockLatLng(it)
                        // The Looper recycles a message once it has been dispatched, so a copy is
                        // queued rather than the original.
                        handle.sendMessageDelayed(Message.obtain(msg),1000)
                    }
                }
            }
        }
        // The view must exist first, because resumeMocking and sendLocationMessage set
        // view.isSelected.
        createFloatingView()
        setupWindowParams()
    }

    private fun setupWindowParams() {
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        layoutParams = WindowManager.LayoutParams()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams?.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        // With CENTER gravity, x and y are offsets from the screen centre, so x = screenWidth / 2
        // starts the view at the right edge.
        layoutParams?.gravity = Gravity.CENTER
        // Not focusable, so key input still goes to the app underneath.
        layoutParams?.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams?.format = PixelFormat.RGBA_8888
        layoutParams?.x = screenWidth / 2
        layoutParams?.y = 0
        layoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createFloatingView() {
        view =
            LayoutInflater.from(this).inflate(R.layout.debug_mock_location_floating, null)
        val closeButton: Button = view.findViewById<Button>(R.id.stop_btn)!!
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // stopService returns true when a running service was stopped, which then triggers
                // onDestroy.
                if (MockLocationHelper.isServiceRunning(MockLocationAndFloatingService::class.java.name)) {
                    val canClosed =
                        stopService(
                            Intent(
                                this@MockLocationAndFloatingService,
                                MockLocationAndFloatingService::class.java
                            )
                        )
                    if (canClosed) {
                        Toast.makeText(this@MockLocationAndFloatingService, "关闭模拟定位成功", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(this@MockLocationAndFloatingService, "关闭模拟定位失败", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        })
        view.setOnTouchListener(object : View.OnTouchListener {
            private var lastX = 0
            private var lastY = 0
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event == null) return false
                var dx: Float
                var dy: Float
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.rawX.toInt()
                        lastY = event.rawY.toInt()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // lastX and lastY are stored as truncated ints, so each delta can carry up
                        // to a pixel of fraction.
                        dx = event.rawX - lastX
                        dy = event.rawY - lastY
                        lastX = event.rawX.toInt()
                        lastY = event.rawY.toInt()
                        // 更新悬浮球控件位置
                        val params = layoutParams
                        if (params != null) {
                            var newX = params.x + dx.toInt()
                            // The offset is clamped to ±(screenWidth − view.width) / 2 so the view
                            // stays on screen. For example, a 1080 px screen and a 200 px view
                            // allow x from −440 to 440.
                            params.x = if (newX > 0) {
                                min(
                                    newX,
                                    (screenWidth - view.width) / 2
                                )
                            } else {
                                max(
                                    newX,
                                    -(screenWidth - view.width) / 2
                                )
                            }
                            var newY = params.y + dy.toInt()
                            params.y = if (newY > 0) {
                                min(
                                    newY,
                                    (screenHeight - view.height) / 2
                                )
                            } else {
                                max(
                                    newY,
                                    -(screenHeight - view.height) / 2
                                )
                            }
                        }
                        windowManager?.updateViewLayout(
                            view,
                            layoutParams
                        )
                    }
                }
                // Returning false lets the view's own touch handling also see each event.
                return false
            }
        })
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra leaves this null, which stops mocking.
        locationInfo = intent?.getParcelableExtra("info")
        resumeMocking()
        showFloatingView()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun resumeMocking() {
        if (locationInfo != null) {
            sendLocationMessage(messageWhat, locationInfo)
        } else {
            // Pending messages are not removed here; the loop ends at its next tick because
            // handleMessage checks mocking.
            mocking = false
            view.isSelected = mocking
        }
    }

    private fun sendLocationMessage(what: Int, obj: Any?) {
        val msg = Message.obtain()
        msg.what = what
        msg.obj = obj
        // The provider is removed and all queued messages are dropped, so a new start never runs
        // two loops at once.
        removeMockProvider()
        handle.removeCallbacksAndMessages(null)
        // This is set before sending so that the first handleMessage passes its mocking check.
        mocking = true
        view.isSelected = mocking
        handle.sendMessage(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        handle.removeCallbacksAndMessages(null)
        removeMockProvider()
        hideFloatingView()
    }

    fun mockLatLng(latLng: LatLng) {
        val fixedLatlng: DoubleArray =
            MockLocationHelper.convert(longitude = latLng.longitude, latitude = latLng.latitude)
        val mockLocation = Location(provider).apply {
            this.altitude = 2.0
            accuracy = 1f
            this.bearing = this@MockLocationAndFloatingService.bearing
            this.speed = this@MockLocationAndFloatingService.speed
            longitude = fixedLatlng[0]
            latitude = fixedLatlng[1]
            time = System.currentTimeMillis()
            // Both timestamps are filled because setTestProviderLocation rejects a Location that
            // lacks them.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        pushMockLocation(mockLocation)
    }

    private fun removeMockProvider() {
        try {
            // Failures, such as the provider not being registered yet, are only logged.
            locationManager?.removeTestProvider(provider)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun pushMockLocation(location: Location) {
        if (locationManager != null) {
            try {
                // Runs on every push. In LocationManager's parameter order this is: needs network
                // and satellite, no cell, no cost, supports altitude, speed and bearing, power 1,
                // accuracy 2.
                locationManager?.addTestProvider(
                    provider,
                    true,
                    true,
                    false,
                    false,
                    true,
                    true,
                    true,
                    1,
                    2
                )
                locationManager?.setTestProviderEnabled(provider, true)
                locationManager?.setTestProviderLocation(
                    provider,
                    location
                )
            } catch (e: IllegalArgumentException) {
                // This catch lets the location still be set when adding the provider throws
                // IllegalArgumentException; other exceptions are only logged.
                locationManager?.setTestProviderLocation(provider, location)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showFloatingView() {
        if (attached) return
        // From Android M onward the overlay needs the draw-over-apps permission. Without it the
        // view is skipped, but mocking still runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(
                applicationContext
            )
        ) {
            attached = true
            windowManager?.addView(
                view,
                layoutParams
            )
        }
    }

    private fun hideFloatingView() {
        if (!attached) return
        attached = false
        windowManager?.removeView(view)
    }
}
