package com.norvivia.newlms.Exams;

import com.norvivia.newlms.ManagedActivity;

/** The formula editor for one field of a question (extras data, id, title); started for result 45509. */
public class MathJaxEditorActivity extends ManagedActivity {
}
