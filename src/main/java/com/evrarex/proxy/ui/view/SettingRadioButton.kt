package com.evrarex.proxy.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * A connect mode choice on the settings screen.
 */
class SettingRadioButton(context: Context, attrs: AttributeSet?) : AppCompatRadioButton(context, attrs)
