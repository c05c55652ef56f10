/*
 * Returns drawables through ContextCompat.getDrawable behind a singleton. getInstance() returns
 * null until resetInstance() has created the instance, and each reset replaces it.
 */
package com.landeto.gdm.telephony.core

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * IconProvider is a repository that returns icon resources.
 */

class IconProvider private constructor() {
    fun getDrawable(context: Context, id:Int): Drawable? = ContextCompat.getDrawable(context, id)

    companion object {
        private var instance: IconProvider? = null

        @JvmStatic
        fun getInstance(): IconProvider? {
            return instance
        }

        @JvmStatic
        fun resetInstance() {
            instance = IconProvider()
        }
    }
}
