package com.cyvevio.smallfish.net.rest;

import com.cyvevio.smallfish.net.jsonbean.MemberChannelTypeInfo;

public class ConstUrls2 {
    /**
     * The channel types of the member screen, kept after the first request; null until then.
     */
    public static MemberChannelTypeInfo cacheMemberChannelTypeInfo;
}
