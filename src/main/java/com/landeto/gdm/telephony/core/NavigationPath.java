/*
 * Lists named screen-to-screen transitions. Each one carries a lowercase "from/to" path string,
 * and toString returns that string instead of the constant's name.
 */
package com.landeto.gdm.telephony.core;

public enum NavigationPath {
    Settings_SwitchAccount("settings/switchaccount"),
    Settings_EmailNotifications("settings/emailnotifications"),
    Settings_GettingStarted("settings/gettingstarted"),
    TimeLineThreads_TimeLineEvents("timelinethreads/timelineevents"),
    TimeLineEvents_TimeLineThreads("timlineevents/timelinethreads"),
    TimeLineThreads_Refresh("timelinethreads/refresh"),
    Login_LinkYourMobilePhone("login/linkyourmobilephone"),
    Login_SelectAccount("login/selectaccount"),
    NumberPicker_ShowNumbers("numberpicker/shownumbers"),
    NumberPicker_TrySmartLine("numberpicker/trysmartline"),
    TrySmartLine_LinkYourMobilePhone("trysmartline/linkyourmobilephone"),
    SmsAuthentication_EnterYourEmail("smscodeauthentication/enteryouremail"),
    TimeLineEvents_TextMessageSent("timelineevents/textmessagesent"),
    TimelineThreads_Contacts("timelinethreads/contacts"),
    OnboardingSuccess_TimelineThreads("onboardingsuccess/timelinethreads"),
    OnboardingSkip_TimelineThreads("onboardingskip/timelinethreads")
    ;

    /**
     * Set once by the constructor from the constant's declaration.
     */
    private String pathString;

    NavigationPath(String pathString) {
        this.pathString = pathString;
    }

    /**
     * Returns the path string, so Settings_SwitchAccount prints as "settings/switchaccount";
     * name() still gives the constant name.
     */
    @Override
    public String toString() {
        return pathString;
    }
}
