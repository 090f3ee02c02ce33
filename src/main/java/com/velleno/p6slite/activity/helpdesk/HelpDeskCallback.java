/*
 * Callback through which observers learn whether the help desk entry should currently be shown.
 */
package com.velleno.p6slite.activity.helpdesk;

public interface HelpDeskCallback {
    void isShowHelpDesk(boolean show);
}
