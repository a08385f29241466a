package com.lanririo.guimi.processor;

import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.PersonalLable;

import java.util.Map;

/** The server's ID-photo lists, filtered by a label. */
public interface IdPhotoProcessor {

    /** One page of photos: {@code is_end} and {@code list}. */
    void requestIdPhotoList(NativeJsonHttpResponseHandler handler, String token, int pageIndex, String pageSize,
                            PersonalLable label, Map<String, String> filterParams);

    /** The photos published before {@code lastPublishTime} ("" for the newest): {@code allcount} and {@code photo_list}. */
    void requestIdPhotoListByTime(NativeJsonHttpResponseHandler handler, String token, String lastPublishTime,
                                  String pageSize, PersonalLable label);
}
