package com.lanrivex.qingyi.activity.common;

import com.lanrivex.qingyi.activity.detailPage.letter.LetterSugActivity;

/**
 * 编辑时插入景点或用户（openFor 为 "scenic" 或 "user"），结果 "result" 为插入正文的文字，即 LetterSugActivity
 */
public class ChooseInsertActivity extends LetterSugActivity {
}
