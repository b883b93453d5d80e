package com.norvivia.newlms.Exams;

import com.norvivia.newlms.ManagedActivity;

/** A post's assessment: started by ActionUtil.openAssessment with the extras "id" and "data" (the post's JSON). */
public class AssessmentActivity extends ManagedActivity {
}
