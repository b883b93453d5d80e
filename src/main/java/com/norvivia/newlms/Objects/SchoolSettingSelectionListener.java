package com.norvivia.newlms.Objects;

/**
 * Hears the choice made in FunctionCaller.showSubjectOrClassChooserDialog: the chosen names as
 * (subject, term, class, arm, "", ""), "" for each list the dialog did not ask for.
 */
public interface SchoolSettingSelectionListener {
    void onSelected(String subject, String term, String schoolClass, String arm, String option, String id);

    void onNothingSelected();
}
