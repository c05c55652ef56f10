/*
 * Subclasses supply only the text. onCreate inflates the shared error layout and shows that text.
 * The close button sets result 2003, then finishStep dismisses any progress dialog and finishes.
 */
package errorscreen

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.landeto.gdm.smartline.R
import onboarding.BaseActivity

/**
 * Onboarding error screen: shows the subclass's message; its button ends onboarding (result 2003,
 * exit).
 */
abstract class BaseErrorActivity : BaseActivity() {
    /**
     * Read once in onCreate, after the layout is set.
     */
    abstract fun getErrorMessage(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_error)
        findViewById<TextView>(R.id.error_message)!!.text = getErrorMessage()
        findViewById<Button>(R.id.error_close_button)!!.setOnClickListener {
            setResult(2003)
            finishStep()
        }
    }
}
