/*
 * Single callback that hands back a finished action's result as an Object.
 */
package com.norvivia.newlms.Utils;

public interface OnActionCompleteListener {
    void onComplete(Object object);
}
