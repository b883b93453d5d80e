/*
 * Receives a finished attachment and adds it as audio to the held news item through
 * addAudioToNews.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

class ActionUtil$47 implements OnActionCompleteListener {
    final ActionUtil actionUtil;
    final News news;

    ActionUtil$47(ActionUtil actionUtil, News news) {
        this.actionUtil = actionUtil;
        this.news = news;
    }

    public void onComplete(Object data) {
        // The cast throws ClassCastException if data is not an Attachment.
        this.actionUtil.addAudioToNews(this.news, (Attachment) data);
    }
}
