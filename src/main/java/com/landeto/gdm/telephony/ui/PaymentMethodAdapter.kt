/*
 * Renders payment methods as selectable cells in which a single position shows the check mark and
 * highlighted border. The adapter keeps the selected position itself, starting at the first row. A
 * tap moves the selection, rebinds the old and new rows through notifyItemChanged, and reports the
 * tapped method to the listener.
 */
package com.landeto.gdm.telephony.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.landeto.gdm.smartline.R

class PaymentMethodAdapter(
    private val dataList: List<PaymentData?>,
    private val listener: OnPaymentSelectedListener
) : RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder>() {

    interface OnPaymentSelectedListener {
        fun onPaymentSelected(title: String, expiration: String, paymentUri: String)
    }

    /**
     * Starts at 0, so the first row is highlighted before any tap, even though the listener is not
     * called for it; with an empty list no row matches.
     */
    private var selectedPosition = 0

    class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.credit_title)!!
        val expirationView: TextView = itemView.findViewById(R.id.credit_exp)!!
        val checkMark: ImageView = itemView.findViewById(R.id.checkMark)!!
        val cellLayout: ConstraintLayout = itemView.findViewById(R.id.payment_cell)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adp_payment_recycler_cell, parent, false)
        return PaymentMethodViewHolder(view)
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        // Entries may be null: they bind as empty text, keep the expiration view visible, and are
        // highlighted on tap without calling the listener.
        val data = dataList[position]
        holder.titleView.text = data?.title
        holder.expirationView.text = data?.expiration
        // The expiration is hidden only for payment methods known not to be credit cards
        holder.expirationView.visibility = if (data?.isCreditCard != false) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.checkMark.visibility = if (position == selectedPosition) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.cellLayout.setBackgroundResource(
            if (position == selectedPosition) {
                R.drawable.selected_payment_border
            } else {
                R.drawable.payment_border
            }
        )

        holder.itemView.setOnClickListener(View.OnClickListener {
            val prevSelected = selectedPosition
            // Reads the holder's current adapter position at click time instead of the captured
            // position, which can be stale if rows moved after binding.
            selectedPosition = holder.bindingAdapterPosition
            // Both rows are rebound so the old one loses its check mark and border; moving from
            // row 0 to row 2 rebinds only rows 0 and 2.
            notifyItemChanged(prevSelected)
            notifyItemChanged(selectedPosition)
            // The listener fires after the highlight has moved, and only for non-null entries.
            data?.let {
                listener.onPaymentSelected(it.title, it.expiration, it.paymentUri)
            }
        })
    }

    override fun getItemCount(): Int = dataList.size
}
