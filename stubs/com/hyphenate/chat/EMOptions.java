package com.hyphenate.chat;

/** Stand-in for the Hyphenate chat SDK: the options {@link EMClient#init} takes; the stand-in needs none. */
public class EMOptions {
}
