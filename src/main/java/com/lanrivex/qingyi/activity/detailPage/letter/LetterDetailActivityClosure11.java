/*
 * Runnable that defers a getLetterDetail call, using the kind, start position and count captured
 * at construction, so the load can be posted and run later.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

class LetterDetailActivityClosure11 implements Runnable {
   final LetterDetailActivity activity;
   final int position;
   
   final int kind;
   final int num;
   
   LetterDetailActivityClosure11(LetterDetailActivity activity, int kind, int position, int num) {
	this.activity = activity;
	this.kind = kind;
	this.position = position;
	this.num = num;
   }

   @Override
   public void run() {
	this.activity.getLetterDetail(this.kind, this.position, this.num);
   }
}
