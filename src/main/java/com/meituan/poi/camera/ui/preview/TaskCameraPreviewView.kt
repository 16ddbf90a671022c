/*
 * Shows a captured photo with back, save and commit controls, inside a FrameLayout that inflates
 * its own layout. Back clicks go to the registered OnCaptureResultListener. Save and commit clicks
 * go to a TaskCameraViewModel taken from the host activity, so they act on the view model that the
 * rest of that activity shares. Once observeViewModel is called, the view model's loading state
 * turns both action buttons off while loading and back on afterwards.
 */
package com.meituan.poi.camera.ui.preview

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.taskinfo.camera.TaskCameraViewModel

class TaskCameraPreviewView @JvmOverloads constructor(
    context: FragmentActivity,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val activity: FragmentActivity = context

    private var viewModel: TaskCameraViewModel? = null

    private var captureResultListener: OnCaptureResultListener? = null

    private val previewImageView: ImageView
    private val backButton: View
    private val saveButton: TextView
    private val commitButton: TextView
    private val placeHolderView: View?

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Inflating with this view as root attaches the layout's views as its children, so every
     * findViewById below must run after the inflate. Both buttons start enabled.
     */
    init {
        LayoutInflater.from(activity).inflate(R.layout.view_task_camera_preview, this)
        previewImageView = findViewById(R.id.camera_preview_place_holder)
        backButton = findViewById(R.id.back_button)
        backButton.setOnClickListener {
            captureResultListener?.onBackClick()
        }
        placeHolderView = findViewById(R.id.camera_preview_place_holder)
        saveButton = findViewById(R.id.camera_preview_task_save)
        saveButton.setOnClickListener {
            getViewModel().onSaveClick()
        }
        commitButton = findViewById(R.id.camera_preview_task_commit)
        commitButton.setOnClickListener {
            getViewModel().onSubmitClick()
        }
        setEndAble(true)
    }

    private fun setEndAble(endAble: Boolean) {
        saveButton.isEnabled = endAble
        commitButton.isEnabled = endAble
    }

    /**
     * The view model is created on first use and cached. ViewModelProviders scoped to the activity
     * hand out the same instance to every caller in that activity, which is how clicks here reach
     * state that other parts of the activity observe.
     */
    private fun getViewModel(): TaskCameraViewModel {
        if (viewModel == null) {
            viewModel = activity.run {
                ViewModelProviders.of(this).get(TaskCameraViewModel::class.java)
            }
        }
        return viewModel!!
    }

    /**
     * The host must call this to tie the button state to loading; until then both buttons stay
     * enabled.
     */
    fun observeViewModel() {
        // The observer is bound to the activity's lifecycle, so it stops getting updates once the
        // activity is destroyed. A null value counts as not loading and enables the buttons.
        getViewModel().loading.observe(activity, Observer<Boolean> { isLoading ->
            if (isLoading == true) {
                setEndAble(false)
            } else {
                setEndAble(true)
            }
        })
    }

    fun setOnCaptureResultListener(listener: OnCaptureResultListener?) {
        captureResultListener = listener
    }

    fun setCaptureImg(bitmap: Bitmap?) {
        previewImageView.setImageBitmap(bitmap)
    }

    fun setTopMargin(topMargin: Int) {
        if (placeHolderView != null) {
            // The cast requires the placeholder's parent to be a ConstraintLayout. Only the top
            // margin changes: for example, setTopMargin(48) keeps the left, right and bottom
            // margins as they were.
            val layoutParams = placeHolderView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(
                layoutParams.leftMargin,
                topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            )
            // Reassigning the params is what makes the new margin take effect in layout.
            placeHolderView.layoutParams = layoutParams
        }
    }

    /**
     * The host implements this to react to the back button; onCaptured carries a captured bitmap,
     * which may be null.
     */
    interface OnCaptureResultListener {

        fun onBackClick()

        fun onCaptured(bitmap: Bitmap?)

    }
}
