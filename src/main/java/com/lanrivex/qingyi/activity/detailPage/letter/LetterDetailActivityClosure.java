/*
 * Handler bound to the letter detail activity whose handleMessage ignores every message, so
 * anything sent to it is dropped.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.os.Handler;
import android.os.Message;

class LetterDetailActivityClosure extends Handler {
   final LetterDetailActivity activity;

   LetterDetailActivityClosure(LetterDetailActivity activity) {
	this.activity = activity;
   }

   @Override
   public void handleMessage(Message message) {
	
   }
}
