package com.evrarex.proxy.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * The per-app proxy screen's select-all box.
 */
class ProxyCheckbox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs)
