package com.landeto.gdm.telephony.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.View
import com.landeto.gdm.telephony.ui.WebViewActivity

class LinkSpanHelper{

    companion object {
        /**
         * Utility function to append a clickable link to a SpannableStringBuilder.
         * The link is opened with an ACTION_VIEW intent, or in a webview if no activity can handle it.
         * @param ctx Context
         * @param span SpannableStringBuilder on which the link will be appended.
         * @param linkTextResId String resource that will be the displayed text in the link.
         * @param linkDummyTextResId String resource of the url that the link opens.
         * @param className name of the class this link is being invoked from, used as the tag when logging a failure.
         */
        @JvmStatic
        fun appendLink(ctx: Context, span: SpannableStringBuilder,
                       linkTextResId: Int, linkDummyTextResId: Int, className: String){
            // Captured before appending, so the span covers only the link text, e.g. "Read " (5)
            // plus "Terms" gives 5 to 10.
            val spanPosition = span.length
            span.append(ctx.getText(linkTextResId))
            val linkSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The URL string is read at click time, not when the link is appended.
                    val link = Uri.parse(ctx.getString(linkDummyTextResId))
                    try {
                        val i = Intent(Intent.ACTION_VIEW, link)
                        ctx.startActivity(i)
                    } catch (e: Exception) {
                        CrashlyticsHelper.getInstance()?.logWarn(className, "Couldn't handle link, using webview. e=$e")
                        // no activity to handle the link, show it in a webview.
                        startWebView(ctx, link)
                    }
                }
            }
            // Flags 0 applies no inclusive or exclusive flags.
            span.setSpan(linkSpan, spanPosition, span.length, 0)
        }

        // Opens the link in the app's webview.
        private fun startWebView(context: Context, link: Uri) {
            val i = Intent(context, WebViewActivity::class.java)
            i.putExtra(WebViewActivity.EXTRA_URL, link)
            // Needed because ctx may not be an Activity, and starting an activity from another
            // context requires a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        }

    }
}
