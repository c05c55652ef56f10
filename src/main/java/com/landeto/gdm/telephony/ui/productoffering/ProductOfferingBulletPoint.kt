package com.landeto.gdm.telephony.ui.productoffering

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** One feature line of the offering (layout product_offering_bullet_point). */
class ProductOfferingBulletPoint(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
