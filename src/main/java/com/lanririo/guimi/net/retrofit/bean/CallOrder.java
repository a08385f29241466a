package com.lanririo.guimi.net.retrofit.bean;

import com.lanririo.guimi.net.BaseInfoModel;

/** The server's answer to the start of a free call's order. */
public class CallOrder extends BaseInfoModel {
}
