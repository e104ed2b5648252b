package com.melrorio.xime.contacts

/** 可展示联系人项：[text] 填入上屏，[comment] 候选注释。 */
data class ContactItem(val text: String, val comment: String, val isName: Boolean)
