// Stand-in for the AutoLinkTextView library (com.luseen.autolinklibrary), which no registry here serves.
package com.luseen.autolinklibrary;

public enum AutoLinkMode {
    MODE_HASHTAG, MODE_MENTION, MODE_URL
}
