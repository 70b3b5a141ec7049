/*
 * Adds nothing of its own: a click dismisses the dialog, as the parent's does.
 */
package app.ui.fragment;

// closes the about-us dialog as "later" closes the update dialog
public class AboutCloseListener extends UpdateLaterListener {

    public AboutCloseListener(SettingFragment fragment) {
        super(fragment);
    }
}
