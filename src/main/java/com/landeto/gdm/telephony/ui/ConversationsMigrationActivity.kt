package com.landeto.gdm.telephony.ui

import android.os.Bundle
import android.widget.Button
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.AccountNavigationHelper
import onboarding.BaseActivity

/**
 * Shown instead of account creation (and to signed-in users with no active account and no
 * purchase): new lines are made in the Conversations app, which its button opens.
 */
class ConversationsMigrationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversations_migration)
        findViewById<Button>(R.id.conversations_migration_button)!!.setOnClickListener {
            AccountNavigationHelper.openConversationsLink(this)
        }
    }
}
